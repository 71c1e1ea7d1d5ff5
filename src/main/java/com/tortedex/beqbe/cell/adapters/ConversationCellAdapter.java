/*
 * Renders one row per Conversation. The title lists the participants other than the current
 * profile qube, and the row shows the last comment's text and date with a thumbnail. That
 * thumbnail belongs to another participant when the current profile wrote the last comment, and to
 * the last commenter otherwise. The row background is selected when the conversation counts as
 * unread. If no profile qube is loaded, binding asks BottomBarController to open home instead and
 * leaves the row unfilled.
 */
package com.tortedex.beqbe.cell.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controller.BottomBarController;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConversationCellAdapter extends ArrayAdapter<Conversation> {

	private List<Conversation> items;
	private int layout;
	private Context context;

	public ConversationCellAdapter(Activity activity, int layout, List<Conversation> items){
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
	
	    final Conversation conversation = items.get(position);
	    if(conversation != null) {
	       
	    	ImageView image = (ImageView)v.findViewById(R.id.comment_image);
	    	TextView title = (TextView)v.findViewById(R.id.comment_title);
	    	TextView date = (TextView)v.findViewById(R.id.comment_date);
	    	TextView text = (TextView)v.findViewById(R.id.comment_text);
	    	LinearLayout background = (LinearLayout)v.findViewById(R.id.comment_wrapper);

	    	if(LibraryController.getController().getProfileQube() != null){
	    		String titleString = "";
	    		String imageUrl = "";
	    		
	    		Boolean qubeAddedToName = false;
	    		Boolean setImageUrl = false;
	    		
	    		// setImageUrl is true only when the current profile wrote the last comment.
	    		if(conversation.getLast_comment().getProfile().getId().equals(LibraryController.getController().getProfileQube().getId())){
	    			setImageUrl = true;
	    		}
	    		
	    		//First I set the name of the conversations to be appeared
	    		for(int i = 0; i < conversation.getParticipants().size(); i++){
	    			Qube q = conversation.getParticipants().get(i);
	    			if(!q.getId().equals(LibraryController.getController().getProfileQube().getId())){
		    			// A comma is added only after a name is already in, so skipping the
		    			// current profile at index 0 never leaves a leading comma; [me, A, B]
		    			// gives "A, B".
		    			if(i != 0 && conversation.getParticipants().size() != 2) {
		    				if(qubeAddedToName){
		    					titleString += ", ";
		    				}
		    			}
	    				
	    				titleString += q.getName();
	    				
	    				// I add a comma after qube name if there are more Qubes to add
	    				qubeAddedToName = true;
	    				
	    				//If it's one of his conversations, I show the thumbnail that is not his.
	    				if(setImageUrl && imageUrl.equals("")){
	    					imageUrl = q.getThumbnail().getThumbUrl();
	    				}
	    			}
	    		}
	    		
	    		title.setText(titleString);
	    		text.setText(conversation.getLast_comment().getText());
	    		
	    		
	    		// If it's not his conversation, I have to show the thumbnail of the user of the last comment
    			if(!setImageUrl || imageUrl.equals("")){
    				imageUrl = conversation.getLast_comment().getProfile().getThumbnail().getThumbUrl();
    			}
    			
	    		ImageLoader.loadImage(imageUrl, image, 60, 60);
	    		
	    		if(conversation.getLast_comment().getCreated_at() != null){
	    			date.setText(new SimpleDateFormat("dd MMM yyyy").format(conversation.getLast_comment().getCreated_at()));
	    			date.setVisibility(View.VISIBLE);
	    		}
	    		else {
	    			date.setVisibility(View.GONE);
	    		}
	    		
	    		// The row counts as read only when both timestamps are set and updated_at is not
	    		// after last_access; a missing timestamp selects the background as unread.
	    		if(conversation.getLast_access() != null && conversation.getUpdated_at() != null && conversation.getUpdated_at().compareTo(conversation.getLast_access()) <= 0){
	    			background.setSelected(false);
	    		}
	    		else {
	    			background.setSelected(true);
	    		}
	    	}
	    	else {
	    		BottomBarController.getController().openHome();
	    	}
	    }
	    return v;
	}
}
