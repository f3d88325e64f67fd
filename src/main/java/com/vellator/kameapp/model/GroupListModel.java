package com.vellator.kameapp.model;

import com.google.common.base.Strings;

/**
 * One row of a group's member list: the member's name, phone number and, for a registered member,
 * the user id.
 */
public class GroupListModel {

	private String name;
	private String phoneNumber;
	private String userId;

	/**
	 * The name, or the phone number when the name is missing or the "Sin nombre" default.
	 */
	public String getVisibleName() {
		return Strings.isNullOrEmpty(name) || name.equalsIgnoreCase("Sin nombre") ? phoneNumber : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
