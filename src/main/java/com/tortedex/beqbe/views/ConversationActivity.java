/*
 * Shows one chat with another user, opened either from an existing conversation or from a friend,
 * and keeps its message list in step with local files and a background service. onCreate reads the
 * extras, loads cached messages, asks MyIntentService for fresh messages or for the profile, and
 * builds a broadcast receiver. The list and adapter are wired up only once a profile is known,
 * either at once or when the GET_PROFILE broadcast arrives. onResume registers the receiver and
 * records the open chat id in shared preferences; onPause undoes both and writes the messages back
 * into the conversation store. The messages list is handed to the adapter, and each later change
 * to it is followed by a matching adapter notification.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.MessageAdapter;
import com.tortedex.beqbe.controllers.ConversationsController;
import com.tortedex.beqbe.controllers.MessagesController;
import com.tortedex.beqbe.controllers.ProfileController;
import com.tortedex.beqbe.listener.ItemClickedListener;
import com.tortedex.beqbe.listener.RecyclerTouchListener;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Friend;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.Messages;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class ConversationActivity extends AppCompatActivity {

    @BindView(R.id.textView) TextView titleConv;
    @BindView(R.id.alertsRecyclerView) RecyclerView recyclerView;
    private MessageAdapter mAdapter;
    @BindView(R.id.messageEditText) EditText messageEditTxt;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private BroadcastReceiver mBcastReceiver;
    /**
     * True while no messages are known; sendMessage checks it so that the first message sent to a
     * friend creates the stored conversation only once, then clears it.
     */
    private boolean isEmptyMessages;


    private Profile profile;
    /**
     * Starts empty so the isEmpty check in onCreate lets the first load from file run.
     */
    private Messages messages = new Messages();

    //the conversation == null if the user comes from the friends fragment
    private Conversation conversation = null;
    //the friend == null if the user comes from the conversations fragment
    private Friend friend = null;
    //avatar of the other user, shown in the message list
    private String otherAvatar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation);
        ButterKnife.bind(this);

        //getting the conversation or the friend from the extras
        Bundle extras = getIntent().getExtras();
        // If both extras are present, the conversation wins and the friend stays null.
        if (extras != null) {
            if (extras.containsKey("conversation")) {
                conversation = (Conversation) extras.getSerializable("conversation");
            } else if (extras.containsKey("friend")){
                friend = (Friend) extras.getSerializable("friend");
            }
        }

        // When the conversation has no conversator, nothing is loaded or requested and the title
        // keeps its layout text.
        if (conversation != null && conversation.conversator != null){
            if (!TextUtils.isEmpty(conversation.conversator.name))
                titleConv.setText(conversation.conversator.name);
            if (!TextUtils.isEmpty(conversation.conversator.thumbnail))
                otherAvatar = conversation.conversator.thumbnail;

            //load the stored messages from file and request the latest ones
            if (messages.isEmpty()) {
                // Each chat is cached in its own file named after the other user's id, e.g. user
                // 42 is stored in "42.json" under the app's files directory.
                File file = new File(this.getFilesDir(), conversation.conversator.user_id + ".json");

                Messages filesMessages = MessagesController.getInstance(file).getMessages(true);
                if (filesMessages == null)
                    messages = new Messages();
                else {
                    messages = filesMessages;
                    // Sorted by Message's natural ordering so that file order does not matter.
                    Collections.sort(messages);
                }

                // The reply comes back later as a GET_MESSAGES broadcast, handled by the receiver
                // that onResume registers.
                MyIntentService.startGettingMessages(ConversationActivity.this, conversation.conversator.user_id);
            }
        } else if (friend != null) {
            titleConv.setText(friend.name);
            otherAvatar = friend.thumbnail;
        }

        isEmptyMessages = messages.isEmpty();

        //getting my own profile
        profile = ProfileController.getInstance(this).getProfile();
        // The adapter needs my own user id and thumbnail, so without a profile it is built later
        // from the GET_PROFILE broadcast.
        if (profile != null)
            setAdapterAndRecycler(profile, otherAvatar);
        else {
            // The spinner stays on until a broadcast arrives and stops it.
            mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.alertsSwipe);
            mySwipeRefreshLayout.setRefreshing(true);
            SharedPreferences sharedPref = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);

            // Falls back to 0 when no profile id has been stored yet.
            int profileId = sharedPref.getInt("com.tortedex.beqbe.PROFILE_ID", 0);
            MyIntentService.startGettingProfile(this, profileId, true);
        }

        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast this receiver handles stops the spinner, whether it carries
                // data, an error or nothing.
                mySwipeRefreshLayout.setRefreshing(false);

                if ("com.tortedex.beqbe.services.action.GET_MESSAGES".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false))
                        Toast.makeText(context, R.string.error_obtener_alertas, Toast.LENGTH_SHORT).show();
                    else {
                        Messages messagesAux = (Messages) intent.getSerializableExtra("messages");
                        if (messagesAux != null && !messagesAux.isEmpty()) {

                            // The old size is taken before clearing so the removal notice covers
                            // exactly the rows the adapter had shown; e.g. with 3 old and 5 new
                            // messages, rows 0 to 2 are removed and then rows 0 to 4 inserted.
                            int messagesSize = messages.size();
                            //clearing any possible message
                            messages.clear();
                            //adding all the messages to the array
                            messages.addAll(messagesAux);

                            //sorting the messages
                            Collections.sort(messages);

                            // Before a profile arrives there is no adapter yet; the list is still
                            // updated and appears once setAdapterAndRecycler builds it.
                            if (mAdapter != null) {
                                //deleting the elements in the adapter
                                mAdapter.notifyItemRangeRemoved(0, messagesSize);

                                //inserting the elements in the adapter
                                mAdapter.notifyItemRangeInserted(0, messages.size());
                            }
                        }

                        // An empty reply keeps the old list, so this only turns true if the list
                        // was already empty.
                        isEmptyMessages = messages.isEmpty();
                    }
                } else if ("com.tortedex.beqbe.services.action.CREATE_MESSAGE".equals(intent.getAction())) {
                    //nothing to do once a message has been created
                } else if ("com.tortedex.beqbe.services.action.NEW_MESSAGE_RECEIVED".equals(intent.getAction())) {
                    Message msg = (Message) intent.getSerializableExtra("message");
                    if (msg != null) {
                        // The incoming message is appended at the end, the newest position, and
                        // the list is scrolled there.
                        messages.add(msg);

                        if (mAdapter != null) {
                            mAdapter.notifyItemInserted(messages.size()-1);
                            recyclerView.smoothScrollToPosition(messages.size()-1);
                        }
                    }
                } else if ("com.tortedex.beqbe.services.action.GET_PROFILE".equals(intent.getAction())) {
                    // Building the adapter here also installs the refresh and item-click listeners
                    // that were skipped in onCreate.
                    Profile profileAux = (Profile) intent.getSerializableExtra("com.tortedex.beqbe.PROFILE");

                    if (profileAux != null) {
                        profile = profileAux;
                        setAdapterAndRecycler(profile, otherAvatar);
                    }
                }
            }
        };
    }

    private void updateMessageList1(Messages messagesAux) {
        Collections.sort(messagesAux);

        int posAux = 0;
        for (Message m : messagesAux) {
            boolean exists = false;
            for (Message m2 : messages) {
                if (m.equals(m2)) {
                    exists = true;
                    posAux = messages.indexOf(m2);
                    break;
                }
            }

            if (!exists)
                if (messages.size() <= posAux+1) {
                    messages.add(m);
                    mAdapter.notifyItemInserted(messages.size()-1);
                    recyclerView.smoothScrollToPosition(messages.size()-1);
                }
                else {
                    messages.add(posAux+1, m);
                    mAdapter.notifyItemInserted(posAux+1);
                }
        }
    }

    private void setAdapterAndRecycler(Profile profile, String otherAvatar) {
        // The adapter gets the shared messages list plus my user id and both avatars.
        mAdapter = new MessageAdapter(messages, profile.creator_user_id, profile.thumbnail, otherAvatar);

        mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.alertsSwipe);

        // An existing conversation with nothing cached shows the spinner until the requested
        // messages arrive.
        if (conversation != null && messages.isEmpty())
            mySwipeRefreshLayout.setRefreshing(true);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 0 means no other user is known, and then no request is sent.
                        int convId = 0;
                        if (conversation != null && conversation.conversator != null)
                            convId = conversation.conversator.user_id;
                        else if (friend != null) {
                            convId = friend.user_id;
                        }

                        if (convId != 0)
                            MyIntentService.startGettingMessages(ConversationActivity.this, convId);
                    }
                }
        );

        LinearLayoutManager lm = new LinearLayoutManager(this);
        // Stacking from the end fills the list from the bottom, so the newest messages sit next to
        // the input field.
        lm.setStackFromEnd(true);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(mAdapter);

        // A tap on any row opens the other user's profile, whichever message was tapped.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickedListener() {
            @Override
            public void onClick(int position) {
                Intent convInt = new Intent(ConversationActivity.this, OtherProfileActivity.class);
                convInt.putExtra("com.tortedex.beqbe.IS_MINE", false);

                //sending the id of the user whose profile is displayed
                if (conversation != null && conversation.conversator != null)
                    convInt.putExtra("com.tortedex.beqbe.USER_ID", conversation.conversator.user_id);
                else if (friend != null)
                    convInt.putExtra("com.tortedex.beqbe.USER_ID", friend.user_id);

                ConversationActivity.this.startActivity(convInt);
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stores the id of the chat on screen under open_conv; onPause removes it.
        updateSharedPrefs();

        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_MESSAGES");
        filter.addAction("com.tortedex.beqbe.services.action.CREATE_MESSAGE");
        filter.addAction("com.tortedex.beqbe.services.action.NEW_MESSAGE_RECEIVED");
        filter.addAction("com.tortedex.beqbe.services.action.GET_PROFILE");

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBcastReceiver,
                filter
        );
    }

    private void updateSharedPrefs() {
        // -1 marks that no other user is known, and then the preference is left untouched.
        int convId = -1;
        if (conversation != null && conversation.conversator != null)
            convId = conversation.conversator.user_id;
        else if (friend != null)
            convId = friend.user_id;

        if (convId != -1) {
            SharedPreferences sp = this.getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putInt("open_conv", convId);
            editor.apply();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //before finishing the conversation activity I need to update the conversations object's messages. also the unread value
        //and in case the user comes from a new conversation with someone, create the conversation and save it
        SharedPreferences sp = this.getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Clearing open_conv first means the stored id is only present while this chat is in the
        // foreground.
        editor.remove("open_conv");
        editor.apply();

        //update the conversation just if the message list is not empty
        if (conversation != null && !messages.isEmpty()) {
            // The conversation gets a full copy of the current list, and its preview text and date
            // come from the last message, e.g. the newest reply after sorting and appending.
            if (conversation.messages == null)
                conversation.messages  = new Messages();
            else
                conversation.messages.clear();
            conversation.messages.addAll(messages);
            conversation.text = messages.get(messages.size()-1).text;
            conversation.date = messages.get(messages.size()-1).date;
            conversation.unread = false;

            //update it into file
            ConversationsController.getInstance(this).updateConversation(conversation);
        } else if (friend != null && !messages.isEmpty()) {
            //save it into file
            ConversationsController.getInstance(this).addNewConversation(friend, messages.get(0));
        }

        // Same user id resolution as above, with 0 meaning none.
        int convId = 0;
        if (conversation != null) {
            if (conversation.conversator != null)
                convId = conversation.conversator.user_id;
        } else if (friend != null)
            convId = friend.user_id;

        //if the user leaves the conversation, we mark the last message correspondent to this conversation as read in the server
        if (messages != null && !messages.isEmpty() && convId != 0) {
            Message lastMessage = messages.get(messages.size() - 1);
            MyIntentService.startMarkingMessageAsRead(this, lastMessage.id, convId);
        }

        // The spinner is turned off here so it is not left running while the receiver is
        // unregistered.
        mySwipeRefreshLayout.setRefreshing(false);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mBcastReceiver
        );
    }

    @OnClick(R.id.cancel_image)
    void goBack() {
        finish();
    }

    @OnClick(R.id.sendButton)
    void sendMessage() {
        // Sending is ignored until the profile is loaded and the adapter exists, since the message
        // needs my user id and the list needs an adapter to show it.
        if (profile == null || mAdapter == null)
            return;
        if (TextUtils.isEmpty(messageEditTxt.getText().toString().trim())) {
            Toast.makeText(this, "The text can not be empty", Toast.LENGTH_SHORT).show();
        } else {
            // The same trimmed text that passed the empty check is the one sent.
            String msgText = messageEditTxt.getText().toString().trim();

            //deleting the text from the edittext
            messageEditTxt.setText("");

            //sending the message to the server
            int id = 0;
            // A message sent from the friend path goes through the new-conversation service call.
            boolean isNewConv = false;
            if (conversation != null)
                id = conversation.conversator.user_id;
            else if (friend != null) {
                id = friend.user_id;
                isNewConv = true;
            }

            // The message is built locally with the current time and my user id and shown at once,
            // before the server answers.
            Message message = new Message();
            message.text = msgText;
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            message.date = now;
            message.sender_id = profile.creator_user_id;
            message.unread = false;

            //adding the message to the list of messages
            messages.add(message);
            //updating the adapter
            mAdapter.notifyItemInserted(messages.size()-1);
            recyclerView.smoothScrollToPosition(messages.size()-1);

            // Only the first message sent to a friend on an empty chat creates the stored
            // conversation.
            if (isEmptyMessages && friend != null) {
                isEmptyMessages = false;
                ConversationsController.getInstance(this).addNewConversation(friend, message);

            }

            //save it into file
            File file = new File(this.getFilesDir(), id + ".json");
            // The message is added to the per-user file before the network request.
            MessagesController.getInstance(file).addMessageToList(message);

            // With no known user id (0) the message is only kept locally and no request is made.
            if (id != 0) {
                mySwipeRefreshLayout.setRefreshing(true);
                if (!isNewConv)
                    MyIntentService.startSendingMessage(this, id, msgText);
                else
                    MyIntentService.startSendingMessageNewConv(this, id, msgText);
            }
        }
    }
}
