/*
 * Holds one user for Jackson, which writes it through getUser under the key "user" and skips
 * unknown keys when reading.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request body {"user": {...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class UserRequestWrapper {

	/**
	 * Under NON_EMPTY a null user is left out, so the body is an empty object.
	 */
	private User user;

	public UserRequestWrapper(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
