/*
 * Creates the Asset passed as the first execute argument through the web service on a background
 * thread and returns the asset the controller gives back.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Asset;

public class CreateAssetTask extends AsyncTask<Object, Void, Asset> {

	@Override
	protected Asset doInBackground(Object... params) {
		Asset asset = (Asset) params[0];
		return WSController.getController().createAsset(asset);
	}
	
}
