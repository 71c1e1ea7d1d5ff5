/*
 * Fetches the first page of Qubes in the background, ignoring any execute arguments.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

import java.util.List;

public class GetQubesTask extends AsyncTask<Object, Void, List<Qube>> {

	@Override
	protected List<Qube> doInBackground(Object... params) {
		// Page 0 is always requested, with no login or category check.
		return WSController.getController().getQubesAtPage(0);
	}

}
