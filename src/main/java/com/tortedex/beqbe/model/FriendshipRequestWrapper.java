/*
 * Nests one FriendshipRequest under the friendship key in JSON. The constructor supplies the
 * request, the setter can replace it, and null or empty values are omitted on output.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class FriendshipRequestWrapper {

	private FriendshipRequest friendship;

	public FriendshipRequestWrapper(FriendshipRequest friendshipRequest) {
		friendship = friendshipRequest;
	}

	
	public FriendshipRequest getFriendship() {
		return friendship;
	}

	public void setFriendship(FriendshipRequest friendship) {
		this.friendship = friendship;
	}

	
}
