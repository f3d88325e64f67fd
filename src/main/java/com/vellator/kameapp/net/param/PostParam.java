/*
 * Authenticated body for posting a message to an event, identified by event id.
 */
package com.vellator.kameapp.net.param;

public class PostParam extends BaseAuthParam {

	public String message;
	public String event_id;

}
