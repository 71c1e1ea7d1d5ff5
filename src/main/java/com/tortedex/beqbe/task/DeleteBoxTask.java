/*
 * Deletes the box whose id is passed as a Long in the first argument, and returns the service's
 * success flag.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;

public class DeleteBoxTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		Long boxId = (Long) params[0];
		return WSController.getController().deleteBox(boxId);
	}

}
