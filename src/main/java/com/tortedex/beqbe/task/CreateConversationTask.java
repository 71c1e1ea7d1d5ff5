/*
 * Sends the ConversationRequest passed as the first execute argument to the web service off the UI
 * thread, and returns the controller's success flag for creating that conversation.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.ConversationRequest;

public class CreateConversationTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		ConversationRequest conversation = (ConversationRequest) params[0];
		return WSController.getController().createConversation(conversation);
	}
	
}
