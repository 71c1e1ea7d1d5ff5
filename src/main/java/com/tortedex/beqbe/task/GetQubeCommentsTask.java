/*
 * Retrieves the comments of one Qube from the web service controller on a worker thread.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Comment;

import java.util.List;

//
//Cuando se requiere obtener los comentarios de un Qube
//
public class GetQubeCommentsTask extends AsyncTask<Object, Void, List<Comment>>{
	@Override
	protected List<Comment> doInBackground(Object... params) {
		// Only params[0] is read, and it must be a Long Qube id; extra arguments are ignored.
		Long qubeId = (Long) params[0];
		List<Comment> comments = WSController.getController().getQubeComments(qubeId);
		return comments;
	}

}
