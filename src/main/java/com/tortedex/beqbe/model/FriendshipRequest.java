/*
 * Carries one qube id, fixed at construction with no setter; under Jackson a null id is left out
 * of the output.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class FriendshipRequest {

	private Long qube_id;

	public FriendshipRequest(Long qube_id) {
		this.qube_id = qube_id;
	}

	public Long getQube_id() {
		return qube_id;
	}
}
