/*
 * Adds a qube (first argument) to a box (second argument) through the web service on a background
 * thread. Only when that succeeds does it reload the whole library from the service and store it
 * in the library controller, so a failed add leaves the cached library as it was.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Box;
import com.tortedex.beqbe.model.Qube;

public class AddQubeToBoxTask extends AsyncTask<Object, Void, Boolean> {
	
	@Override
	protected Boolean doInBackground(Object... params) {
		Qube qube = (Qube) params[0];
		Box box = (Box) params[1];
		Boolean result = WSController.getController().addQubeToBox(qube, box);
		if (result) 
			LibraryController.getController().setLibrary(WSController.getController().loadLibrary());
		return result;
	}
}
