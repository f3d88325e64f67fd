/*
 * Builds a date string through chained calls: withDate, withTime or withOnlyDate choose
 * strftime-style patterns, and format then renders the stored date through
 * android.text.format.Time and capitalizes the first character.
 */
package com.vellator.kameapp.util;

import android.text.format.Time;

import java.util.Date;

public final class UtilityDate {
	private String formatDate, formatTime;
	private Date date;

	public UtilityDate(Date date) {
		this.date = date;
	}

	public UtilityDate() {
	}

	public UtilityDate withDate() {
		formatDate = "%A %d %B %Y";
		return this;
	}

	public UtilityDate withTime() {
		formatTime = "%H:%M";
		return this;
	}

	/**
	 * Writes into formatTime, so it replaces the pattern set by withTime; after withDate the
	 * result is "%A %d %B %Y %d/%m/%Y".
	 */
	public UtilityDate withOnlyDate() {
		formatTime = "%d/%m/%Y";
		return this;
	}

	public String format() {
		Time timeFormatter = new Time();
		// The date must already be set, through the constructor or format(Date), or getTime throws
		// NullPointerException.
		timeFormatter.set(date.getTime());
		String formatString = "";
		if (formatDate != null)
			formatString += formatDate;
		if (formatTime != null) {
			if (!formatString.isEmpty())
				formatString += " ";
			formatString += formatTime;
		}
		String date_format = timeFormatter.format(formatString);

		// Only the first character is upper-cased, so a weekday name such as "martes" becomes
		// "Martes"; a result that starts with a digit stays the same.
		return date_format.substring(0, 1).toUpperCase().concat(date_format.substring(1));
	}

	public String format(Date date) {
		// Replaces the stored date, so later calls to plain format() use this date too.
		this.date = date;
		return format();
	}
}
