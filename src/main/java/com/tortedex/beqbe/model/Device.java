/*
 * Push registration bound to one token at construction; kind starts as ANDROID and, having no
 * setter, cannot be changed by other code.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A push registration: the device's token and its kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Device {

	public static final String ANDROID = "android";

	private String token;
	private String kind = ANDROID;

	public Device(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public String getKind() {
		return kind;
	}
}
