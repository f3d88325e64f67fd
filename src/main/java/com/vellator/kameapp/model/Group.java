package com.vellator.kameapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of contacts. JSON fields: id, name, invited_people (the members as picked),
 * invited_objects (the members linked to registered users), group_users_attributes (sent on create
 * and update as flat triplets "false", name, phone per member). Groups sort by name, ignoring case.
 */
public class Group implements Parcelable, Comparable<Group> {

	public static final Creator<Group> CREATOR = new Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};
	private String id;
	private String name;
	private ArrayList<InvitedPeople> invited_people = new ArrayList<InvitedPeople>();
	private ArrayList<GroupUser> invited_objects = new ArrayList<GroupUser>();
	private ArrayList<String> group_users_attributes;

	public Group() {
	}

	private Group(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.invited_people = in.createTypedArrayList(InvitedPeople.CREATOR);
		this.invited_objects = in.createTypedArrayList(GroupUser.CREATOR);
		this.group_users_attributes = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeTypedList(this.invited_people);
		dest.writeTypedList(this.invited_objects);
		dest.writeStringList(this.group_users_attributes);
	}

	@Override
	public int compareTo(Group another) {
		return name.compareToIgnoreCase(another.name);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<InvitedPeople> getInvited_people() {
		return invited_people;
	}

	public List<GroupUser> getInvited_objects() {
		return invited_objects;
	}

	public void setGroup_users_attributes(ArrayList<String> group_users_attributes) {
		this.group_users_attributes = group_users_attributes;
	}
}
