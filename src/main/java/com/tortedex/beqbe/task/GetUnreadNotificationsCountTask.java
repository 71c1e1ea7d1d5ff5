/*
 * Counts unread notifications by adding the number of unread messages to the number of unread
 * conversations, both fetched from the web service controller in the background.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Message;

import java.util.List;

//
//Cuando se requiere obtener el numero de notificaciones no leidas
//
public class GetUnreadNotificationsCountTask extends AsyncTask<Object, Void, Integer> {

	@Override
	protected Integer doInBackground(Object... params) {
		List<Message> messages = WSController.getController().getUnreadMessages();
		List<Conversation> conversations = WSController.getController().getUnreadConversations();
		
		int totalCount = 0;
		
		// A null list counts as zero, so two nulls give 0, and 3 messages with null conversations
		// give 3.
		if(messages != null)
			totalCount += messages.size();
		
		if(conversations != null)
			totalCount += conversations.size();
		
		return totalCount;
	}

}
