/*
 * Runs one friendship action, chosen by an Integer code in the first argument, on the qube in the
 * second argument. It then reloads the library and stores it in the library controller, whatever
 * the outcome.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

public class FriendOperationsTask extends AsyncTask<Object, Void, Boolean> {
	
	/**
	 * These are the codes accepted as the first execute argument. Any other value skips the
	 * switch, and the task reports false.
	 */
	public static final int REQUEST_ACCEPT = 1;
	public static final int REQUEST_REJECT = 2;
	public static final int REQUEST_DELETE = 3;
	public static final int REQUEST_ADD = 4;

	@Override
	protected Boolean doInBackground(Object... params) {
		int option = (Integer)params[0];
		Qube qube = (Qube)params[1];
		Boolean result = false;
		switch (option) {
			case REQUEST_ACCEPT:
				result = WSController.getController().acceptFriendship(qube);
				break;
			case REQUEST_REJECT:
				result = WSController.getController().rejectFriendship(qube);
				break;
			case REQUEST_DELETE:
				result = WSController.getController().deleteFriendship(qube);
				break;
			case REQUEST_ADD:
				result = WSController.getController().requestFriendship(qube);
				break;
		}
		// This runs after every option, including failed actions and unknown codes, so the library
		// is refreshed even when nothing changed.
		LibraryController.getController().setLibrary(WSController.getController().loadLibrary());
		return result;
	}

}
