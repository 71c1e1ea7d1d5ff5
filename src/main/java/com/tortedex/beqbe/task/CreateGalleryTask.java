/*
 * Creates a gallery for the qube in the first argument, then adds the asset in the second argument
 * to it. The asset step runs only when a gallery came back, and the task returns that gallery, or
 * null when creation fails.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.model.Qube;

public class CreateGalleryTask extends AsyncTask<Object, Void, Gallery> {

	@Override
	protected Gallery doInBackground(Object... params) {
		Qube qube = (Qube) params[0];
		Asset asset = (Asset) params[1];
		Gallery g = WSController.getController().createGallery(qube);
		if (g != null)
			WSController.getController().addAssetToGallery(asset, g);
		return g;
	}

}
