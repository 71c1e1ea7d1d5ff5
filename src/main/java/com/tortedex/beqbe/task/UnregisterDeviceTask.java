/*
 * Unregisters a Device with the web service in the background and returns the controller's Boolean
 * result.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Device;

//
//Cuando se requiere dar de baja un dispositivo
//
public class UnregisterDeviceTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		// The sole argument must be a Device.
		Device d = (Device) params[0];
		return WSController.getController().unregisterDevice(d);
	}
	
}
