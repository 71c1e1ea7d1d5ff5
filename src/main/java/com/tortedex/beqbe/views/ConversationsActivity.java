/*
 * Hosts a single container that swaps between the conversations list and the contacts list, and
 * passes MyIntentService broadcasts to whichever fragment is in it. Fragments are looked up by the
 * tags CONVERSATIONS_FRAGMENT and FRIENDS_FRAGMENT, so the tags used when adding or replacing must
 * match the lookups in the receiver. The receiver is registered in onResume and unregistered in
 * onPause, where the cube menu's position is also saved and its joystick turned off.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.Tracker;
import com.tortedex.beqbe.AnalyticsApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.CubeMenuController;
import com.tortedex.beqbe.model.Conversations;
import com.tortedex.beqbe.model.Friends;
import com.tortedex.beqbe.model.Message;

public class ConversationsActivity extends ProgressDialogActivity {

    private BroadcastReceiver mBcastReceiver;
    private CubeMenuController cubeMenuController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        ButterKnife.bind(this);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // The cube menu is attached to the parent of the fragment container, using the analytics
        // tracker taken from the application.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.convs_frag).getParent();
        cubeMenuController = new CubeMenuController(this, viewGroup, mTracker);

        //the fragment is restored by the system when there is a saved state
        if (findViewById(R.id.convs_frag) != null && savedInstanceState == null) {

            ConversationsFragment convsFragment = ConversationsFragment.newInstance();

            getSupportFragmentManager().beginTransaction().
                    add(R.id.convs_frag, convsFragment, "CONVERSATIONS_FRAGMENT").commit();
        }

        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The error flag is checked before the action, so an error broadcast never reaches
                // the fragments; handleError reacts to only two actions.
                if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                    ConversationsActivity.this.handleError(intent.getAction());
                } else if ("com.tortedex.beqbe.services.action.GET_CONVERSATIONS".equals(intent.getAction())) {

                    //if we don't receive an error we get the list of conversations
                    //and send it to the conversations fragment
                    Conversations conversationsAux = (Conversations)
                            intent.getSerializableExtra("conversations");

                    ConversationsFragment convsFrag = (ConversationsFragment) getSupportFragmentManager().
                            findFragmentByTag("CONVERSATIONS_FRAGMENT");

                    // While the contacts list is shown, the conversations fragment has been
                    // replaced and is not found, so the result is dropped.
                    if (convsFrag != null)

                        convsFrag.updateConversationList(conversationsAux);

                } else if ("com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS".equals(intent.getAction())) {

                    //if we don't receive an error we get the list of contacts
                    //and send it to the friends fragment
                    Friends friendsAux = (Friends) intent.getSerializableExtra("friends");

                    FriendsFragment friendsFrag = (FriendsFragment) getSupportFragmentManager().
                            findFragmentByTag("FRIENDS_FRAGMENT");

                    // Likewise the contacts result is dropped while the conversations list is
                    // shown.
                    if (friendsFrag != null)
                        friendsFrag.updateFriendsList(friendsAux);

                } else if ("com.tortedex.beqbe.services.action.NEW_MESSAGE_RECEIVED".equals(intent.getAction())) {

                    Message msg = (Message) intent.getSerializableExtra("message");

                    ConversationsFragment convsFrag = (ConversationsFragment) getSupportFragmentManager()
                            .findFragmentByTag("CONVERSATIONS_FRAGMENT");

                    // A new message only updates the last-message preview of the conversations
                    // list when that list is on screen.
                    if (msg != null && convsFrag != null) {
                        convsFrag.updateConversationLastMessage(msg);
                    }
                }
            }
        };
    }

    /**
     * Both handled actions show the same toast text; any other action with an error is ignored.
     */
    private void handleError(String action) {
        if ("com.tortedex.beqbe.services.action.GET_CONVERSATIONS".equals(action)) {
            Toast.makeText(this, R.string.error_obtener_alertas, Toast.LENGTH_SHORT).show();
        } else if ("com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS".equals(action)) {
            Toast.makeText(this, R.string.error_obtener_alertas, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Restores the cube menu's joystick position when the screen returns.
        cubeMenuController.getJoystickPos();

        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_CONVERSATIONS");
        filter.addAction("com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS");
        filter.addAction("com.tortedex.beqbe.services.action.NEW_MESSAGE_RECEIVED");

        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
    }


    @Override
    protected void onPause() {

        super.onPause();

        if (cubeMenuController != null) {
            cubeMenuController.updateCubeMenuPosition();
            cubeMenuController.toggleJoystick(false);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

    @OnClick(R.id.textViewContacts)
    void goToContactsView() {

        FriendsFragment friendsFragment = FriendsFragment.newInstance();

        // replace leaves only one fragment in the container, and the transaction is not added to
        // the back stack, so Back does not return to the previous list.
        getSupportFragmentManager().beginTransaction().replace(R.id.convs_frag, friendsFragment,
                "FRIENDS_FRAGMENT").commit();
    }

    @OnClick(R.id.textViewConvs)
    void goToConvsView() {

        ConversationsFragment convsFragment = ConversationsFragment.newInstance();

        // The tag must stay CONVERSATIONS_FRAGMENT or the receiver will no longer find this
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.convs_frag, convsFragment,
                "CONVERSATIONS_FRAGMENT").commit();
    }
}
