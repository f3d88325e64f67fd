package com.vellator.kameapp.model;

import java.util.Date;

/**
 * Body that marks a notification read. JSON field: readed_date, when it was read.
 */
public class NewsRequest {

	private Date readed_date;

	public NewsRequest(Date readed_date) {
		this.readed_date = readed_date;
	}
}
