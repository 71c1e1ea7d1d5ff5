/*
 * Shows one conversation taken from the intent: up to six participant thumbnails, its comments
 * fetched by conversation id, and a button that pages in earlier comments. The comments live in
 * one list shared with the adapter, so each load changes that list in place and then notifies the
 * adapter. Writing a new message happens in MessageFormActivity, and a RESULT_OK return reloads
 * the comments. Leaving the screen asks UserController to check for unread notifications, and
 * screen views and the send event are reported through StatsHelper.
 */
package com.tortedex.beqbe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.cell.adapters.ConversationCommentCellAdapter;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.GetCommentsInConversationTask;
import com.tortedex.beqbe.task.GetPreviousCommentsInConversationTask;
import com.tortedex.beqbe.util.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationDetailActivity extends BaseActivity {

	ListView listView;
	ConversationCommentCellAdapter c_adapter;
	List<Comment> comments;
	TextView title;
	LinearLayout participants;
	LinearLayout participantsWrapper;
	Button fullConversationButton;
	Conversation conversation;
	
	/**
	 * Request code checked in onActivityResult to recognise the return from the message form.
	 */
	private int ADD_COMMENT = 20032;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_detail);
		listView = (ListView)findViewById(R.id.commentList);
		title = (TextView)findViewById(R.id.header_title);
		participants = (LinearLayout)findViewById(R.id.participants);		
		participantsWrapper = (LinearLayout)findViewById(R.id.qube_description_wrapper);
		fullConversationButton = (Button)findViewById(R.id.full_conversation_button);
		conversation = (Conversation)getIntent().getExtras().get("conversation");
		
		// The adapter keeps this same list, so it must be changed with clear and addAll, never
		// reassigned, for updates to show.
		comments = new ArrayList<Comment>();
		c_adapter = new ConversationCommentCellAdapter(this, R.layout.cell_message, comments);
	    listView.setAdapter(c_adapter);
		
	    loadParticipants();
		loadComments();
		
		// Tapping the strip of participants opens the full participant list, not just the
		// thumbnails shown here.
		participantsWrapper.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				Intent intent = new Intent(ConversationDetailActivity.this, GenericQubeListActivity.class);
				Bundle b = new Bundle();
				b.putString("title", getString(R.string.participants));
				b.putSerializable("qubes", (Serializable)conversation.getParticipants());
				intent.putExtras(b);
				startActivity(intent);
		    }
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Conversacion Detalle");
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
		// Stats are told before the superclass pause runs, while onStart and onResume report after
		// the superclass call.
		StatsHelper.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		UserController.getController().checkForUnreadNotifications();
		super.onDestroy();
	}

	public void loadParticipants() {
		// Stops at six, so a conversation with ten participants shows thumbnails for the first six
		// only.
		for (int i=0; i<conversation.getParticipants().size() && i<6; i++) {
			Qube qube = conversation.getParticipants().get(i);
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			View v = vi.inflate(R.layout.image_mini, null);
			ImageView imageView  = (ImageView)v.findViewById(R.id.image_mini);	
			ImageLoader.loadImage(qube.getThumbnail().getThumbUrl(), imageView);
			participants.addView(v);
		}
	}
	
	public void loadComments(){
		FNGProgress.show();
		new GetCommentsInConversationTask(){
	        @Override
	        protected void onPostExecute(List<Comment> result) {
	        	processResponse(result);
	        }
	    }.execute(conversation.getId());
	}
	
	/**
	 * A null result leaves the current comments untouched; the progress frame is dismissed in
	 * either case.
	 */
	public void processResponse(List<Comment> result) {
		if (result != null) {
			comments.clear();
			comments.addAll(result);
    		// Sorting uses Comment's natural order, so rows appear in that order whatever order
    		// the task returned.
    		Collections.sort(comments);
    		c_adapter.notifyDataSetChanged();
    		// The button is hidden when there are no comments, because loadFullConversation reads
    		// the first comment's id.
    		if ( comments.isEmpty()) {
    			fullConversationButton.setVisibility(View.GONE);
    		}
    		else {
        		fullConversationButton.setVisibility(View.VISIBLE);
        	}
		}
		FNGProgress.dismiss();
	}
	
	public void loadFullConversation(View v) {
		FNGProgress.show();
		// The task gets the conversation id and the id of the first comment in the sorted list as
		// its reference point.
		new GetPreviousCommentsInConversationTask(){
	        @Override
	        protected void onPostExecute(List<Comment> result) {
	    		// There are three outcomes: new comments are merged and resorted; null means the
	    		// request failed and shows an error toast; an empty list means nothing older is
	    		// left, so the button is hidden.
	    		if ( result != null && !result.isEmpty()) {
	    			comments.addAll(result);
	        		Collections.sort(comments);
	    			c_adapter.notifyDataSetChanged();
	    		}
	    		else if ( result == null) {
	    			FNGMessage.showErrorMessage(R.string.error_general);
	    		}
	    		else {
	    			fullConversationButton.setVisibility(View.GONE);
	    		}
	    		FNGProgress.dismiss();
	        }
	    }.execute(conversation.getId(), comments.get(0).getId());
	}
	
	public void addCommentClick(View v) {
		Intent intent = new Intent(this, MessageFormActivity.class);
		intent.putExtra("conversation", conversation);
		startActivityForResult(intent, ADD_COMMENT);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
        super.onActivityResult(requestCode, resultCode, data);
        // Any other return, such as a cancelled form, leaves the list as it is.
        if ( requestCode == ADD_COMMENT && resultCode == Activity.RESULT_OK) {
        	StatsHelper.sendEvent("user_interaction", "enviar mensaje", "enviar mensaje", null);
        	loadComments();
        }
	}
}
