package com.vellator.kameapp.model;

import java.util.Date;

/**
 * A notification sent to the user. JSON fields: id (int, the {id} of the mark-as-read path),
 * message, creation_date, league (the sending league, with its logoURL; may be absent).
 */
public class Push {

	private int id;
	private String message;
	private Date creation_date;
	private Event.League league;

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public Date getCreation_date() {
		return creation_date;
	}

	public Event.League getLeague() {
		return league;
	}
}
