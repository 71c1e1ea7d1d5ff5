/*
 * Runs a Qube search through the web service controller in the background.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

import java.util.List;

//
//Cuando se requiere obtener los Qubes de una busqueda
//
public class SearchQubesTask extends AsyncTask<Object, Void, List<Qube>> {

	@Override
	protected List<Qube> doInBackground(Object... params) {
		// Arguments in order: the search term String, then two Booleans passed as the local and
		// library flags.
		String searchTerm = (String)params[0];
		Boolean local = (Boolean)params[1];
		Boolean library = (Boolean)params[2];
		
		// The trailing 0 is fixed, so callers cannot change it.
		List<Qube> list = WSController.getController().searchQubes(searchTerm, local, library, 0);
		
		return list;
	}

}
