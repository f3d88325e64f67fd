/*
 * Holds a user's profile as the server returns it and lets it move between Android components as a
 * Parcel. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, because values are read back by position. Dates travel as epoch milliseconds, with -1
 * standing for null, and the four string lists travel as Serializable. getUserVisibleName falls
 * back to the phone when there is no name, and getSexString turns a numeric sex code into a
 * localized label.
 */
package com.vellator.kameapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.vellator.kameapp.R;

import java.util.ArrayList;
import java.util.Date;

public class UserProfile implements Parcelable {

	/**
	 * Required by Parcelable; each instance is rebuilt through the private Parcel constructor, and
	 * newArray only allocates an empty array of the requested size.
	 */
	public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
		@Override
		public UserProfile createFromParcel(Parcel source) {
			return new UserProfile(source);
		}

		@Override
		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};
	private Date created_at;
	private String name;
	private String email;
	private String phone;
	private String phone_country_code;
	private String _id;
	private String language;
	private String area_code;
	private String city;
	private String sex;
	private Date date_birth;
	private ArrayList<String> created_events;
	private ArrayList<String> attendeed_events;
	private ArrayList<String> created_groups;
	private ArrayList<String> favourites_sports;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null date is written as -1 so that the constructor can map it back to null.
		dest.writeLong(this.created_at != null ? this.created_at.getTime() : -1);
		dest.writeString(this.name);
		dest.writeString(this.email);
		dest.writeString(this.phone);
		dest.writeString(this.phone_country_code);
		dest.writeString(this._id);
		dest.writeString(this.language);
		dest.writeString(this.area_code);
		dest.writeString(this.city);
		dest.writeString(this.sex);
		dest.writeLong(this.date_birth != null ? this.date_birth.getTime() : -1);
		// ArrayList is Serializable, so each list goes through Java serialization rather than a
		// typed Parcel list.
		dest.writeSerializable(this.created_events);
		dest.writeSerializable(this.attendeed_events);
		dest.writeSerializable(this.created_groups);
		dest.writeSerializable(this.favourites_sports);
	}

	public UserProfile() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; moving one read or write
	 * shifts every value that comes after it.
	 */
	private UserProfile(Parcel in) {
		long tmpCreated_at = in.readLong();
		this.created_at = tmpCreated_at == -1 ? null : new Date(tmpCreated_at);
		this.name = in.readString();
		this.email = in.readString();
		this.phone = in.readString();
		this.phone_country_code = in.readString();
		this._id = in.readString();
		this.language = in.readString();
		this.area_code = in.readString();
		this.city = in.readString();
		this.sex = in.readString();
		long tmpDate_birth = in.readLong();
		this.date_birth = tmpDate_birth == -1 ? null : new Date(tmpDate_birth);
		// The cast is unchecked, because readSerializable returns a plain Serializable that is
		// cast back to the ArrayList written earlier.
		this.created_events = (ArrayList<String>) in.readSerializable();
		this.attendeed_events = (ArrayList<String>) in.readSerializable();
		this.created_groups = (ArrayList<String>) in.readSerializable();
		this.favourites_sports = (ArrayList<String>) in.readSerializable();
	}

	/**
	 * A null or empty name falls back to the phone; for example, name "" and phone "600111222"
	 * give "600111222", and the phone may itself be null.
	 */
	public String getUserVisibleName() {
		return Strings.isNullOrEmpty(name) ? phone : name;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhone_country_code() {
		return phone_country_code;
	}

	public String get_id() {
		return _id;
	}

	public String getLanguage() {
		return language;
	}

	public String getArea_code() {
		return area_code;
	}

	public String getCity() {
		return city;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Parses the stored sex string as an int, so a null or non-numeric value makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public String getSexString(Context context) {
		return getSexString(context, Integer.valueOf(getSex()));
	}

	public String getSexString(Context context, int sex) {
		// Only 0 maps to the women label; any other number, such as 1 or 2, gives the men label.
		return sex == 0 ? context.getResources().getString(R.string.women) : context.getString(R.string.men);
	}

	public Date getDate_birth() {
		return date_birth;
	}

	public ArrayList<String> getCreated_events() {
		return created_events;
	}

	public ArrayList<String> getAttendeed_events() {
		return attendeed_events;
	}

	public ArrayList<String> getCreated_groups() {
		return created_groups;
	}

	public ArrayList<String> getFavourites_sports() {
		return favourites_sports;
	}
}
