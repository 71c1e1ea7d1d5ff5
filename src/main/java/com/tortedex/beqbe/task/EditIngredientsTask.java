/*
 * Sends a qube together with a replacement ingredient list and returns the qube the service gives
 * back. Generics are erased, so the unchecked cast only checks that the second argument is a List;
 * a wrong element type surfaces later.
 */
package com.tortedex.beqbe.task;

import android.os.AsyncTask;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.Qube;

import java.util.List;

public class EditIngredientsTask extends AsyncTask<Object, Void, Qube> {

	@Override
	protected Qube doInBackground(Object... params) {
		Qube qube = (Qube) params[0];
		@SuppressWarnings("unchecked")
		List<Ingredient> ingredients = (List<Ingredient>) params[1];
		return WSController.getController().editIngredients(qube, ingredients);
	}
}
