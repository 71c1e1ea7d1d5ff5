/*
 * Saves the edits to the user account, and only when that succeeds also saves the matching profile
 * qube and reloads the library. The reloaded library is stored only when the service returned one,
 * so a failed reload keeps the cached library. The returned flag reflects the user update alone.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.User;

import java.util.List;

public class EditUserTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		User user = (User) params[0];
		Qube userQube = (Qube) params[1];
		Boolean updated = false;
		updated = WSController.getController().editUser(user);
		if (updated) {
			WSController.getController().editQube(userQube);
			List<LibraryRecord> library = WSController.getController().loadLibrary();
			if (library != null)
				LibraryController.getController().setLibrary(library);
		}
		return updated;
	}

}
