/*
 * Renders each Category as a check box. Its label is the category's translation for the current
 * app language, and its checked state mirrors getSelected. A row is inflated from the given layout
 * only when no recycled view is offered, and both the label and the check state are set again on
 * every bind.
 */
package com.tortedex.beqbe.cell.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Category;

import java.util.List;

public class CategoryCellAdapter extends ArrayAdapter<Category> {
	
	private List<Category> items;
	private int layout;
	private Context context;

	public CategoryCellAdapter(Activity activity, int layout,
			List<Category> items) {
		super(activity.getBaseContext(), layout, items);
		this.context = activity.getBaseContext();
		this.items = items;
		this.layout = layout;
	}

	@Override
	public int getCount() {
	    // The count comes from the list passed to the superclass, so changes to that list show
	    // after notifyDataSetChanged.
	    return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService("layout_inflater");
	        v = vi.inflate(layout, null);
	    }
	
	    final Category category = items.get(position);
	    // A null item leaves the row exactly as it was inflated or recycled.
	    if(category != null) {
	        	
	    	CheckBox check = (CheckBox)v.findViewById(R.id.check);
	
	    	// The label is looked up in the category's translations using the language that
	    	// UserController reports for the application context.
	    	check.setText((CharSequence) category.getTranslations().get(UserController.getController().getLanguage(MyApplication.getAppContext())));
	    	
	        // Both branches set the state, so a recycled check box never keeps the tick from a
	        // previous row.
	        if(category.getSelected()){
	        	check.setChecked(true);
	        }
	        else {
	        	check.setChecked(false);
	        }
	    }
	    return v;
	}
}
