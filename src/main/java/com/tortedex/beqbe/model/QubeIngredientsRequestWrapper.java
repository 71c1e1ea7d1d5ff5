/*
 * Request body that nests an ingredient list as ingredients_attributes inside a qube object, so
 * its serialized form is a qube entry holding that list. The inner object is created with the
 * wrapper, and the constructor fills it.
 */
package com.tortedex.beqbe.model;

import java.util.List;

public class QubeIngredientsRequestWrapper {
	
	private QubeIngredients qube = new QubeIngredients();
	
	/**
	 * This is an inner, non-static class, so each instance belongs to an enclosing wrapper.
	 */
	public class QubeIngredients {
		private List<Ingredient> ingredients_attributes;

		public List<Ingredient> getIngredients_attributes() {
			return ingredients_attributes;
		}

		public void setIngredients_attributes(List<Ingredient> ingredients_attributes) {
			this.ingredients_attributes = ingredients_attributes;
		}
	}
	
	/**
	 * The given list reference is stored in the pre-built inner object as is, and a null list
	 * passes straight through.
	 */
	public QubeIngredientsRequestWrapper (List<Ingredient> ingredients) { 
		qube.setIngredients_attributes(ingredients);
	}

	public QubeIngredients getQube() {
		return qube;
	}

	public void setQube(QubeIngredients qube) {
		this.qube = qube;
	}
}
