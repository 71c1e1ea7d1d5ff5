/*
 * Renders the messages of a conversation. Each shows the author's name, an optional date and text,
 * the author's thumbnail and an optional card for an attached qube. The card shows the qube's
 * thumbnail and name plus an icon for profile or catalog qubes, and tapping its image opens that
 * qube's detail. Tapping the message header opens the author's profile through QubeController. The
 * updated icon and the add and send buttons in the row layout are hidden on every bind.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConversationCommentCellAdapter extends ArrayAdapter<Comment> {
	
	private List<Comment> items;
	private int layout;
	private Context context;

	public ConversationCommentCellAdapter(Activity activity, int layout,
			List<Comment> items) {
		super(activity.getBaseContext(), layout, items);
		this.context = activity.getBaseContext();
		this.items = items;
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
			LayoutInflater vi = (LayoutInflater) context.getSystemService("layout_inflater");
	        v = vi.inflate(layout, null);
	    }
	
	    final Comment comment = items.get(position);
	    // A null entry leaves the row as it was inflated or recycled, with no fields reset.
	    if(comment != null) {
		    final ImageView image = (ImageView)v.findViewById(R.id.message_image);
		    TextView title = (TextView)v.findViewById(R.id.message_title);
		    TextView date = (TextView)v.findViewById(R.id.message_date);
		    TextView text = (TextView)v.findViewById(R.id.message_text);
		    LinearLayout messageHeaderWrapper = (LinearLayout)v.findViewById(R.id.message_header_wrapper);
		    
	        // These controls are hidden without condition on each bind, so no message row ever
	        // shows them.
	        ImageView updated_icon = (ImageView)v.findViewById(R.id.qube_updated_icon);
        	updated_icon.setVisibility(View.GONE);
        	
	        Button addButton =  (Button)v.findViewById(R.id.addButton);
	        Button sendButton =  (Button)v.findViewById(R.id.sendButton);
        	addButton.setVisibility(View.GONE);
        	sendButton.setVisibility(View.GONE);
        	
		    LinearLayout attachedQubeWrapper = (LinearLayout)v.findViewById(R.id.attached_qube_wrapper);
		    ImageView qubeImage  = (ImageView)v.findViewById(R.id.image);
	        TextView qubeTitle  = (TextView)v.findViewById(R.id.qube_name);
		    ImageView qubeTypeIcon = (ImageView)v.findViewById(R.id.qube_type_icon);

	    	title.setText(comment.getProfile().getName());
	    	
	    	if(comment.getCreated_at() != null){
	    		date.setText(new SimpleDateFormat("dd MMM yyyy").format(comment.getCreated_at()));
	    		date.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		date.setVisibility(View.GONE);
	    	}
	    	
	    	// A null text hides the text view, so a message that only attaches a qube shows no
	    	// empty line; an empty string is still shown.
	    	if(comment.getText() != null){
	    		text.setText(comment.getText());
	    		text.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		text.setVisibility(View.GONE);
	    	}
	    	
	        // The author's thumbnail is loaded at 60 by 60, and the attached qube's at 100 by 100.
	        ImageLoader.loadImage(comment.getProfile().getThumbnail().getThumbUrl(), image, 60, 60);
	        
	        // The card's visibility is set in both branches because a recycled row may still show
	        // a previous message's attachment.
	        if(comment.getQube() != null){
		        attachedQubeWrapper.setVisibility(View.VISIBLE);

		        final Qube qube = comment.getQube();
		        ImageLoader.loadImage(qube.getThumbnail().getThumbUrl(), qubeImage, 100, 100);
		        qubeTitle.setText(qube.getName());
		        
		        // The type is compared with a null check first; a missing type, or any type other
		        // than profile or catalog, hides the icon so that a recycled row's icon does not
		        // remain.
		        if(qube.getType() != null && qube.getType().equals(Qube.PROFILE)){
		        	qubeTypeIcon.setImageResource(R.drawable.qube_profile_icon);
		        	qubeTypeIcon.setVisibility(View.VISIBLE);
		        }
		        else if(qube.getType() != null && qube.getType().equals(Qube.CATALOG)){
		        	qubeTypeIcon.setImageResource(R.drawable.qube_catalogue_icon);
		        	qubeTypeIcon.setVisibility(View.VISIBLE);
		        }
		        else {
		        	qubeTypeIcon.setVisibility(View.GONE);
		        }
		        
				// Only the image is clickable, not the whole card, and the final qube makes the
				// listener open this row's qube.
				qubeImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QubeController.getController().openQubeDetail(qube);
					}
				});
	        }
	        else {
	        	attachedQubeWrapper.setVisibility(View.GONE);
	        }
	       
			
			// The listener is attached again on each bind, so a recycled header opens the current
			// comment's profile rather than an earlier one's.
			messageHeaderWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					QubeController.getController().openQubeDetail(comment.getProfile());
				}
			});
	    }
	    return v;
	}

	
}
