/*
 * Creates the Qube passed as the first execute argument through the web service on a background
 * thread and returns the qube the controller gives back.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

public class CreateQubeTask extends AsyncTask<Object, Void, Qube> {

	@Override
	protected Qube doInBackground(Object... params) {
		Qube qube = (Qube) params[0];
		return WSController.getController().createQube(qube);
	}
}
