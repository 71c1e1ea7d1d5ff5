/*
 * Posts a Comment to a Qube through the web service controller off the UI thread.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Comment;

//
//Cuando se envia un comentario para un Qube
//
public class SendCommentForQubeTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		// Expects a Comment, then the Long Qube id.
		Comment comment = (Comment) params[0];
		Long qubeId = (Long) params[1];
		
		return WSController.getController().sendCommentForQube(comment, qubeId);
		
	}
	
}
