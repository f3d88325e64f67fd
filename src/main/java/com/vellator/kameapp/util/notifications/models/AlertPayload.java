/*
 * Holds an alert payload that Gson maps to and from JSON, with a localization key and arguments, a
 * title key and arguments, and an event string, exposed through plain getters and setters.
 */
package com.vellator.kameapp.util.notifications.models;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AlertPayload {
    /**
     * Hyphenated JSON names cannot be Java identifiers, so this annotation maps "loc-key" onto the
     * underscore field.
     */
    @SerializedName("loc-key")
    private String loc_key;
    @SerializedName("loc-args")
    private String[] loc_args;
    @SerializedName("title-key")
    private String title_key;
    @SerializedName("title-args")
    private String title_args;
    /**
     * Without an annotation, Gson uses the field name "event" as the JSON key.
     */
    private String event;

    public String getLoc_key() {
        return loc_key;
    }

    public void setLoc_key(String loc_key) {
        this.loc_key = loc_key;
    }

    public String[] getLoc_args() {
        return loc_args;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through this
     * object.
     */
    public void setLoc_args(String[] loc_args) {
        this.loc_args = loc_args;
    }

    public String getTitle_key() {
        return title_key;
    }

    public void setTitle_key(String title_key) {
        this.title_key = title_key;
    }

    public String getTitle_args() {
        return title_args;
    }

    public void setTitle_args(String title_args) {
        this.title_args = title_args;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the elements, or prints "null" when loc_args is null.
        return "AlertPayload{" +
                "loc_key='" + loc_key + '\'' +
                ", loc_args=" + Arrays.toString(loc_args) +
                '}';
    }
}
