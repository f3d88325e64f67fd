/*
 * Carries one picked contact between screens as a Parcelable, copying its four strings out and
 * back in one fixed order. Name and phone can be read and set, isFromFacebook only set, and fb_id
 * only read.
 */
package com.vellator.kameapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person invited to an event or a group, as picked from the contacts. JSON fields: name, phone,
 * isFromFacebook (the text "true" or "false"), fb_id.
 */
public class InvitedPeople implements Parcelable {

	public static final Creator<InvitedPeople> CREATOR = new Creator<InvitedPeople>() {
		@Override
		public InvitedPeople createFromParcel(Parcel source) {
			return new InvitedPeople(source);
		}

		@Override
		public InvitedPeople[] newArray(int size) {
			return new InvitedPeople[size];
		}
	};
	private String name;
	private String phone;
	private String isFromFacebook;
	private String fb_id;

	public InvitedPeople() {
	}

	/**
	 * Reads must follow writeToParcel's order exactly (name, phone, isFromFacebook, fb_id), or
	 * every later field takes its neighbour's value.
	 */
	private InvitedPeople(Parcel in) {
		this.name = in.readString();
		this.phone = in.readString();
		this.isFromFacebook = in.readString();
		this.fb_id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.phone);
		dest.writeString(this.isFromFacebook);
		dest.writeString(this.fb_id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The value is stored as given, without checking that it is "true" or "false".
	 */
	public void setIsFromFacebook(String isFromFacebook) {
		this.isFromFacebook = isFromFacebook;
	}

	public String getFb_id() {
		return fb_id;
	}
}
