/*
 * Deletes a comment through the web service. The arguments come in a fixed order: the comment id
 * first, then the id of its qube, both as Long.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;

public class DeleteCommentTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		Long commentId = (Long) params[0];
		Long qubeId = (Long) params[1];
		return WSController.getController().deleteComment(commentId, qubeId);
	}

}
