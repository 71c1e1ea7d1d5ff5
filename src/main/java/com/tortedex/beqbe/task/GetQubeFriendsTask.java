/*
 * Loads, off the UI thread, the library records the controller returns as friends of a Qube.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.LibraryRecord;

import java.util.List;

//
//Cuando se requiere obtener los amigos de un Qube
//
public class GetQubeFriendsTask extends AsyncTask<Object, Void, List<LibraryRecord>>{

	@Override
	protected List<LibraryRecord> doInBackground(Object... params) {
		// The id is read from params[0] as a Long, and a null is forwarded to the controller
		// unchanged.
		Long recordId = (Long) params[0];
		List<LibraryRecord> friends = WSController.getController().getQubeFriends(recordId);
		return friends;
	}

}
