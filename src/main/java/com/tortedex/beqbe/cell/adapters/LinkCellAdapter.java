/*
 * Shows each Link as a row with its URL and a remove button. Pressing remove shows a progress
 * indicator and runs a DeleteLinkTask on that link. When the task reports success, the item is
 * removed from the list held in items and the adapter is told to redraw. The indicator is
 * dismissed in either case. items is the same list object the caller passed in, so a removal also
 * changes the caller's list.
 */
package com.tortedex.beqbe.cell.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Link;
import com.tortedex.beqbe.task.DeleteLinkTask;

import java.util.List;

public class LinkCellAdapter extends ArrayAdapter<Link> {
	
	private Context context;
	private int layout;
	private List<Link> items;
	
	public LinkCellAdapter(Activity activity, int layout, List<Link> data) {
        super(activity.getBaseContext(), layout, data);
		context = activity.getBaseContext();
		this.items = data;
		this.layout = layout;
    }

    @Override
	public int getCount() {
		// The count comes from the stored list, so it drops as soon as a row is removed through
		// items.
		return items.size();	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// Recycled row views are reused, and a new row is inflated only when no view is offered.
		if (v == null) {
			LayoutInflater vi;
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layout, null);
		}
		
		final Link link = items.get(position);
		if (link != null) {
	    	TextView title = (TextView)v.findViewById(R.id.link_title);
	    	Button removeButton = (Button)v.findViewById(R.id.remove_button);
	    		    
	    	title.setText(link.getUrl());
	    	removeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the item at the position captured when this row was bound. After a
					// removal, notifyDataSetChanged rebinds the rows with fresh positions.
					final Link link = items.get(position);
					
					FNGProgress.show();

					new DeleteLinkTask() {
						@Override
						protected void onPostExecute(Boolean result) {
							// Only a true result removes the row, and the progress indicator is
							// dismissed after either outcome.
							if (result) {
								items.remove(position);
								notifyDataSetChanged();
							}
							FNGProgress.dismiss();
						}
					}.execute(link);
				}
			});
		}
		
		return v;
	}
}
