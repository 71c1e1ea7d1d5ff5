/*
 * Takes a search term from a text field, runs SearchQubesTask in the background with two check box
 * flags, and opens GenericQubeListActivity with the results. A search starts either from the
 * keyboard's search action or from searchClick, and both go through searchText. The lifecycle
 * callbacks report start, stop, resume and pause to StatsHelper, with the screen name passed on
 * start.
 */
package com.tortedex.beqbe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.SearchQubesTask;

import java.io.Serializable;
import java.util.List;

public class SearchActivity extends BaseActivity {

	EditText searchView;
	CheckBox searchQubesCheck;
	CheckBox searchProfilesCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

		searchView = (EditText)findViewById(R.id.searchText);
		searchQubesCheck = (CheckBox)findViewById(R.id.searchQubesCheck);
		searchProfilesCheck = (CheckBox)findViewById(R.id.searchProfilesCheck);
		
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {           
				// Only the search action is consumed; returning false leaves every other editor
				// action to its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchText(searchView.getText().toString());
					return true;
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Busqueda");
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
	
	public void searchClick(View v){
		searchText(searchView.getText().toString());
	}
	
	public void searchText(final String text){
		// An empty query does nothing at all: the keyboard stays, and no progress, task or stats
		// event happens.
		if(!text.equals("")){
			// Hide the soft keyboard
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				
			// The progress indicator stays up until onPostExecute dismisses it after starting the
			// results screen.
			FNGProgress.show();
			
			new SearchQubesTask() {
				@Override
				protected void onPostExecute(List<Qube> result) {
					Intent intent = new Intent(SearchActivity.this, GenericQubeListActivity.class);
					Bundle b = new Bundle();    
					// The title is the results_of format string with the query filled in, so a
					// search for "lamp" puts "lamp" into its placeholder.
					b.putString("title", String.format(getString(R.string.results_of), text));
					b.putString("qubeTypes", "");
					// The result list goes in as Serializable, under the same "title", "qubeTypes"
					// and "qubes" keys that QubeSelectorActivity reads, with an empty qubeTypes.
					b.putSerializable("qubes",(Serializable) result);
					intent.putExtras(b);
					startActivity(intent);
	        		FNGProgress.dismiss();
				}
			}.execute(text, searchQubesCheck.isChecked(), searchProfilesCheck.isChecked());

			// The event is sent as soon as the task starts, before any results arrive.
			StatsHelper.sendEvent("user_interaction", "buscar", "buscar qubes", null);
		}
	}
    
}
