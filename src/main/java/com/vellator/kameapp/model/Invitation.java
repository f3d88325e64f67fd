package com.vellator.kameapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One invited phone's invitation to an event. JSON fields: phone, invitationName (the name shown
 * for it), imageId (the id whose picture KameServer serves), status (a Status id), hidden (the
 * invitee hid the event from the list).
 */
public class Invitation implements Parcelable {

	public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
		@Override
		public Invitation createFromParcel(Parcel source) {
			return new Invitation(source);
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};
	private String phone;
	private String invitationName;
	private String imageId;
	private int status;
	private boolean hidden;

	public Invitation() {
	}

	private Invitation(Parcel in) {
		this.phone = in.readString();
		this.invitationName = in.readString();
		this.imageId = in.readString();
		this.status = in.readInt();
		this.hidden = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.phone);
		dest.writeString(this.invitationName);
		dest.writeString(this.imageId);
		dest.writeInt(this.status);
		dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
	}

	public String getPhone() {
		return phone;
	}

	public String getInvitationName() {
		return invitationName;
	}

	public String getImageId() {
		return imageId;
	}

	/**
	 * A Status id; see Status.fromId.
	 */
	public int getStatus() {
		return status;
	}

	public boolean isHidden() {
		return hidden;
	}
}
