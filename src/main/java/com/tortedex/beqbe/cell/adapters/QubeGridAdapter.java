/*
 * Fills the cells of a two-column grid of Qube items. Each cell shows the qube's name and
 * thumbnail, an icon for the profile or catalog type, and an updated badge. The cell also gets
 * padding that widens the grid's outer edges, plus add and send buttons. The add button depends on
 * LibraryController: a saved qube gets the organize look and opens the add-to-box popup, and any
 * other qube gets the save look and is saved to the library. Both add actions pass adapterReloader
 * to the controller. Send goes to QubeController.
 */
package com.tortedex.beqbe.cell.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.util.ImageLoader;

import java.util.List;

public class QubeGridAdapter extends ArrayAdapter<Qube> {
	
	private Context context;
	private int layout;
	private List<Qube> items;
	/**
	 * Handed to LibraryController by the add actions. The adapter never invokes it itself.
	 */
	private QubeAdapterReloaderListener adapterReloader;
	
	public QubeGridAdapter(Activity activity, int layout, List<Qube> data, QubeAdapterReloaderListener adapterReloader) {
        super(activity.getBaseContext(), layout, data);
		context = activity.getBaseContext();
		this.items = data;
		this.layout = layout;
        this.adapterReloader = adapterReloader;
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
		
		final Qube qube = items.get(position);
		
		if (qube != null) {
		    ImageView image = (ImageView) v.findViewById(R.id.image);
		    TextView name = (TextView)v.findViewById(R.id.qube_name);
		    ImageView icon = (ImageView)v.findViewById(R.id.qube_type_icon);
            ImageView updated_icon = (ImageView)v.findViewById(R.id.qube_updated_icon);
		    Button addButton = (Button) v.findViewById(R.id.addButton);
		    Button sendButton = (Button) v.findViewById(R.id.sendButton);
		    
		    name.setText(qube.getName());
			
		    // The thumbnail is requested at 100 by 100 only when the qube has one.
		    if (qube.getThumbnail() != null)
		    	ImageLoader.loadImage(qube.getThumbnail().getThumbUrl(), image, 100, 100);
	    	
	    	// The type is null-checked before comparing. A missing type or any other type hides
	    	// the icon.
	    	if (qube.getType() != null && qube.getType().equals(Qube.PROFILE)) {
                icon.setImageResource(R.drawable.qube_profile_icon);
                icon.setVisibility(View.VISIBLE);
            } else if (qube.getType() != null && qube.getType().equals(Qube.CATALOG)) {
                icon.setImageResource(R.drawable.qube_catalogue_icon);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            // The badge is hidden first. It is shown only for a logged-in user whose library
            // record has both timestamps, with content modified strictly after the last access.
            updated_icon.setVisibility(View.GONE);
            if (UserController.getController().isUserLogued()) {
                LibraryRecord record = LibraryController.getController().getLibraryRecordWithId(qube.getId());
                if (record != null && record.getContent_modified_at() != null && record.getLast_access() != null) {
                    if (record.getContent_modified_at().compareTo(record.getLast_access()) > 0) {
                        updated_icon.setVisibility(View.VISIBLE);
                    }
                }
            }
		    
		    int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;

            // The dimension is cast to int before it is doubled. A 7.5 px spacing becomes 7, then
            // 14.
            int padding = (int) context.getResources().getDimension(R.dimen.gridView_vertical_spacing)*2;

            // Positions 0 and 1 form the top row of two columns.
            if (position == 0 || position == 1) {
                top = padding;
            }

            // Even positions sit in the left column and get left padding. Odd positions sit in the
            // right column and get right padding.
            if (position%2 == 0){
                left = padding;
            } else {
                right = padding;
            }

            // Compares this cell's row with the last item's row. With 5 items, (5-1)/2 is 2, so
            // only position 4 gets bottom padding. With 6 items, positions 4 and 5 both do.
            if (position / 2 == (items.size() - 1) / 2) {
                bottom = padding;
            }

			// All four sides are set on each bind, so a recycled cell drops padding from its
			// earlier position.
			v.setPadding(left, top, right, bottom);

		    // The background and listener are reassigned on every bind. A recycled button
		    // therefore always acts on this cell's qube.
		    if (LibraryController.getController().isQubeSaved(qube)) {
		    	addButton.setBackgroundResource(R.drawable.organize_qube);
		    	addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addQubeToBox(qube);
					}
				});
		    } else {
		    	addButton.setBackgroundResource(R.drawable.save_qube);
		    	addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addQubeToLibrary(qube);						
					}
				});
		    }
		    
		    sendButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendQube(qube);
				}
			});
		}
		
		return v;
	}
	
	public void addQubeToLibrary(Qube qube) {
		// Saves the qube through LibraryController and passes the reload listener along.
		LibraryController.getController().saveQube(qube, adapterReloader);
	}
	
	public void addQubeToBox(Qube qube) {
		// Opens the controller's add-to-box popup for an already saved qube.
		LibraryController.getController().showAddQubeToBoxPopup(qube, adapterReloader);
	}
	
	public void sendQube(Qube qube) {
		QubeController.getController().sendQube(qube);
	}
}
