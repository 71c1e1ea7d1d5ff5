/*
 * Loads the library records from the web service controller in the background, then on the UI
 * thread stores them in LibraryController.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.LibraryRecord;

import java.util.List;

//
//Cuando se requiere obtener la Biblioteca
//
public class LoadLibraryTask extends AsyncTask<Object, Void, List<LibraryRecord>> {

	@Override
	protected List<LibraryRecord> doInBackground(Object... params) {
		return WSController.getController().loadLibrary();
	}

	@Override
	protected void onPostExecute(List<LibraryRecord> result) {
		super.onPostExecute(result);

		// A null result leaves the stored library untouched, while an empty list still replaces
		// it.
		if(result != null) {
			LibraryController.getController().setLibrary(result);
		}
	}

}
