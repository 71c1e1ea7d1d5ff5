/*
 * Wraps one qube under a single qube field, so its serialized form nests the qube one level down.
 */
package com.tortedex.beqbe.model;

public class QubeRequestWrapper {
	private Qube qube;
	
	public QubeRequestWrapper (Qube qube) { 
		this.qube = qube;
	}

	public Qube getQube() {
		return qube;
	}

	public void setQube(Qube qube) {
		this.qube = qube;
	}
}
