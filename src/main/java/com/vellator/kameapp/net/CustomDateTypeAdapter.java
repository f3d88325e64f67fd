package com.vellator.kameapp.net;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for the backend's dates: ISO-8601 in UTC with milliseconds, for example
 * "2015-06-01T18:30:00.000Z". Dates are written in that form and read back from it; null stays
 * null.
 */
public class CustomDateTypeAdapter extends TypeAdapter<Date> {

	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * A new formatter per call: SimpleDateFormat keeps state and Retrofit parses on several
	 * threads.
	 */
	private static DateFormat newFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	@Override
	public void write(JsonWriter out, Date value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(newFormat().format(value));
		}
	}

	@Override
	public Date read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String text = in.nextString();
		try {
			return newFormat().parse(text);
		} catch (ParseException e) {
			throw new JsonParseException("Unparseable date: " + text, e);
		}
	}
}
