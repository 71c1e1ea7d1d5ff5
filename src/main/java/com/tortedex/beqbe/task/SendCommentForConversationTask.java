/*
 * Posts a Comment to a conversation through the web service controller in the background and
 * returns its Boolean result.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Comment;

//
//Cuando se envia un comentario para una conversacion
//
public class SendCommentForConversationTask extends AsyncTask<Object, Void, Boolean>{

	@Override
	protected Boolean doInBackground(Object... params) {
		Comment comment = (Comment) params[0];
		// The second argument, a Long read into qubeId, is passed with the comment to
		// sendCommentForConversation.
		Long qubeId = (Long) params[1];
		
		return WSController.getController().sendCommentForConversation(comment, qubeId);
	}
}
