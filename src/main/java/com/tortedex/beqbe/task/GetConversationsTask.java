/*
 * Loads the conversations from the web service controller off the UI thread, taking no input.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Conversation;

import java.util.List;

//
//Cuando se requiere obtener las conversaciones
//
public class GetConversationsTask extends AsyncTask<Object, Void, List<Conversation>>{

	@Override
	protected List<Conversation> doInBackground(Object... params) {
		// Any execute arguments are ignored, and the controller's list becomes the result
		// unchanged.
		return WSController.getController().getConversations();
	}

}
