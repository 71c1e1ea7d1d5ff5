/*
 * Composes a new conversation. Friends of the profile qube are loaded asynchronously into a
 * comma-tokenized chip autocomplete. The user can attach a qube, either passed in the launching
 * intent's "qube" extra or picked through QubeSelectorActivity for result. The send menu action
 * builds a ConversationRequest from the message text and from recipient ids, which are resolved by
 * matching the typed names against the loaded `friends`, so loadFriends must have filled that list
 * before sending. A successful CreateConversationTask sets RESULT_OK and finishes the screen; a
 * failure shows an error and keeps the form open.
 */
package com.tortedex.beqbe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.listeners.MultiCompleteChangeListener;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.ConversationRequest;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.CreateConversationTask;
import com.tortedex.beqbe.task.GetQubeFriendsTask;
import com.tortedex.beqbe.util.ImageLoader;
import com.tortedex.beqbe.views.ChipsMultiAutoCompleteTextview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateConversationActivity extends BaseActivity implements MultiCompleteChangeListener {

	TextView title;
	EditText text;
	
	ImageButton addButton;
	InputMethodManager imm;
	
	LinearLayout attachedQubeWrapper;
	ImageView attachedQubeImage;

	/**
	 * Request code passed to startActivityForResult in attachQube and compared in onActivityResult
	 * to recognise the qube selector's reply.
	 */
	private int ATTACH_QUBE = 22012; 
	
	/**
	 * Friends returned by GetQubeFriendsTask, in the same order as the adapter's name array; stays
	 * null until that task finishes.
	 */
	List<LibraryRecord> friends;
	ChipsMultiAutoCompleteTextview friendsChooser;
	
	Qube attachedQube;
	List<LibraryRecord> friendsToSend;
	Conversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_conversation);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		title = (TextView) findViewById(R.id.header_title);
		text = (EditText) findViewById(R.id.message_text);
		addButton = (ImageButton) findViewById(R.id.addButton);
		attachedQubeWrapper = (LinearLayout) findViewById(R.id.atttachedQubeWrapper);
		attachedQubeImage = (ImageView) findViewById(R.id.attached_qube_image);
		friendsChooser = (ChipsMultiAutoCompleteTextview) findViewById(R.id.friendsChooser);
		// Registers this activity so onItemAdded receives the position of each friend chosen in
		// the chip view.
		friendsChooser.setChangeListener(this);
		friendsChooser.setHint(R.string.participants_placeholder);

		title.setText(R.string.attached_qube);
		friendsToSend = new ArrayList<LibraryRecord>();
		
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				attachQube();
			}
		});
		// An incoming "qube" extra pre-attaches that qube, putting the screen in the same state
		// onActivityResult sets after a selection: preview shown, add button hidden.
		if (getIntent().getExtras().get("qube") != null) {
			attachedQube = (Qube) getIntent().getExtras().get("qube");
			attachedQubeWrapper.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			ImageLoader.loadImage(attachedQube.getThumbnail().getThumbUrl(), attachedQubeImage);
		}
		if (getIntent().getExtras().get("conversation") != null) {
			conversation = (Conversation) getIntent().getExtras().get("conversation");
		}
		// Suggestions are unavailable until the task's onPostExecute installs the adapter.
		loadFriends();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Mensaje Formulario Envio");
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
		// Every lifecycle callback forwards to StatsHelper; onPause reports before calling super,
		// while the others call super first.
		StatsHelper.onPause(this);
		super.onPause();
	}

	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate( R.menu.add_message, menu );
		return true;
	}

	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.action_message:
				// Hides the keyboard attached to the message field before the send starts.
				imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
				sendMessage();
				break;
		}
		// Returns true for every item, handled by the switch or not, after the superclass has seen
		// it.
		return true;
	}

	@Override
	public void onItemAdded(int position) {
		// Assumes position indexes `friends` in the order getStringNames laid out the adapter's
		// names.
		friendsToSend.add(friends.get(position));
		
	}

	public void loadFriends () {
		// The progress shown here is dismissed in onPostExecute whether or not the task returned a
		// list.
		FNGProgress.show();
		GetQubeFriendsTask task = new GetQubeFriendsTask() {
			protected void onPostExecute(List<LibraryRecord> result) {
				FNGProgress.dismiss();
				if (result != null) {
					friends = result;
					friendsChooser.setAdapter(new ArrayAdapter<String>(CreateConversationActivity.this, 
							android.R.layout.simple_dropdown_item_1line, getStringNames(friends)));
					// CommaTokenizer separates completed names with ", ", the separator
					// getRecipientsIds splits on.
					friendsChooser.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
				} else {
					// On a null result an empty list is kept, so later name lookups find no match
					// instead of failing; the chooser gets no adapter.
					friends = new ArrayList<LibraryRecord>();
				}
			}
		};
		// Friends are requested for the profile qube held by LibraryController.
		task.execute(LibraryController.getController().getProfileQube().getId());
	}
	
	/**
	 * Builds labels one to one with the list, e.g. records named "Ana" and "Luis" give ["Ana",
	 * "Luis"] at indices 0 and 1.
	 */
	public String[] getStringNames(List<LibraryRecord> friends) {
		String[] names = new String[friends.size()];
		int i = 0;
		for (LibraryRecord l : friends ) {
			names[i] = l.getName();
			i++;
		}
		return names;
	}
	
	/**
	 * Recipients come from the chooser's text, not from friendsToSend. For example, "Ana, Luis,
	 * Zed" splits into three trimmed names, and each is matched by exact, case-sensitive name to
	 * the first friend so named. An unknown "Zed" is dropped, giving two ids, and a name typed
	 * twice yields its id twice.
	 */
	public List<Long> getRecipientsIds () {
		List<Long> ids = new ArrayList<Long>();
		// Trimming first leaves the tokenizer's trailing ", " as a lone trailing comma, and split
		// discards the empty string after it.
		String[] names = friendsChooser.getText().toString().trim().split(",");
		for (String name : names) {
			name = name.trim();
			for (LibraryRecord friend : friends) {
			    if (friend.getName().equals(name)) {
			    	ids.add(friend.getId());
			    	break;
			    }
			}
		}
		
		return ids;
	}
	
	public void attachQube() {
		// The selector receives the whole library content as a serializable extra plus a title;
		// the cast requires that list to be Serializable.
		Intent fbIntent = new Intent(this, QubeSelectorActivity.class);
		Bundle b = new Bundle();
		b.putString("title", getString(R.string.select_qube));
		b.putSerializable("qubes", (Serializable) LibraryController.getController().getLibraryContent()); 
		fbIntent.putExtras(b);
		startActivityForResult(fbIntent, ATTACH_QUBE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to ATTACH_QUBE is handled; a cancelled selector leaves the
		// current attachment as it was.
		if (requestCode == ATTACH_QUBE && resultCode == RESULT_OK) {
			if (data != null) {
				attachedQube = (Qube) data.getExtras().get("selected_qube");
				attachedQubeWrapper.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
				ImageLoader.loadImage(attachedQube.getThumbnail().getThumbUrl(), attachedQubeImage);
			}
		}
	}

	/**
	 * Clearing attachedQube makes sendMessage send a null topic qube id and restores the add
	 * button.
	 */
	public void removeAttachedQubeClick (View v) {
		attachedQubeWrapper.setVisibility(View.GONE);
		addButton.setVisibility(View.VISIBLE);
		attachedQube = null;
	}
	
	/**
	 * Validates recipients first, then text; an empty text returns silently with no message.
	 * getRecipientsIds is evaluated twice, once to validate and once to fill the request.
	 */
	public void sendMessage() {
		if (getRecipientsIds().isEmpty()) {
			FNGMessage.showErrorMessage(getString(R.string.no_valid_recipients));
		} else {
			String messageText = text.getText().toString();
			if (!messageText.equals("")) {
				FNGProgress.show();
				ConversationRequest conversation = new ConversationRequest();
				conversation.setText(messageText);
				conversation.setRecipients(getRecipientsIds());
				// The topic qube id is the attached qube's id or an explicit null, and a matching
				// stats event is logged for each case.
				if (attachedQube != null) {
					conversation.setTopic_qube_id(attachedQube.getId());
					StatsHelper.sendEvent("user_interaction", "enviar mensaje con qube", "enviar mensaje CON qube", null);
				}else {
					conversation.setTopic_qube_id(null);
					StatsHelper.sendEvent("user_interaction", "enviar mensaje sin qube", "enviar mensaje SIN qube", null);
				}
				CreateConversationTask task = new CreateConversationTask() {
					protected void onPostExecute(Boolean result) {
						if (result) {
							// RESULT_OK tells the caller that a conversation was created before
							// this screen closes.
							setResult(RESULT_OK);
							finish();
							FNGMessage.showSuccessMessage(getString(R.string.sent));
						} else {
							FNGMessage.showErrorMessage(getString(R.string.error_general));
						}
					};
				};
				task.execute(conversation);
			}
		}
	}
	
	/**
	 * Same outcome handling as the task callback in sendMessage, but without the success message.
	 */
	public void processResponse(Boolean reponse) {
		if (reponse) {
			setResult(RESULT_OK);
			finish();
		} else {
			FNGMessage.showErrorMessage(getString(R.string.error_general));
		}
	}
}
