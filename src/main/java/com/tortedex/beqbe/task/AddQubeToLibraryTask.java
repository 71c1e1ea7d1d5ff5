/*
 * Adds the qube passed as the first argument to the user's library through the web service. Only
 * on success does it reload the library and store it in the library controller before returning
 * the flag.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

public class AddQubeToLibraryTask extends AsyncTask<Object, Void, Boolean> {
	
	@Override
	protected Boolean doInBackground(Object... params) {
		Qube qube = (Qube) params[0];
		Boolean result = WSController.getController().addQubeToLibrary(qube);
		if (result) 
			LibraryController.getController().setLibrary(WSController.getController().loadLibrary());
		return result;
	}
}
