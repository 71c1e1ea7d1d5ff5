/*
 * Registers a Device with the web service off the UI thread and returns the controller's Boolean
 * result.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Device;

//
//Cuando se requiere registrar un dispositivo
//
public class RegisterDeviceTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		// The sole argument must be a Device.
		Device d = (Device) params[0];
		return WSController.getController().registerDevice(d);
	}
	
}
