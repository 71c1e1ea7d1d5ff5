/*
 * Percent-encodes only the last slash-separated segment of a URL as UTF-8, with spaces becoming
 * %20; "a/b c" gives "a/b%20c", while a string with no slash comes back unchanged.
 */
package com.tortedex.beqbe.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Encoder {

	public static String encodeURL(String url) throws UnsupportedEncodingException {
		String[] tokens = url.split("/");
		String new_url;
		
		if (tokens.length > 0) {
			String toEncode = tokens[tokens.length-1];
			toEncode = URLEncoder.encode(toEncode, "UTF-8").replace("+", "%20");
			new_url = "";
			for (int i=0; i < tokens.length-1; i++) {
				new_url += tokens[i]+"/";
			}
			if (!new_url.equals("")) {
				url = new_url + toEncode;
			}
		}
		return url;
	}
	
}
