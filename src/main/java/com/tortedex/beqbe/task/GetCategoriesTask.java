package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Category;

import java.util.List;

//
//Cuando se requiere obtener las categorias
//
public class GetCategoriesTask extends AsyncTask<Object, Void, List<Category>> {

	/**
	 * Ignores params; the list from the controller is passed unchanged to onPostExecute on the UI
	 * thread.
	 */
	@Override
	protected List<Category> doInBackground(Object... params) {
		//Obtiene las categorias dispobibles desde controlador de Web Service
		List<Category> categories = WSController.getController().getCategories();
		
		return categories;
	}	
}
