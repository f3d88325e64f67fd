package com.vellator.kameapp.model;

import com.vellator.kameapp.R;

/**
 * An invitee's answer to an event, with the id the server sends and takes (Invitation.status,
 * AnswerInvitationParam.status): 1 pending (no answer yet, shown as "maybe"), 2 accepted, 3
 * declined. Each has its icon, a grey icon for past or unselected use, a big icon and a colour.
 */
public enum Status {
	PENDING(1, R.drawable.ico_status_01, R.drawable.ico_status_01_grey, R.drawable.ico_status_01_big, R.color.sun),
	ACCEPTED(2, R.drawable.ico_status_02, R.drawable.ico_status_02_grey, R.drawable.ico_status_02_big, R.color.apple),
	DECLINED(3, R.drawable.ico_status_03, R.drawable.ico_status_03_grey, R.drawable.ico_status_03_big, R.color.scarlet);

	private final int id;
	private final int resource;
	private final int greyResource;
	private final int bigResource;
	private final int color;

	Status(int id, int resource, int greyResource, int bigResource, int color) {
		this.id = id;
		this.resource = resource;
		this.greyResource = greyResource;
		this.bigResource = bigResource;
		this.color = color;
	}

	/**
	 * The status with this id, or null for an unknown id.
	 */
	public static Status fromId(int id) {
		for (Status status : values()) {
			if (status.id == id) {
				return status;
			}
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public int getResource() {
		return resource;
	}

	public int getGreyResource() {
		return greyResource;
	}

	public int getBigResource() {
		return bigResource;
	}

	public int getColor() {
		return color;
	}
}
