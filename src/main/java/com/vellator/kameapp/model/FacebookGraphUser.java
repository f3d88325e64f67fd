package com.vellator.kameapp.model;

/**
 * A Facebook Graph user, as FacebookService answers it. Nothing reads its fields.
 */
public class FacebookGraphUser {
}
