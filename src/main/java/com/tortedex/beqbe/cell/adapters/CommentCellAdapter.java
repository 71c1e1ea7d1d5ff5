/*
 * Renders comment rows for a list in which a null entry stands for a "load more" row rather than a
 * comment. Each real comment shows its author's name, a formatted date, the text and the author's
 * thumbnail. An attached qube, if present, is shown and opens its detail when tapped, and a delete
 * button appears only to the logged-in author. showHeader and removeHeader add and remove the null
 * entry at index 0 of the list and track it in headerShowing; the caller has to refresh the
 * adapter afterwards. A delete tap goes to the current activity only when that activity is a
 * QubeCommentsActivity.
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

import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.QubeCommentsActivity;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentCellAdapter extends ArrayAdapter<Comment> {

	private List<Comment> items;
	private int layout;
	private Context context;


	/**
	 * Tracks whether a null placeholder sits at index 0; only showHeader and removeHeader change
	 * it.
	 */
	private Boolean headerShowing = false;
	public CommentCellAdapter(Activity activity, int layout, List<Comment> items){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService("layout_inflater");
	        v = vi.inflate(layout, null);
	    }

	    final Comment comment = items.get(position);
	    
	    // Every row layout holds both the comment body and the load-more button, and each branch
	    // sets both visibilities so a recycled row switches cleanly between the two kinds.
	    LinearLayout commentWrapper = (LinearLayout) v.findViewById(R.id.comment_wrapper);
	    Button loadMoreButton = (Button) v.findViewById(R.id.load_more_button);
	    
	    if(comment != null) {
	        
	    	commentWrapper.setVisibility(View.VISIBLE);
	    	loadMoreButton.setVisibility(View.GONE);
	    	
    		ImageView image = (ImageView)v.findViewById(R.id.comment_image);
        	TextView title = (TextView)v.findViewById(R.id.comment_title);
        	TextView date = (TextView)v.findViewById(R.id.comment_date);
        	TextView text = (TextView)v.findViewById(R.id.comment_text);
	    	
	    	title.setText(comment.getProfile().getName());
	    	
	    	if(comment.getCreated_at() != null){
	    		// A new formatter is built on each bind, and month names follow the default
	    		// locale.
	    		date.setText(new SimpleDateFormat("dd MMM yyyy").format(comment.getCreated_at()));
	    		date.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		date.setVisibility(View.GONE);
	    	}
	    	
	    	text.setText(comment.getText());
	    	
	        // The author's thumbnail is requested at 60 by 60, and the attached qube's thumbnail
	        // below at 30 by 30.
	        ImageLoader.loadImage(comment.getProfile().getThumbnail().getThumbUrl(), image, 60, 60);
	       
	        final Qube attachedQube = comment.getQube();
        	LinearLayout attachedQubeWrapper = (LinearLayout)v.findViewById(R.id.comment_attached_qube_wrapper);
	        // The wrapper's visibility is set in both branches because a recycled row may still
	        // carry another comment's attachment.
	        if(attachedQube != null){
	        	
	        	ImageView qubeImage = (ImageView)v.findViewById(R.id.attached_qube_image);
	        	TextView qubeTitle = (TextView)v.findViewById(R.id.attached_qube_name);
	        	TextView qubeDescription = (TextView)v.findViewById(R.id.attached_qube_description);
	        	
	        	attachedQubeWrapper.setVisibility(View.VISIBLE);
		        
		        ImageLoader.loadImage(attachedQube.getThumbnail().getThumbUrl(), qubeImage, 30, 30);
		        qubeTitle.setText(attachedQube.getName());
		        qubeDescription.setText(attachedQube.getDescription());		        
	        	
		        attachedQubeWrapper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QubeController.getController().openQubeDetail(attachedQube);
					}
				});
	        }
	        else {
	        	attachedQubeWrapper.setVisibility(View.GONE);
	        }
	        
	        Button deleteButton = (Button)v.findViewById(R.id.delete_comment);
	        // The null check on getProfileQube runs before getId is called on it. The button shows
	        // only when a user is logged in and the comment's profile id equals the profile qube's
	        // id.
	        if(UserController.getController().isUserLogued() && LibraryController.getController().getProfileQube() != null &&
	        		comment.getProfile().getId().equals(LibraryController.getController().getProfileQube().getId())){
	        	deleteButton.setVisibility(View.VISIBLE);

		        deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter holds only a base context, so it reaches the activity
						// through MyApplication's current activity; a tap while any other kind of
						// activity is current does nothing.
						Activity currentActivity = MyApplication.getInstance().getCurrentActivity();
						if(currentActivity instanceof QubeCommentsActivity){
							QubeCommentsActivity activity = (QubeCommentsActivity)currentActivity;
							activity.deleteComment(comment);
						}
					}
				});	        	
	        	
	        }
	        else {
	        	deleteButton.setVisibility(View.GONE);
	        }
	        
	    }
	    else {
	    	commentWrapper.setVisibility(View.GONE);
	    	loadMoreButton.setVisibility(View.VISIBLE);
	    }
	    		
	    return v;
	}

	public void showHeader(){
		// The list must not be empty, because get(0) is read first. The placeholder is added only
		// when index 0 is not already null, so repeated calls add just one.
		if(items.get(0) != null){
			items.add(0, null);
			headerShowing = true;
		}
	}
	
	public void removeHeader(){
		// Index 0 is removed only when it is the null placeholder, and a null or empty list is
		// left alone.
		if(items != null && !items.isEmpty() && items.get(0) == null){
			items.remove(0);
			headerShowing = false;
		}
	}

	public Boolean isHeaderShowed() {
		return headerShowing;
	}

}
