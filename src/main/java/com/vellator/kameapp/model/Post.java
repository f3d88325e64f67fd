package com.vellator.kameapp.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vellator.kameapp.net.CustomDateTypeAdapter;

import java.util.Date;

/**
 * A chat post of an event. JSON fields: _id, message, _user (the author's user id), user_name,
 * userData (the author as a User), user_is_league (posted by the league), league_logo (the league
 * logo's path on the chat media host), event (the Event, set by ChatActivity before the post goes
 * on the channel).
 */
public class Post {

	private String _id;
	private String message;
	private String _user;
	private String user_name;
	private User userData;
	private boolean user_is_league;
	private String league_logo;
	private Event event;

	/**
	 * The post as JSON, in the date format ChatActivity's Gson reads back from the channel.
	 */
	public String toJSON() {
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new CustomDateTypeAdapter()).create();
		return gson.toJson(this);
	}

	/**
	 * Same _id, author and message: the same post, whether it came from the history or the channel.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Post)) {
			return false;
		}
		Post post = (Post) o;
		return equal(_id, post._id) && equal(_user, post._user) && equal(message, post.message);
	}

	@Override
	public int hashCode() {
		int result = _id != null ? _id.hashCode() : 0;
		result = 31 * result + (_user != null ? _user.hashCode() : 0);
		result = 31 * result + (message != null ? message.hashCode() : 0);
		return result;
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public String getMessage() {
		return message;
	}

	public String get_user() {
		return _user;
	}

	public String getUser_name() {
		return user_name;
	}

	public User getUserData() {
		return userData;
	}

	public boolean isUser_is_league() {
		return user_is_league;
	}

	public String getLeague_logo() {
		return league_logo;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	@Override
	public String toString() {
		return "Post{_id='" + _id + "', _user='" + _user + "', message='" + message + "'}";
	}
}
