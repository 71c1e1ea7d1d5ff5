package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.BusinessInfo;

//
//Cuando se requiere obtener la inforamcion de la tienda
//
public class GetBusinessInfoTask extends AsyncTask<Object, Void, BusinessInfo> {

	/**
	 * Runs on a worker thread; params are ignored and the result is passed to onPostExecute.
	 */
	@Override
	protected BusinessInfo doInBackground(Object... params) {
		BusinessInfo info = WSController.getController().getBusinessInfo();
		return info;
	}
}
