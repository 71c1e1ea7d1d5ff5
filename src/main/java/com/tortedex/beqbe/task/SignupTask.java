/*
 * Registers a new user, then logs in, opens a session and loads the library, all in one background
 * run. It returns true only if both signup and login yield a User.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.SignupRequest;
import com.tortedex.beqbe.model.User;

//
//Cuando un usuario requiere registrarse en el sistema
//
public class SignupTask extends AsyncTask<Object, Void, Boolean>{

	@Override
	protected Boolean doInBackground(Object... params) {
		SignupRequest signupRequest = (SignupRequest) params[0];
		
		User user = WSController.getController().signUp(signupRequest);
		
		Boolean result = false;
		
		if(user != null) {
			// Logs in with the email and password on the User that signup returned, so that User
			// must carry the password.
			user = WSController.getController().login(user.getEmail(), user.getPassword());
			
			if(user != null) {
				// The session is opened and the library fully loaded on the worker thread before
				// true is returned.
				UserController.getController().openSession(user);
	    		
	    		LibraryController.getController().loadLibrarySynchronous();
	    		
	    		result = true;
			}
		}
		
		return result;
	}

}
