package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A new conversation: its recipients (profile qube ids), first text and, optionally, the qube it
 * is about.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ConversationRequest {

	private List<Long> recipients;
	private String text;
	private Long topic_qube_id;

	public List<Long> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<Long> recipients) {
		this.recipients = recipients;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Long getTopic_qube_id() {
		return topic_qube_id;
	}

	public void setTopic_qube_id(Long topic_qube_id) {
		this.topic_qube_id = topic_qube_id;
	}
}
