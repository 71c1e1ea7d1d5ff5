/*
 * Shows one received message: the sender's thumbnail and name, an HTML body in a WebView, an
 * optional date, an optional attached qube and, for pending friend requests, accept and reject
 * options. onCreate reads the message from the intent, starts the mark-as-read task and renders
 * the message with loadMessage. Accept and reject run a friend task, and a successful result
 * closes the screen. Unread notifications are checked again when the screen is destroyed.
 */
package com.tortedex.beqbe;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.QubeController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.FriendOperationsTask;
import com.tortedex.beqbe.task.MarkMessageAsRiddenTask;
import com.tortedex.beqbe.util.ImageLoader;

import java.text.SimpleDateFormat;

public class MessageDetailActivity extends BaseActivity{
	
	ImageView messageImage;
	TextView title;
	TextView date;
	TextView messageText;
	LinearLayout attachedQubeWrapper;
	ImageView qubeImage;
	TextView qubeTitle;
	ImageView qubeTypeIcon;
	Message message;
	LinearLayout friendshipOptions;
	LinearLayout messageHeaderWrapper;
	WebView messageTextHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		
		messageImage = (ImageView)findViewById(R.id.message_image);
		title = (TextView)findViewById(R.id.message_title);
		date = (TextView)findViewById(R.id.message_date);
		messageText = (TextView)findViewById(R.id.message_text);
		attachedQubeWrapper = (LinearLayout)findViewById(R.id.attached_qube_wrapper);
		qubeImage = (ImageView)findViewById(R.id.image);
		qubeTitle = (TextView)findViewById(R.id.qube_name);
		qubeTypeIcon = (ImageView)findViewById(R.id.qube_type_icon);
		friendshipOptions = (LinearLayout)findViewById(R.id.friendship_options);
		messageHeaderWrapper = (LinearLayout)findViewById(R.id.message_header_wrapper);
		messageTextHtml = (WebView)findViewById(R.id.webViewText);
		ImageView updated_icon = (ImageView)findViewById(R.id.qube_updated_icon);
		Button addButton = (Button)findViewById(R.id.addButton);
		Button sendButton = (Button)findViewById(R.id.sendButton);
		// The updated icon and the add and send buttons are hidden on this screen.
		updated_icon.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
		
		// Every later step reads this field, so the intent must carry a Message under the key
		// "message".
		message = (Message)getIntent().getExtras().get("message");
		
		// The message is marked as read as soon as it opens, separately from rendering.
		new MarkMessageAsRiddenTask().execute(message.getId());
		loadMessage();
		
		messageHeaderWrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the header opens the sender through the same detail call used for qubes.
				QubeController.getController().openQubeDetail(message.getSender());
			}
			
		});
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatsHelper.onStart(this, "Mensaje Detalle");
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
    protected void onDestroy() {
        //Comprueba si quedan notificaciones sin leer
        UserController.getController().checkForUnreadNotifications();
        super.onDestroy();
    }
  
    public void loadMessage(){
    	// The sender image is requested at 60 by 60 and the attached qube thumbnail at 100 by 100.
    	ImageLoader.loadImage(message.getSender().getThumbnail().getThumbUrl(), messageImage, 60, 60);
		title.setText(message.getSender().getName());
		messageText.setVisibility(View.GONE);
		// The body is shown as HTML, so the plain TextView is hidden.
		messageTextHtml.setVisibility(View.VISIBLE);
		String css = "<html><head><link href=\"alert.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>";
		css += message.getText();
		css += "</body></html>";
        // With the asset base URL, the relative alert.css link is read from the app's assets
        // folder.
        messageTextHtml.loadDataWithBaseURL( "file:///android_asset/", css, "text/html", "UTF-8", "" );
		
		if (message.getSend_date() != null) {
			// Formats a two-digit day, an abbreviated month and a four-digit year in the default
			// locale; with no send date the date view is hidden.
			date.setText(new SimpleDateFormat("dd MMM yyyy").format(message.getSend_date()));
			date.setVisibility(View.VISIBLE);
		} else date.setVisibility(View.GONE);
		if (message.getAttached_qube() != null) {
			final Qube qube = message.getAttached_qube();
			ImageLoader.loadImage(qube.getThumbnail().getThumbUrl(), qubeImage, 100, 100);
			qubeTitle.setText(qube.getName());
			// The type is null-checked before the comparison; profile and catalog get their own
			// icons, and any other type hides the icon.
			if (qube.getType() != null && qube.getType().equals(Qube.PROFILE)) {
				qubeTypeIcon.setImageResource(R.drawable.qube_profile_icon);
				qubeTypeIcon.setVisibility(View.VISIBLE);
			} else if (qube.getType() != null && qube.getType().equals(Qube.CATALOG)) {
				qubeTypeIcon.setImageResource(R.drawable.qube_catalogue_icon);
				qubeTypeIcon.setVisibility(View.VISIBLE);
			}else qubeTypeIcon.setVisibility(View.GONE);
			// Only the thumbnail is clickable, and it opens the attached qube's detail.
			qubeImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					QubeController.getController().openQubeDetail(qube);
				}
			});
		}else attachedQubeWrapper.setVisibility(View.GONE);
		// The options show only for a friendship request whose sender is not already accepted in
		// the library; otherwise they keep the layout's visibility.
		if (message.getType().equals("FriendshipRequest") && !LibraryController.getController().getFriendshipStatus(message.getSender()).equals(LibraryRecord.ACCEPTED)) friendshipOptions.setVisibility(View.VISIBLE);
    }
    
    public void acceptClick(View v) {
    	FNGProgress.show();
    	// Runs FriendOperationsTask with 1 and the sender; rejectClick differs only in passing 2.
    	new FriendOperationsTask(){
            protected void onPostExecute(Boolean result) {
            	processResponse(result);
            }
        }.execute(1, message.getSender());
    }
    
    public void rejectClick(View v) {
    	FNGProgress.show();
    	new FriendOperationsTask(){
            protected void onPostExecute(Boolean result) {
            	processResponse(result);
            }
        }.execute(2, message.getSender());
    }
    
    public void processResponse(Boolean result) {
      	// Success shows the sent message and closes the screen; failure shows a general error and
      	// keeps the screen open so the user can try again.
      	if (result) {
      		FNGMessage.showSuccessMessage(getString(R.string.sent));
      		finish();
    	} else FNGMessage.showErrorMessage(getString(R.string.error_general));
    }
}
