/*
 * Holds a single public url string, with no accessors and no validation.
 */
package com.tortedex.beqbe.model;

public class UrlFile {
	public String url;
}
