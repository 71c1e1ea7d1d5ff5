/*
 * Asks the web service controller, in the background, to mark one message as read and returns its
 * Boolean answer.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;

//
//Cuando se requiere marcar un mensaje como leido
//
public class MarkMessageAsRiddenTask extends AsyncTask<Object, Void, Boolean>{

	@Override
	protected Boolean doInBackground(Object... params) {
		// params[0] is the message id as a Long.
		Long messageId = (Long) params[0];
		
		Boolean marked = WSController.getController().markAsRidden(messageId);
		
		return marked;
	}

}
