/*
 * Nested user part of the registration body; phone is the only field without a default.
 */
package com.vellator.kameapp.net.param;

public class UserParam {
	public String phone;
	public String name = "Sin nombre";	
	public String phone_country_code = "+34";
	public String language = "es";
}
