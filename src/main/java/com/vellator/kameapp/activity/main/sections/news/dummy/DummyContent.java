package com.vellator.kameapp.activity.main.sections.news.dummy;

/**
 * Only its item type is named, by NewsFeedFragment's listener interface.
 */
public class DummyContent {

	public static class DummyItem {
	}
}
