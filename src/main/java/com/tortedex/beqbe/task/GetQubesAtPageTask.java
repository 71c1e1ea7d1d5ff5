/*
 * Loads one page of Qubes in the background, picking the web service call by login state.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

import java.util.List;

//
//Cuando se requiere obtener los Qubes de una pagina
//
public class GetQubesAtPageTask extends AsyncTask<Object, Void, List<Qube>> {

	@Override
	protected List<Qube> doInBackground(Object... params) {
		
		Integer page = (Integer) params[0];
		// A null category id fails on unboxing into the primitive long, even on the logged-out
		// path where it goes unused.
		long categoryId = (Long) params[1];
		
		List<Qube> qubes = null;
		
		// Only the logged-in call receives the category id; otherwise just the page number is
		// sent.
		if(UserController.getController().isUserLogued()) {
			qubes = WSController.getController().getQubesAtPageLogued(page, categoryId);
		}
		else {
			qubes = WSController.getController().getQubesAtPage(page);
		}
		return qubes;
	}

}
