/*
 * Reports a banner impression to the web service on a worker thread.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Banner;

//
//Cuando se requiere enviar una impresion de banner
//
public class SendBannerPrintTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		Banner banner = (Banner) params[0];

		Boolean done = true;

		// Any exception is caught and turned into false; otherwise the task returns true.
		try {
			WSController.getController().sendBannerPrint(banner);
		} catch (Exception e) {
			done = false;
		}

		return done;
	}
}
