package com.vellator.kameapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group member as the server links it: the invited phone and, when that phone belongs to a
 * registered user, that user in friend_id. JSON fields: phone, friend_id.
 */
public class GroupUser implements Parcelable {

	public static final Creator<GroupUser> CREATOR = new Creator<GroupUser>() {
		@Override
		public GroupUser createFromParcel(Parcel source) {
			return new GroupUser(source);
		}

		@Override
		public GroupUser[] newArray(int size) {
			return new GroupUser[size];
		}
	};
	private String phone;
	private User friend_id;

	public GroupUser() {
	}

	private GroupUser(Parcel in) {
		this.phone = in.readString();
		this.friend_id = in.readParcelable(User.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.phone);
		dest.writeParcelable(this.friend_id, flags);
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * The registered user of this phone, or null when nobody registered it.
	 */
	public User getFriend_id() {
		return friend_id;
	}
}
