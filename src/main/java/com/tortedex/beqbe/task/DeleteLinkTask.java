/*
 * Deletes the Link passed as the first execute argument through the web service on a background
 * thread, and returns whether the deletion succeeded.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Link;

public class DeleteLinkTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		Link link = (Link) params[0];
		return WSController.getController().deleteLink(link);
	}

}
