/*
 * Shows plain strings as a grouped block of cells. Each cell's background drawable is picked by
 * its position: simple_cell for a lone item, top_cell for the first, bottom_cell for the last and
 * middle_cell for the rest. The first cell gets 10 dp of padding above it and the last gets 10 dp
 * below, converted to pixels through Utils.dpToPx. A null string leaves the row as it was inflated
 * or recycled.
 */
package com.tortedex.beqbe.cell.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.util.Utils;

import java.util.List;

public class SimpleCellAdapter extends ArrayAdapter<String> {
	
	private Context context;
	private int layout;
	private List<String> items;
	
	public SimpleCellAdapter(Activity activity, int layout, List<String> data) {
        super(activity.getBaseContext(), layout, data);
		context = activity.getBaseContext();
		this.items = data;
		this.layout = layout;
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
		
		String title = items.get(position);
		
		if (title != null) {
			LinearLayout background = (LinearLayout) v.findViewById(R.id.cell_background);
	    	TextView titleLabel = (TextView)v.findViewById(R.id.simple_cell_title);
	    		    
	    	titleLabel.setText(title);
	    	
	    	// The single-item case is checked first because position 0 would also match the top
	    	// branch. A lone cell gets only the top padding.
	    	if (getCount() == 1) {
	    		background.setBackgroundResource(R.drawable.simple_cell);
	    		v.setPadding(0, Utils.dpToPx(MyApplication.getAppContext(), 10), 0, 0);
	    	} else if (position == 0) {
	    		v.setPadding(0, Utils.dpToPx(MyApplication.getAppContext(), 10), 0, 0);
	    		background.setBackgroundResource(R.drawable.top_cell);
	    	} else if (position == getCount()-1) {
	    		v.setPadding(0, 0, 0, Utils.dpToPx(MyApplication.getAppContext(), 10));
	    		background.setBackgroundResource(R.drawable.bottom_cell);
	    	} else {
	    		// Middle cells reset padding to zero, which clears the top or bottom padding a
	    		// recycled view may carry.
	    		v.setPadding(0, 0, 0, 0);
	    		background.setBackgroundResource(R.drawable.middle_cell);
	    	}
		}
		
		return v;
	}
}
