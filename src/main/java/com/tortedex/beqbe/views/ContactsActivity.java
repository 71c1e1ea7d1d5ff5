/*
 * Shows a selectable list of friends to follow and adds the matches a background lookup finds
 * among the phone's contact emails. The list starts from what EmailsResponseController stores. On
 * every resume with READ_CONTACTS granted, it reads the contact emails, starts MyIntentService and
 * registers one local receiver for both lookup and follow results; onPause unregisters it. Row
 * taps and the select-all button change each friend's selected flag. The send button starts one
 * follow request per selected friend with a nonzero id and counts the replies. When the last reply
 * arrives, it keeps only the unselected friends, saves them and shows a confirmation whose OK
 * opens InviteContactsActivity, as the skip button does.
 */
package com.tortedex.beqbe.views;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.FriendsAdapter;
import com.tortedex.beqbe.controllers.ContactsController;
import com.tortedex.beqbe.controllers.EmailsResponseController;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.listener.ItemClickedListener;
import com.tortedex.beqbe.listener.RecyclerTouchListener;
import com.tortedex.beqbe.model.EmailsResponse;
import com.tortedex.beqbe.model.Friend;
import com.tortedex.beqbe.model.Friends;
import com.tortedex.beqbe.services.MyIntentService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the confirmation dialog listener so that the OK button of the dialog shown after the
 * follow requests can move on to the invitation screen.
 */
public class ContactsActivity extends ProgressDialogActivity implements CustomConfirmationDialog.CustomConfirmationDialogListener {

    @BindView(R.id.contacts_recycler)
    RecyclerView recyclerView;

    @BindView(R.id.btnSelect)
    AppCompatButton btnSelect;

    @BindView(R.id.sendInvites)
    AppCompatImageButton sendInvites;

    @BindView(R.id.no_users_found)
    TextView noUsersFound;

    private FriendsAdapter adapter;

    /**
     * Flipped by selectAll and recomputed from selectedCount after each row tap, so the next
     * select-all click does the opposite of the current state.
     */
    private boolean areAllSelected = false;
    /**
     * Counters for one send round: requests is the number of follow calls started, sended is the
     * number of replies received so far, and oks plus fails always equals sended.
     */
    private int requests = 0;
    private int sended = 0;
    private int oks = 0;
    private int fails = 0;
    /**
     * Number of friends whose selected flag was turned on through this screen; it is used only to
     * decide areAllSelected.
     */
    private int selectedCount = 0;

    private Friends friends;
    private BroadcastReceiver mBcastReceiver;

    private static final int REQUEST_PERMISSIONS = 77;

    /**
     * onResume runs checkPermissions on every return, so this flag stops the explanation or the
     * system prompt from appearing more than once per activity instance.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ButterKnife.bind(this);

        // The stored list may be null; an empty Friends keeps the later size and loop calls
        // working.
        friends = EmailsResponseController.getInstance(this).getFriendsToFollow();

        if (friends == null)
            friends = new Friends();

        // With nothing to show, a progress dialog with an empty message waits for the lookup
        // broadcast, the send button is hidden and the "no users" text is shown until
        // addNewContactTolist finds someone.
        if (friends.isEmpty())
        {
            showProgressDialog("");
            sendInvites.setVisibility(View.INVISIBLE);
            noUsersFound.setVisibility(View.VISIBLE);
        }

        // The label is formatted with the friend count, so with 3 friends the string receives 3.
        btnSelect.setText(String.format(getString(R.string.seleccionar_todos),friends.size()));

        adapter = new FriendsAdapter(friends);

        LinearLayoutManager lm = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);

        // A row tap flips that friend's selection and refreshes only that row.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickedListener()
        {
            @Override
            public void onClick(int position)
            {
                Friend friend = friends.get(position);
                friend.selected = !friend.selected;

                if (!friend.selected)
                    --selectedCount;
                else
                    ++selectedCount;

                // Example: with 4 friends and 3 selected, tapping the fourth makes selectedCount 4
                // and areAllSelected true; tapping it again drops the count to 3 and sets it back
                // to false.
                areAllSelected = selectedCount == friends.size();

                adapter.notifyItemChanged(position);
            }

        }));

        // One receiver serves both service actions and tells them apart by the intent action.
        mBcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS_FROM_PHONE".equals(intent.getAction()))
                {
                    // A contacts lookup broadcast closes the progress dialog, including the one
                    // shown in onCreate when the list is empty.
                    hideProgressDialog();

                    boolean error = intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false);

                    if (error)
                        Toast.makeText(context, R.string.error_obtener_contactos, Toast.LENGTH_SHORT).show();
                    else
                    {
                        // Only the can_follow part of the response is merged into the list, and
                        // the select-all label is then updated with the new count.
                        EmailsResponse emailsResponse = (EmailsResponse) intent.getSerializableExtra("emails_response");
                        addNewContactTolist(emailsResponse.can_follow);

                        // actualizar el numero de amigos
                        btnSelect.setText(String.format(getString(R.string.seleccionar_todos), friends.size()));
                    }
                }
                else if ("com.tortedex.beqbe.services.action.FOLLOW_USER".equals(intent.getAction()))
                {
                    // Each FOLLOW_USER broadcast counts as one reply, whether it failed or
                    // succeeded.
                    ++sended;

                    boolean error = intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false);

                    if (error)
                        ++fails;
                    else
                        ++oks;

                    // Example: with requests 3, the first two replies only update the dialog text;
                    // the third closes it and rebuilds the list.
                    if (sended == requests)
                    {
                        hideProgressDialog();

                        // keep the friends that haven't been followed
                        Friends contsAux = new Friends();

                        int friendsSize = friends.size();

                        // get las friends that haven't been selected
                        for (Friend f : friends)
                        {
                            if (!f.selected)
                                contsAux.add(f);
                        }

                        // The same Friends instance given to the adapter is cleared and refilled
                        // rather than replaced; selected friends with id 0 are dropped too,
                        // although no request was sent for them.
                        friends.clear();

                        if (!contsAux.isEmpty())
                            friends.addAll(contsAux);

                        // The old size is announced as removed and the kept count as inserted. For
                        // example, 5 friends with 2 unselected give a removal of 0 to 4 and an
                        // insertion of 0 to 1.
                        adapter.notifyItemRangeRemoved(0, friendsSize);

                        if(!contsAux.isEmpty())
                            adapter.notifyItemRangeInserted(0, contsAux.size());

                        // The saved list now holds only unselected friends, so the next time the
                        // screen opens it starts from them.
                        EmailsResponseController.getInstance(ContactsActivity.this).updateFriendsToFollow(friends);

                        CustomConfirmationDialog dialog = CustomConfirmationDialog.newInstance(R.string.following_requests_sended_title,
                                R.string.following_requests_sended_msg, false);
                        // Not cancelable, so the only way out of the dialog is OK, which leads to
                        // goToInvitationActivity.
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "CONFIRM_DIALOG");
                    }
                    else
                    {
                        // The format arguments are given in the order sended, requests, oks,
                        // fails.
                        updateDialogMessage(String.format(Locale.getDefault(), getString(R.string.sended_following_requests), sended, requests, oks, fails));
                    }
                }
            }
        };
    }

    // añadir aqueles amigos que aínda non están na lista
    private void addNewContactTolist(Friends friendsAux)
    {
        // A null or empty result changes nothing, including the visibility of the button and the
        // empty text.
        if (friendsAux != null && !friendsAux.isEmpty())
        {
            sendInvites.setVisibility(View.VISIBLE);
            noUsersFound.setVisibility(View.INVISIBLE);

            // An empty list takes all incoming friends at once.
            if (friends.size() == 0)
            {
               friends.addAll(friendsAux);
               adapter.notifyItemRangeInserted(0, friendsAux.size());
            }
            else
            {
                // Otherwise only friends whose id is not already present are kept, comparing ids
                // with == against every current entry.
                Friends fs = new Friends();

                for (Friend f1 : friendsAux)
                {
                    boolean exists = false;

                    for (Friend f2 : friends)
                    {
                        if (f1.id == f2.id)
                        {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists)
                        fs.add(f1);
                }

                // New friends go to the top. Example: current [A, B] and incoming [B, C] give [C,
                // A, B] and an insertion of one item at position 0.
                friends.addAll(0, fs);
                adapter.notifyItemRangeInserted(0, fs.size());
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Without the permission nothing is started or registered here; the lookup then starts
        // from onRequestPermissionsResult once access is granted.
        if (checkPermissions())
        {
            // obtener a lista de contactos correos de ber
            ArrayList<String> emails = ContactsController.getInstance(this).getContactsEmails();

            // comprobar a lista de emails
            MyIntentService.startGettingContacts(this, emails);

            IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS_FROM_PHONE");
            filter.addAction("com.tortedex.beqbe.services.action.FOLLOW_USER");
            // Registered on every resume that has the permission and unregistered on every pause,
            // so no broadcast reaches the activity while it is paused.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Closes any progress dialog still open, including a follow round in progress, when the
        // activity leaves the foreground.
        hideProgressDialog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

    @OnClick(R.id.btnSaltar)
    void skipAddingFriends()
    {
        goToInvitationActivity();
    }

    private void goToInvitationActivity()
    {
        Intent inviteIntent = new Intent(this, InviteContactsActivity.class);
        // NO_HISTORY keeps the invitation screen out of the back stack once the user leaves it,
        // and finish removes this screen, so Back does not return here.
        inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(inviteIntent);
        finish();
    }

    @OnClick(R.id.btnSelect)
    void selectAll()
    {
        if (friends != null && !friends.isEmpty())
        {
            // From a partial selection areAllSelected is false, so the first click selects
            // everyone.
            areAllSelected = !areAllSelected;

            // Loops over a copy and writes each flag through that friend's index in the live list.
            Friends friendsAux = new Friends(friends);

            for(Friend friend : friendsAux)
            {
                int position = friends.indexOf(friend);
                friends.get(position).selected = areAllSelected;
            }

            if (areAllSelected)
                selectedCount = friends.size();
            else
                selectedCount = 0;

            adapter.notifyItemRangeChanged(0, friends.size());
        }
    }

    @OnClick(R.id.sendInvites)
    void startFollowingUsers()
    {
        // The counters are reset before the loop so that replies from this round are compared with
        // this round's request count.
        showProgressDialog(getString(R.string.siguiendo_usuarios));

        requests = 0;
        sended = 0;
        oks = 0;
        fails = 0;

        // recorrer todolos contactos de ber que hai no movil e mandarlo a seguir
        for (Friend friend : friends)
        {
            // Selected friends with id 0 get no request and do not count toward requests.
            if (friend.id != 0 && friend.selected)
            {
                ++requests;
                MyIntentService.startFollowingUser(this, friend.id);
            }
        }

        // to continue to the next activity
        if (requests == 0)
        {
            hideProgressDialog();
            goToInvitationActivity();
        }
    }

    @Override
    public void onDialogOkClick()
    {
        goToInvitationActivity();
    }

    private boolean checkPermissions()
    {
        // Returns true only when the permission is already granted. Otherwise, on the first check
        // only, it shows the explanation or asks the system; it returns false.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED))
        {
            if (!permissionRequested)
            {
                permissionRequested = true;

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
                {
                    // The explanation's OK asks for the permission again, and its Cancel finishes
                    // the activity.
                    showRationaledialog();
                }
                else
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSIONS);
            }

            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only this screen's request code; an empty result array is ignored.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0)
        {
            boolean cameraAccepted =  grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!cameraAccepted)
            {
                // After a denial the explanation is shown again only while the system still
                // reports that a rationale should be shown, which needs API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
                        showRationaledialog();
                }
            }
            else
            {
                // obtener a lista de contactos correos de ber
                ArrayList<String> emails = ContactsController.getInstance(this).getContactsEmails();
                // On a grant the contact lookup starts directly, because the onResume that runs
                // before this callback skipped it.
                MyIntentService.startGettingContacts(this, emails);
            }
        }
    }

    private void showRationaledialog()
    {
        ContactsActivity.this.showMessageOKCancel(getString(R.string.explicacion_permiso_camara),
        (dialog1, which) ->
        {
            // The same listener serves both buttons, so the branch depends on which button was
            // pressed.
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // Activity.requestPermissions exists only from API 23, hence the version
                    // check.
                    if (Build.VERSION.SDK_INT >= 23)
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSIONS);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    finish();
                    break;
            }
        });
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        // Both buttons get the same listener; showRationaledialog tells them apart by the button
        // value.
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(R.string.ok, okListener)
        .setNegativeButton(R.string.cancel, okListener)
        .create()
        .show();
    }
}
