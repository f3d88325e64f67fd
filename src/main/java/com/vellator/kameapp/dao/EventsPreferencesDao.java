package com.vellator.kameapp.dao;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.net.CustomDateTypeAdapter;
import com.vellator.kameapp.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's events, kept as one JSON list in Preferences under KEY_EVENTS so they outlive the
 * app. Events are told apart by id.
 */
public class EventsPreferencesDao {

	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new CustomDateTypeAdapter())
			.create();

	/**
	 * The stored events; an empty list when none are stored.
	 */
	public List<Event> findAll() {
		String json = Preferences.getString(Preferences.KEY_EVENTS);
		if (Strings.isNullOrEmpty(json)) {
			return new ArrayList<Event>();
		}
		return gson.fromJson(json, new TypeToken<ArrayList<Event>>() {
		}.getType());
	}

	/**
	 * The stored event whose id, or chat _id, is this text; null when none is.
	 */
	public Event findById(String id) {
		for (Event event : findAll()) {
			if (String.valueOf(event.getId()).equals(id) || (event.get_id() != null && event.get_id().equals(id))) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Replaces the stored event with the same id, or adds it when there is none.
	 */
	public void update(Event event) {
		List<Event> events = findAll();
		int index = indexOf(events, event);
		if (index >= 0) {
			events.set(index, event);
		} else {
			events.add(event);
		}
		replaceAll(events);
	}

	public void replaceAll(List<Event> events) {
		Preferences.putString(Preferences.KEY_EVENTS, gson.toJson(events));
	}

	/**
	 * Removes the stored event with the same id.
	 */
	public void remove(Event event) {
		List<Event> events = findAll();
		int index = indexOf(events, event);
		if (index >= 0) {
			events.remove(index);
			replaceAll(events);
		}
	}

	private static int indexOf(List<Event> events, Event event) {
		for (int i = 0; i < events.size(); i++) {
			Integer id = events.get(i).getId();
			if (id != null && id.equals(event.getId())) {
				return i;
			}
		}
		return -1;
	}
}
