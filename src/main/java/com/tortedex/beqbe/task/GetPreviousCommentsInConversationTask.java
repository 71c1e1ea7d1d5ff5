package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Comment;

import java.util.List;

//
//Cuando se requiere obtener los comentarios anteriores a uno en una conversacion
//
public class GetPreviousCommentsInConversationTask extends AsyncTask<Object, Void, List<Comment>>{

	@Override
	protected List<Comment> doInBackground(Object... params) {
		// params[0] is read as a Long conversation id; a non-Long value throws ClassCastException
		// on the worker thread.
		Long conversationId = (Long) params[0];
		Long commentId = (Long) params[1];
		// The controller's list is returned unchanged to onPostExecute.
		List<Comment> comments = WSController.getController().getPreviousCommentsByConversationId(conversationId, commentId);
		return comments;
	}

}
