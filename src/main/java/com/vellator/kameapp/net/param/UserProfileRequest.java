package com.vellator.kameapp.net.param;

import java.util.Date;

/**
 * Body of updateUserInfo. Fields left null are not sent, so the server keeps their values. sex is
 * 0 for women and 1 for men, as UserProfile.getSexString reads it.
 */
public class UserProfileRequest {
	private String name;
	private String email;
	private Date date_birth;
	private String city;
	private Integer sex;

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDate_birth(Date date_birth) {
		this.date_birth = date_birth;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
