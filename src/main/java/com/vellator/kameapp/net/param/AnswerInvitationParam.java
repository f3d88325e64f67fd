/*
 * Request body for answering an invitation: the event id, a numeric status and the auth token, all
 * set by the caller.
 */
package com.vellator.kameapp.net.param;

public class AnswerInvitationParam {
	public int event_id;
	public int status;
	public String auth_token;
}
