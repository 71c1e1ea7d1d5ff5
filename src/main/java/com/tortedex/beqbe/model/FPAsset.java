/*
 * Holds a single fp_id string. The only constructor requires the id, and NON_EMPTY drops fp_id
 * from output when it is null or empty.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class FPAsset {

	private String fp_id;

	public FPAsset(String fp_id) {
		this.fp_id = fp_id;
	}

	public String getFp_id() {
		return fp_id;
	}

	public void setFp_id(String fp_id) {
		this.fp_id = fp_id;
	}

}
