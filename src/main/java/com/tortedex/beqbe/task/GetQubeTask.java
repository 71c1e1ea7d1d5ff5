/*
 * Fetches a single Qube by id through the web service controller in the background.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

//
//Cuando se requiere obtener un Qube
//
public class GetQubeTask extends AsyncTask<Object, Void, Qube> {
	@Override
	protected Qube doInBackground(Object... params) {
		// params[0] must be a Long; it is the only input the task uses.
		Long qubeId = (Long) params[0];
		
		Qube qube = WSController.getController().getQube(qubeId);
		
		return qube;
	}
}
