/*
 * Fields parsed from the postTokens reply, including the token and the confirmation code.
 */
package com.vellator.kameapp.net.responses;

public class CreateUserResponse {
	public String id;
	public String name;
	public String email;
	public String phone;
	public String token;
	public String confirmation_code;
}
