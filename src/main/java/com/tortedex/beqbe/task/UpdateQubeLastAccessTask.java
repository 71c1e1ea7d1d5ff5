/*
 * Records an access to a Qube through the web service controller and, when that succeeds,
 * refreshes the library in the same background run.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.WSController;

//
//Cuando se requiere actualizar el ultimo acceso a un Qube
//
public class UpdateQubeLastAccessTask extends AsyncTask<Object, Void, Boolean>{

	@Override
	protected Boolean doInBackground(Object... params) {
		Long qubeId = (Long) params[0];
		Boolean updated = WSController.getController().updateQubeLastAccess(qubeId);
		
		// On true the library is reloaded synchronously, so the task finishes only after the
		// refresh.
		if(updated) {
			LibraryController.getController().loadLibrarySynchronous();
		}
		
		return updated;
	}

}
