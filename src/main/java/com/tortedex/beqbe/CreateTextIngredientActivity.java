/*
 * Form that adds or edits one text ingredient of the qube passed in the "qube" extra. With an
 * "ingredient" extra it edits that ingredient; otherwise it creates a new one at "position". Both
 * paths send a one-element list through EditIngredientsTask. On success the updated qube goes back
 * to the caller as the "qube" extra with RESULT_OK.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.EditIngredientsTask;

import java.util.ArrayList;
import java.util.List;

public class CreateTextIngredientActivity extends BaseActivity {

	private Qube qube;
	private Ingredient ingredientToEdit;
	
	private TextView text;
	private TextView title;

    InputMethodManager imm;
	
	/**
	 * Slot for a new ingredient; it stays 0 when the caller passes no "position".
	 */
	private int position = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_create_text_ingredient);
	    
	    title = (TextView) findViewById(R.id.ingredient_title);
	    text = (TextView) findViewById(R.id.ingredient_text);

		if(getIntent().getExtras() != null && getIntent().getExtras().get("qube") != null){
	        qube = (Qube) getIntent().getExtras().get("qube");
		}
		// When editing, the position extra is still read but not used, because editIngredient
		// keeps the ingredient's own position.
		if(getIntent().getExtras() != null && getIntent().getExtras().get("ingredient") != null){
	        ingredientToEdit = (Ingredient) getIntent().getExtras().get("ingredient");
	        loadIngredient();
		}
		
		if(getIntent().getExtras() != null && getIntent().getExtras().get("position") != null){
			position = getIntent().getExtras().getInt("position");
		}
	}
	
	@Override
	protected void onStart() {
	     super.onStart();
	     
	     StatsHelper.onStart(this, "Qube Crear Ingrediente Texto");
	}
	
	@Override
	  protected void onStop() {
	    super.onStop();
	    StatsHelper.onStop(this);
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  StatsHelper.onResume(this);
	}
	
	@Override
	protected void onPause() {
	  StatsHelper.onPause(this);
	  super.onPause();
	}
	
	public void loadIngredient(){
		title.setText(ingredientToEdit.getTitle());
	    text.setText(ingredientToEdit.getText());
	}
	
	/**
	 * Saves when at least one of title or text is non-empty; if both are empty, nothing happens
	 * and no message is shown.
	 */
	public void saveClick(View view){
		if (!text.getText().toString().equals("") || !title.getText().toString().equals("")){
			if (ingredientToEdit == null){
				saveIngredient();
			}
			else{
				editIngredient();
			}
		}
	}
	
	/**
	 * New TEXT ingredient with gap 1; an empty field stays unset rather than being sent as an
	 * empty string.
	 */
	public void saveIngredient(){
    	Ingredient ingredient = new Ingredient();
		ingredient.setGap(1);
		ingredient.setPosition(position);
		ingredient.setKind(Ingredient.TEXT);
		
		if (!text.getText().toString().equals("")){
			ingredient.setText(text.getText().toString());
		}
		
		if (!title.getText().toString().equals("")){
			ingredient.setTitle(title.getText().toString());
		}
		
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		ingredients.add(ingredient);
		
	    FNGProgress.show();
		new EditIngredientsTask() {
			@Override
	        protected void onPostExecute(final Qube qube) {
				processResponse(qube);
			}
		}.execute(qube, ingredients);
	}
	
	/**
	 * Overwrites both fields even when they are empty, so this path can clear a field.
	 */
	public void editIngredient(){
		ingredientToEdit.setText(text.getText().toString());
		ingredientToEdit.setTitle(title.getText().toString());
		
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		ingredients.add(ingredientToEdit);
		
	    FNGProgress.show();
		new EditIngredientsTask() {
			@Override
	        protected void onPostExecute(final Qube qube) {
				processResponse(qube);
			}
		}.execute(qube, ingredients);
	}
	
	/**
	 * On success it returns the qube and finishes; on failure it shows an error and stays open, so
	 * the user can retry.
	 */
	public void processResponse(Qube qube){
	    if (qube != null){
	    	Intent intent = new Intent();
	    	intent.putExtra("qube", qube);
	    	setResult(RESULT_OK, intent);
	    	
	    	finish();
			FNGMessage.showSuccessMessage(R.string.saved);
		}
		else{
			FNGMessage.showErrorMessage(R.string.error_general);
		}
	}
}
