package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A promotional banner: background image and link, a coloured button ("#RRGGBB") with its own
 * link, and the cube it is attached to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Banner implements Serializable {

	private Long id;
	private String mobile_background_url;
	private String background_href;
	private String button_text;
	private String button_color;
	private String button_text_color;
	private String button_href;
	private Qube attached_qube;

	public Long getId() {
		return id;
	}

	public String getMobile_background_url() {
		return mobile_background_url;
	}

	public String getBackground_href() {
		return background_href;
	}

	public String getButton_text() {
		return button_text;
	}

	public String getButton_color() {
		return button_color;
	}

	public String getButton_text_color() {
		return button_text_color;
	}

	public String getButton_href() {
		return button_href;
	}

	public Qube getAttached_qube() {
		return attached_qube;
	}
}
