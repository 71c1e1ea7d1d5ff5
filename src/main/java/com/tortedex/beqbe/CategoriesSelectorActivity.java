/*
 * Lets the user tick categories in a checklist and returns the whole list, with each category's
 * selected flag, to the caller as the "categories" result. The list either arrives ready-made in
 * the launching intent or is fetched by GetCategoriesTask. In the fetched case, ids passed as
 * "categoryIds" are marked selected once the results arrive. Tapping a row flips its flag in
 * place, and the back key or the home button returns the list with RESULT_OK.
 */
package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.cell.adapters.CategoryCellAdapter;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.task.GetCategoriesTask;

import java.io.Serializable;
import java.util.List;

public class CategoriesSelectorActivity extends BaseActivity {
	
	private ListView listView;
	private List<Category> categories;
	private CategoryCellAdapter c_adapter;
	private List<Category> categoriesSelected;
	private String lang;
	private List<Long> categoryIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories_selector);
		listView = (ListView)findViewById(R.id.categories_list);
		lang = UserController.getController().getLanguage(this);
		// The ids are only kept here; they are applied in loadCategories and never to a list
		// passed in the intent.
		if ((getIntent().getExtras() != null) && (getIntent().getExtras().get("categoryIds") != null)) {
			categoryIds = (List<Long>) getIntent().getExtras().get("categoryIds");
        }
		if ((getIntent().getExtras() != null) && (getIntent().getExtras().get("categories") != null)) {
			categories = (List<Category>) getIntent().getExtras().get("categories");
			c_adapter = new CategoryCellAdapter(this, R.layout.cell_check, categories);
		    listView.setAdapter(c_adapter);
		}
		else {
			loadCategories();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag is changed on the shared Category object, so the adapter and the list
				// returned by close see the same state.
				Category c = categories.get(position);
				if (c.getSelected()) {
					c.setSelected(false);
				}
				else {
					c.setSelected(true);
				}
				c_adapter.notifyDataSetChanged();
			}
		});		 
	}
	
	public void loadCategories(){
		FNGProgress.show();
		new GetCategoriesTask(){
	        @Override
	        protected void onPostExecute(List<Category> result) {
        		if ( result != null ) {
        			categories = result;
        			// For each wanted id, the first category with that id is marked and the inner
        			// loop stops. Ids with no match are skipped.
        			if (categoryIds != null) {
	        			for (Long id : categoryIds) {
	        				for (Category c : categories) {
        						if (c.getId() == id) {
	        						c.setSelected(true);
	        						break;
	        					}
	        				}
	        			}
        				// Cleared so that a later reload does not mark the same ids again.
        				categoryIds = null;
	        		}

        			c_adapter = new CategoryCellAdapter(CategoriesSelectorActivity.this, R.layout.cell_check, categories);
					listView.setAdapter(c_adapter);	  
        			FNGProgress.dismiss();
        		}
        		else {
    				// On failure no adapter is set and the list stays empty; showErrorMessage also
    				// removes the progress frame.
    				FNGMessage.showErrorMessage(R.string.error_general);
        		}
	        }
	    }.execute();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	// The result is set and finish is called before the superclass handles the back key.
	    	close();    	
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				close();
			    return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void close() {
		Intent intent = new Intent();
    	intent.putExtra("categories", (Serializable) categories);
        setResult(RESULT_OK, intent);
		finish();
	}
}
