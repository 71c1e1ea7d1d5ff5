package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Message;

import java.util.List;

//
//Cuando se requiere obtener los mensajes
//
public class GetMessagesTask extends AsyncTask<Object, Void, List<Message>> {

	/**
	 * Runs on a worker thread; params are not read and the list is returned unchanged.
	 */
	@Override
	protected List<Message> doInBackground(Object... params) {
		// Obtiene los mensajes desde controlador de Web Service
		List<Message> messages = WSController.getController().getMessages();
		
		return messages;
	}

}
