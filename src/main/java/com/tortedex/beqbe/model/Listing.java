package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * A list of related qubes (old shape: {"id": L, "qubes": [qube...]}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Listing implements Serializable {

	private Long id;
	private List<Qube> qubes;

	public Long getId() {
		return id;
	}

	public List<Qube> getQubes() {
		return qubes;
	}
}
