/*
 * Requests a further batch of conversations bounded by two dates, doing the web service call in
 * the background.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Conversation;

import java.util.Date;
import java.util.List;

//
//Cuando se requiere obtener mas conversaciones
//
public class GetMoreConversationsTask extends AsyncTask<Object, Void, List<Conversation>>{

	@Override
	protected List<Conversation> doInBackground(Object... params) {
		// Argument order matters: params[0] is the lastDate and params[1] the firstDate, both Date
		// objects, forwarded to the controller in that same order.
		Date lastDate = (Date) params[0];
		Date firstDate = (Date) params[1];
		List<Conversation> conversations = WSController.getController().getMoreConversations(lastDate, firstDate);
		return conversations;
	}

}
