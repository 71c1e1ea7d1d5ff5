/*
 * Composes a text comment, posted either on a qube or in a conversation, with at most one qube
 * from the user's library attached. The qube or conversation comes from intent extras. The add
 * button opens QubeSelectorActivity for a result, and onActivityResult stores the chosen qube. The
 * send action in the action bar builds a Comment and picks the task by target, and processResponse
 * closes with RESULT_OK on success.
 */
package com.tortedex.beqbe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.SendCommentForConversationTask;
import com.tortedex.beqbe.task.SendCommentForQubeTask;
import com.tortedex.beqbe.util.ImageLoader;

import java.io.Serializable;

public class MessageFormActivity extends BaseActivity{
	
	TextView title;
	EditText text;
	ImageButton addButton;
	InputMethodManager imm;
	Qube qube;
	Qube attachedQube;
	Conversation conversation;
	LinearLayout attachedQubeWrapper;
	ImageView attachedQubeImage;
	
	/**
	 * Request code that onActivityResult matches to recognise the selector's reply.
	 */
	private int ATTACH_QUBE = 2112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        title = (TextView)findViewById(R.id.header_title);
        text = (EditText)findViewById(R.id.message_text);
        addButton = (ImageButton)findViewById(R.id.addButton);
        attachedQubeWrapper = (LinearLayout)findViewById(R.id.atttachedQubeWrapper);
        attachedQubeImage = (ImageView)findViewById(R.id.attached_qube_image);
        
        // Either extra may be missing; when both are present, sendComment uses the conversation.
        if (getIntent().getExtras().get("qube") != null) qube = (Qube)getIntent().getExtras().get("qube");
        if (getIntent().getExtras().get("conversation") != null) conversation = (Conversation)getIntent().getExtras().get("conversation");
               
        title.setText(R.string.attached_qube);
        addButton.setVisibility(View.VISIBLE);
        
        addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attachQube();
				
			}
		});
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatsHelper.onStart(this, "Qube Comentarios (Nuevo comentario)");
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
    	StatsHelper.onPause(this);
    	super.onPause();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Hay que inflar el menú action bar
        getSupportMenuInflater().inflate(R.menu.add_message, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Función lanzada cuando se hace click en los botones del action bar
    	super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
	        case R.id.action_message:
	        	imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
	        	sendComment();
	            break;
        }
        return true;
    }
    
    public void attachQube() {
    	Intent intent = new Intent(MessageFormActivity.this,QubeSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.select_qube));
        // The cast needs the library list to be Serializable so it can travel in the bundle; the
        // selector gets it under "qubes" along with a title.
        bundle.putSerializable("qubes", (Serializable)LibraryController.getController().getLibraryContent());
        intent.putExtras(bundle);
        startActivityForResult(intent, ATTACH_QUBE); 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply leaves the form unchanged.
        if(requestCode == ATTACH_QUBE && resultCode == RESULT_OK && data != null) {
        	attachedQube = (Qube)data.getExtras().get("selected_qube");
        	attachedQubeWrapper.setVisibility(View.VISIBLE);
        	// Hiding the add button limits the attachment to one qube until
        	// removeAttachedQubeClick shows the button again.
        	addButton.setVisibility(View.GONE);
        	ImageLoader.loadImage(attachedQube.getThumbnail().getThumbUrl(), attachedQubeImage);
        }
    }
    
    public void sendComment() {
    	String messageText = text.getText().toString();
    	// Only an empty string is skipped, with no message shown; text made only of whitespace is
    	// still sent.
    	if (!messageText.equals("")){
    		FNGProgress.show();
    		final Comment comment = new Comment();
    		comment.setText(messageText);
    		// The attachment travels on the comment itself, as a contentable id with type Qube.
    		if (attachedQube != null) {
    			comment.setContentable_id(attachedQube.getId());
    			comment.setContentable_type("Qube");
    		}
    		// The qube target is used only when there is no conversation; if neither extra was
    		// supplied, no task runs.
    		if (conversation == null && qube != null){
    			new SendCommentForQubeTask(){
		            protected void onPostExecute(Boolean result) {
		            	processResponse(result);
		            }
	        	}.execute(comment, qube.getId());
    		}else if (conversation != null){
    			new SendCommentForConversationTask(){
		            protected void onPostExecute(Boolean result) {
		            	processResponse(result);
		            }
	        	}.execute(comment, conversation.getId());
    		}
    	}
    }
    
    public void processResponse(Boolean result){
    	if (result){
    		// RESULT_OK tells the caller that a comment was posted; on failure the form stays open
    		// with its text.
    		setResult(RESULT_OK);
    		finish();
    	}else{
    		FNGMessage.showErrorMessage(getString(R.string.error_general));
    	}
    }
    
    public void removeAttachedQubeClick(View v){
    	attachedQubeWrapper.setVisibility(View.GONE);
    	addButton.setVisibility(View.VISIBLE);
    	// Clearing the field means the next send goes without an attachment.
    	attachedQube = null;
    }
}
