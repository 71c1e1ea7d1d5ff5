/*
 * Saves changes to the Box passed as the first execute argument through the web service on a
 * background thread, and returns whether the edit succeeded.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Box;

public class EditBoxTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		Box box = (Box) params[0];
		return WSController.getController().editBox(box);
	}

}
