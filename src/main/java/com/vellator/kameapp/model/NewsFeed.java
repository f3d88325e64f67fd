package com.vellator.kameapp.model;

/**
 * One entry of the user's news: the notification (push) and whether the user has read it
 * (readed).
 */
public class NewsFeed {

	private boolean readed;
	private Push push;

	public boolean isReaded() {
		return readed;
	}

	public Push getPush() {
		return push;
	}
}
