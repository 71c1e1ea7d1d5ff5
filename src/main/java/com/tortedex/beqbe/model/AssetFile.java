/*
 * JSON data holder for an asset's URL and its sized file variants; unknown properties are ignored
 * and null or empty values are left out of output.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AssetFile {

	private String url;
	private UrlFile micro;
	private UrlFile icon;
	private UrlFile thumbnail;
	private UrlFile preview;
	private UrlFile gallery_thumbnail;
}
