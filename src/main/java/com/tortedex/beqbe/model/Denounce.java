/*
 * Built for sending: email, message and qube_id have setters but no getters, and qube_id is a
 * Long, so it stays null when unset.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * An abuse report on a qube.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Denounce {

	private String email;
	private String message;
	private Long qube_id;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setQube_id(Long qube_id) {
		this.qube_id = qube_id;
	}
}
