/*
 * Saves the complete Qube passed as the first execute argument through the controller's full edit
 * call on a background thread, and returns the updated qube.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

public class EditQubeTask extends AsyncTask<Object, Void, Qube> {

	@Override
	protected Qube doInBackground(Object... params) {
		Qube qube = (Qube) params[0];
		return WSController.getController().editFullQube(qube);
	}
}
