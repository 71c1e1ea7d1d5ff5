/*
 * Submits the Denounce report passed as the first execute argument through the web service on a
 * background thread, and returns the controller's success flag.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Denounce;

public class DenounceQubeTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		Denounce d = (Denounce) params[0];
		return WSController.getController().denounceQube(d);
	}
}
