/*
 * Fills navigation drawer rows from Category items. A category with id 0 shows the see_all string.
 * Any other category shows its translation for the language UserController reports for the app
 * context. The row at positionActive gets the base color background and every other row gets dark
 * gray.
 */
package com.tortedex.beqbe.cell.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Category;

import java.util.List;

public class NavDrawerListAdapter extends ArrayAdapter<Category> {
	
	private Context context;
	private int layout;
	private List<Category> items;
	/**
	 * Index of the highlighted row, starting at the first row.
	 */
	int positionActive = 0;
	
	public NavDrawerListAdapter(Activity activity, int layout, List<Category> data) {
        super(activity.getBaseContext(), layout, data);
		context = activity.getBaseContext();
		this.items = data;
		this.layout = layout;
    }
	
	/**
	 * Only stores the index. The new highlight appears when rows are next bound, for example after
	 * notifyDataSetChanged.
	 */
	public void setPositionActive(int position) {
		positionActive = position;
	}

    @Override
	public int getCount() {
		return items.size();	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi;
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layout, null);
		}
		
		Category category = items.get(position);
		if (category != null) {
	    	TextView title = (TextView)v.findViewById(R.id.menu_title);
	    	if (category.getId() != 0){
	    		// Looks up the translation keyed by the current language and casts the result to
	    		// CharSequence for the label.
	    		title.setText((CharSequence) category.getTranslations().get(UserController.getController().getLanguage(MyApplication.getAppContext())));
	    	}else{
	    		title.setText(context.getString(R.string.see_all));
	    	}
	    	// Both branches set a background, so a recycled row loses any earlier highlight.
	    	if (position == positionActive){
	    		v.setBackgroundResource(R.color.base_color);
	    	}else{
	    		v.setBackgroundResource(R.color.dark_gray);
	    	}
	    	
		}
		return v;
	}
}
