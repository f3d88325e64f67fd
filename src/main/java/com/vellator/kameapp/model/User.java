package com.vellator.kameapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;

/**
 * A registered user as other objects carry it: an event's owner, a group member, a post's author.
 * JSON fields: _id, name, phone.
 */
public class User implements Parcelable {

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
	private String _id;
	private String name;
	private String phone;

	public User() {
	}

	private User(Parcel in) {
		this._id = in.readString();
		this.name = in.readString();
		this.phone = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this._id);
		dest.writeString(this.name);
		dest.writeString(this.phone);
	}

	/**
	 * True when the user never set a name: none, empty, or the "Sin nombre" the server gives new
	 * users (UserParam's default), in any case.
	 */
	public boolean hasDefaulName() {
		return Strings.isNullOrEmpty(name) || name.equalsIgnoreCase("Sin nombre");
	}

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public String toString() {
		return "User{_id='" + _id + "', name='" + name + "', phone='" + phone + "'}";
	}
}
