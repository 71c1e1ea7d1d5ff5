/*
 * Removes the qube whose Long id is the first argument from the library. On success it refreshes
 * through the library controller's synchronous load, which is fine because doInBackground already
 * runs off the UI thread.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.WSController;

public class DeleteQubeFromLibraryTask extends AsyncTask<Object, Void, Boolean> {
	
	@Override
	protected Boolean doInBackground(Object... params) {
		Long id = (Long) params[0];
		Boolean updated = WSController.getController().deleteQubeFromLibrary(id);
		if (updated)
			LibraryController.getController().loadLibrarySynchronous();
		return updated;
	}
}
