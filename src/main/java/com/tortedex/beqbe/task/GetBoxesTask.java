/*
 * Fetches the list of boxes from the web service on a background thread. Any execute arguments are
 * ignored.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Box;

import java.util.List;

public class GetBoxesTask extends AsyncTask<Object, Void, List<Box>> {

	@Override
	protected List<Box> doInBackground(Object... params) {
		return WSController.getController().getBoxes();
	}

}
