/*
 * Callback contract for four ingredient actions: moving one up, moving one down, deleting it, or
 * editing it.
 */
package com.tortedex.beqbe.listeners;

import com.tortedex.beqbe.model.Ingredient;

public interface CreateQubeListener {
	void orderUpIngredient(Ingredient ingredient);
	void orderDownIngredient(Ingredient ingredient);
	void deleteIngredient(Ingredient ingredient);
	void editIngredient(Ingredient ingredient);
}
