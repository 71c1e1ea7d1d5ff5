/*
 * Sends an email and password to the web service login on a worker thread and returns the
 * resulting User.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.User;

//
//Login
//
public class LoginTask extends AsyncTask<Object, Void, User> {

	@Override
	protected User doInBackground(Object... params) {
		// Arguments are two Strings in order, email then password.
		String email = (String) params[0];
		String password = (String) params[1];
		
		User user = WSController.getController().login(email, password);
		
		return user;
	}

}
