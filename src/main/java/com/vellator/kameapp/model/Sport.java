package com.vellator.kameapp.model;

import com.vellator.kameapp.R;

/**
 * The sports an event can be of, each with the id the server stores (Event.sport_id), its name
 * string and its icon. Id 0 is no known sport: EventsAdapter asks to update the app for it.
 */
public enum Sport {
	FOOTBALL(1, R.string.sport_football, R.drawable.ico_sport_football),
	FUTSAL(2, R.string.sport_futsal, R.drawable.ico_sport_futsal),
	BASKETBALL(3, R.string.sport_basketball, R.drawable.ico_sport_basketball),
	PADDLE(4, R.string.sport_paddle, R.drawable.ico_sport_paddle),
	TENNIS(5, R.string.sport_tennis, R.drawable.ico_sport_tennis),
	RUNNING(6, R.string.sport_running, R.drawable.ico_sport_running),
	CYCLING(7, R.string.sport_cycling, R.drawable.ico_sport_cycling),
	VOLLEYBALL(8, R.string.sport_volleyball, R.drawable.ico_sport_volleyball),
	OTHER(9, R.string.sport_other, R.drawable.ico_sport_other);

	private final int id;
	private final int name;
	private final int image;

	Sport(int id, int name, int image) {
		this.id = id;
		this.name = name;
		this.image = image;
	}

	/**
	 * The name string resource of every sport, in declaration order.
	 */
	public static int[] getSportNamesArray() {
		Sport[] sports = values();
		int[] names = new int[sports.length];
		for (int i = 0; i < sports.length; i++) {
			names[i] = sports[i].name;
		}
		return names;
	}

	/**
	 * The id of the sport with this name string resource, or 0 when none has it.
	 */
	public static int getSportIdForName(int nameResource) {
		for (Sport sport : values()) {
			if (sport.name == nameResource) {
				return sport.id;
			}
		}
		return 0;
	}

	/**
	 * The name string resource of the sport with this id; an unknown id gives OTHER's.
	 */
	public static int getNameForId(int id) {
		return forId(id).name;
	}

	/**
	 * The icon of the sport with this id; an unknown id gives OTHER's.
	 */
	public static int getImageForId(int id) {
		return forId(id).image;
	}

	private static Sport forId(int id) {
		for (Sport sport : values()) {
			if (sport.id == id) {
				return sport;
			}
		}
		return OTHER;
	}
}
