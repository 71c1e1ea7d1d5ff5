/*
 * Holds a ConversationRequest under the conversation key, which gives a nested JSON shape. There
 * is no constructor, so the package-private field stays null until setConversation is called.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ConversationRequestWrapper {

	ConversationRequest conversation;

	public ConversationRequest getConversation() {
		return conversation;
	}

	public void setConversation(ConversationRequest conversation) {
		this.conversation = conversation;
	}

	
}
