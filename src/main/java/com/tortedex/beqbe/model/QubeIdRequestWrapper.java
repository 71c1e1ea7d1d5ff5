/*
 * Request body carrying a single qube id, which is zero until it is set.
 */
package com.tortedex.beqbe.model;

public class QubeIdRequestWrapper {
	long qube_id;

	public long getQube_id() {
		return qube_id;
	}

	public void setQube_id(long qube_id) {
		this.qube_id = qube_id;
	}
	
	
}
