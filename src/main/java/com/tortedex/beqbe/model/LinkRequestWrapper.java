/*
 * Holds one Link, set only through the constructor; under Jackson a null link is left out and
 * unknown properties ignored.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Request body {"link": {...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class LinkRequestWrapper {

	private Link link;

	public LinkRequestWrapper(Link link) {
		this.link = link;
	}

	public Link getLink() {
		return link;
	}
}
