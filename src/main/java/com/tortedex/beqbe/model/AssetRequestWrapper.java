/*
 * Nests one FPAsset under an "asset" key in JSON. Unknown properties are ignored and null or empty
 * values are omitted when written.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AssetRequestWrapper {

	private FPAsset asset;

	public AssetRequestWrapper(FPAsset asset) {
		this.asset = asset;
	}

	public FPAsset getAsset() {
		return asset;
	}

	public void setAsset(FPAsset asset) {
		this.asset = asset;
	}

	
}
