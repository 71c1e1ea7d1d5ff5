/*
 * Shows one of two tabs in a single list, either the user's conversations or their alert messages,
 * chosen by the conversationsSelected flag. loadList runs the matching task, and both tasks feed
 * processResponse, which builds a new adapter of the right type for the current tab. Tapping a row
 * marks it as accessed or read and opens its detail screen. On the conversations tab, a footer
 * button appends more conversations. Opening the screen cancels all status-bar notifications, and
 * going back from the last activity on the stack leads to HomeActivity.
 */
package com.tortedex.beqbe;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.cell.adapters.ConversationCellAdapter;
import com.tortedex.beqbe.cell.adapters.MessageCellAdapter;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.GetConversationsTask;
import com.tortedex.beqbe.task.GetMessagesTask;
import com.tortedex.beqbe.task.GetMoreConversationsTask;
import com.tortedex.beqbe.util.Utils;

import java.util.Date;
import java.util.List;

public class ConversationsAlertsActivity extends BaseActivity {

	ListView listView;
	TextView title;
	Button conversationsTab;
	Button alertsTab;

	LinearLayout footerWrapper;
	/**
	 * A raw list so it can hold either Conversation or Message items; the click handler and the
	 * footer cast items according to conversationsSelected.
	 */
	List listContent;
	ArrayAdapter adapter;
	List<Comment> comments;

	/**
	 * True for the conversations tab and false for alerts. It decides which task loadList runs,
	 * which adapter processResponse builds and how rows are cast.
	 */
	Boolean conversationsSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversations_alerts);
		listView = (ListView)findViewById(R.id.commentList);
		title = (TextView)findViewById(R.id.header_title);
		conversationsTab = (Button)findViewById(R.id.conversations_tab);
		alertsTab = (Button)findViewById(R.id.alerts_tab);
		footerWrapper = (LinearLayout)findViewById(R.id.footer_wrapper);

		// An intent with show_alerts set to true opens on the alerts tab with the footer hidden.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("show_alerts", false) ) {
			Boolean show_alerts = getIntent().getExtras().getBoolean("show_alerts");
			footerWrapper.setVisibility(View.GONE);
			conversationsSelected = false;
			alertsTab.setBackgroundResource(R.color.tab_selected);
			conversationsTab.setBackgroundResource(R.drawable.tab_bg);
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();

		loadList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (conversationsSelected){
					Conversation conversation = (Conversation)listContent.get(position);
					// The row object is changed in place before the detail opens, and onRestart
					// refreshes the adapter on return so the row is redrawn.
					conversation.setLast_access(new Date());

					Intent intent = new Intent(ConversationsAlertsActivity.this, ConversationDetailActivity.class);
					intent.putExtra("conversation", conversation);
					startActivity(intent);
				}
				else {
					Message message = (Message)listContent.get(position);
					message.setRead(true);
					Intent intent = new Intent(ConversationsAlertsActivity.this, MessageDetailActivity.class);
					intent.putExtra("message", message);
					startActivity(intent);
				}
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// When this is not the last activity, control falls through to the default branch
				// and the superclass handles the home press.
				if ( Utils.isLastActivity(this)) {
					finish();
					Intent intent = new Intent(this, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				    return true;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		if ( Utils.isLastActivity(this)) {
			finish();
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Conversaciones y Alertas");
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
	protected void onRestart() {
		// adapter stays null until the first successful load, so the null check is needed here.
		if ( adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onRestart();
	}

	public void conversationsClick(View v) {
		// The switch only happens from the other tab, so tapping the active tab does not reload
		// it.
		if (!conversationsSelected) {
			footerWrapper.setVisibility(View.VISIBLE);
			conversationsSelected = true;
			conversationsTab.setBackgroundResource(R.color.tab_selected);
			alertsTab.setBackgroundResource(R.drawable.tab_bg);
			loadList();
		}
	}

	public void alertsClick(View v) {
		if (conversationsSelected) {
			footerWrapper.setVisibility(View.GONE);
			conversationsSelected = false;
			alertsTab.setBackgroundResource(R.color.tab_selected);
			conversationsTab.setBackgroundResource(R.drawable.tab_bg);
			loadList();
		}
	}

	public void loadList(){
		FNGProgress.show();
		if (conversationsSelected){
			new GetConversationsTask(){
		        @Override
		        protected void onPostExecute(List<Conversation> result) {
		        	processResponse(result);
		        }
		    }.execute();
		}
		else {
			new GetMessagesTask(){
		        @Override
		        protected void onPostExecute(List<Message> result) {
		        	processResponse(result);
		        }
		    }.execute();
		}
	}

	/**
	 * Unchecked because the same method receives both Conversation and Message lists.
	 */
	@SuppressWarnings("unchecked")
	public void processResponse(List result) {
		if (result != null) {
			listContent = result;
			if (conversationsSelected){
	    		adapter = new ConversationCellAdapter(this, R.layout.cell_comment, listContent);
		    	// The footer pager is shown only on the conversations tab with at least one item;
		    	// the alerts branch leaves it hidden, as set when switching tabs.
		    	if ( listContent.isEmpty()){
					footerWrapper.setVisibility(View.GONE);
				}
				else {
	        		footerWrapper.setVisibility(View.VISIBLE);
	        	}
			}
	    	else {
	    		adapter = new MessageCellAdapter(this, R.layout.cell_comment, listContent);
	    	}
	    	listView.setAdapter(adapter);
		}
		else {
			// On failure the old rows are cleared rather than left over from the previous tab.
			// listContent is null before any success, so there is nothing to clear then.
			if (listContent != null) {
				listContent.clear();
				adapter.notifyDataSetChanged();
			}
			footerWrapper.setVisibility(View.GONE);
		}

		FNGProgress.dismiss();
	}

	public void footerButtonClick(View v) {
		if (conversationsSelected) {
			// The range sent runs from the last item's updated_at to the first item's. With one
			// conversation, both bounds come from the same item.
			final Conversation conversationFrom = (Conversation)listContent.get(listContent.size()-1);
			final Conversation conversationTo = (Conversation)listContent.get(0);
			FNGProgress.show();
			new GetMoreConversationsTask(){
		        @Override
		        protected void onPostExecute(List<Conversation> result) {
		    		// There are three outcomes: results are appended to the shared list, a null
		    		// result shows an error toast, and an empty list hides the footer because
		    		// nothing more is left.
		    		if ( result != null && !result.isEmpty()) {
		    			listContent.addAll(result);
		    			adapter.notifyDataSetChanged();
		    		}
		    		else if ( result == null) {
		    			FNGMessage.showErrorMessage(R.string.error_general);
		    		}
		    		else {
		    			footerWrapper.setVisibility(View.GONE);
		    		}
		    		FNGProgress.dismiss();
		        }
		    }.execute(conversationFrom.getUpdated_at(),conversationTo.getUpdated_at());
		}
	}
}
