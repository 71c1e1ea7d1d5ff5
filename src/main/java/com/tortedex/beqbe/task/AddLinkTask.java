/*
 * Adds the Link passed as the first execute argument through the web service, off the UI thread,
 * and returns the Link the controller gives back.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Link;

public class AddLinkTask extends AsyncTask<Object, Void, Link> {

	@Override
	protected Link doInBackground(Object... params) {
		Link link = (Link) params[0];
		return WSController.getController().addLink(link);
	}

}
