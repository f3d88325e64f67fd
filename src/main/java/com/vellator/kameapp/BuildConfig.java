package com.vellator.kameapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellator.kameapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 3537;
  public static final String VERSION_NAME = "3.0.5";
  public static final String HOST = "https://api.sample-events.example";
  public static final String MEDIA_URL = "https://media.sample-events.example/";
  public static final String PubNubPublishKey = "YOUR_PUBNUB_PUBLISH_KEY";
  public static final String PubNubSubcribeKey = "YOUR_PUBNUB_SUBSCRIBE_KEY";
}
