package com.vellator.kameapp.util;

public final class PhoneUtils {

	private PhoneUtils() {
	}

	/**
	 * Only the digits of the number: "+34 (600) 11-12-22" gives "34600111222".
	 */
	public static String cleanPhoneNumber(String phoneNumber) {
		return phoneNumber.replaceAll("[^0-9]", "");
	}
}
