/*
 * Fetches on a background thread the comments of one conversation through the web service
 * controller and returns the list as the task result.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Comment;

import java.util.List;

//
//Cuando se requiere obtener los comentarios de una conversacion
//
public class GetCommentsInConversationTask extends AsyncTask<Object, Void, List<Comment>>{

	@Override
	protected List<Comment> doInBackground(Object... params) {
		// The first execute argument must be a Long conversation id, or the cast fails on the
		// worker thread.
		Long conversationId = (Long) params[0];
		List<Comment> comments = WSController.getController().getCommentsByConversationId(conversationId);
		return comments;
	}

}
