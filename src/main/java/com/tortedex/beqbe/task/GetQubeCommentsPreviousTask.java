/*
 * Fetches in the background the earlier comments of a Qube relative to a given record id, through
 * the web service controller.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Comment;

import java.util.List;

//
//Cuando se requiere obtener los comentarios previos de un Qube
//
public class GetQubeCommentsPreviousTask extends AsyncTask<Object, Void, List<Comment>>{
	@Override
	protected List<Comment> doInBackground(Object... params) {
		// Expects two Long arguments in order, the Qube id then the record id; a wrong type fails
		// the cast.
		Long qubeId = (Long) params[0];
		Long recordId = (Long) params[1];
		List<Comment> comments = WSController.getController().getQubeCommentsPrevious(qubeId, recordId);
		return comments;
	}

}
