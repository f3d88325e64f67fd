package com.vellator.kameapp.dao;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups, kept as one JSON list in Preferences under KEY_GROUPS so they outlive the
 * app. Groups are told apart by id.
 */
public class GroupsPreferencesDao {

	private final Gson gson = new Gson();

	/**
	 * The stored groups; an empty list when none are stored.
	 */
	public List<Group> findAll() {
		String json = Preferences.getString(Preferences.KEY_GROUPS);
		if (Strings.isNullOrEmpty(json)) {
			return new ArrayList<Group>();
		}
		return gson.fromJson(json, new TypeToken<ArrayList<Group>>() {
		}.getType());
	}

	/**
	 * Replaces the stored group with the same id, or adds it when there is none.
	 */
	public void update(Group group) {
		List<Group> groups = findAll();
		int index = indexOf(groups, group);
		if (index >= 0) {
			groups.set(index, group);
		} else {
			groups.add(group);
		}
		replaceAll(groups);
	}

	public void replaceAll(List<Group> groups) {
		Preferences.putString(Preferences.KEY_GROUPS, gson.toJson(groups));
	}

	/**
	 * Removes the stored group with the same id.
	 */
	public void remove(Group group) {
		List<Group> groups = findAll();
		int index = indexOf(groups, group);
		if (index >= 0) {
			groups.remove(index);
			replaceAll(groups);
		}
	}

	private static int indexOf(List<Group> groups, Group group) {
		for (int i = 0; i < groups.size(); i++) {
			String id = groups.get(i).getId();
			if (id != null && id.equals(group.getId())) {
				return i;
			}
		}
		return -1;
	}
}
