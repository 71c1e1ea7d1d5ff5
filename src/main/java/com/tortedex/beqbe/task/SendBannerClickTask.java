/*
 * Reports a click on a banner, together with the place string, to the web service in the
 * background.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Banner;

//
//Cuando se requiere enviar un click a un banner
//
public class SendBannerClickTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		Banner banner = (Banner) params[0];
		String place = (String) params[1];

		Boolean done = true;

		// The result is true unless the call throws, so true means only that no exception was
		// raised.
		try {
			WSController.getController().sendBannerClick(banner, place);
		} catch (Exception e) {
			done = false;
		}

		return done;
	}

}
