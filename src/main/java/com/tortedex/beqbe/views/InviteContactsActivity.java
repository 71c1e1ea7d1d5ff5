/*
 * Lists the contacts that EmailsResponseController reports as invitable once READ_CONTACTS is
 * granted, and sends invites to the ones the user ticks. onResume either builds the list through
 * startRecycler or asks for the permission a single time, and onRequestPermissionsResult builds it
 * after a grant or shows the rationale dialog after a denial. Row taps and the select-all button
 * change each contact's selected flag while keeping selectedCount and areAllSelected in step.
 * startSendingInvites hands the ticked emails to MyIntentService, and a SEND_INVITES local
 * broadcast then closes the progress dialog and shows an error toast or a confirmation dialog
 * whose OK finishes the activity.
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
import com.tortedex.beqbe.adapters.InviteFriendsAdapter;
import com.tortedex.beqbe.controllers.EmailsResponseController;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.listener.ItemClickedListener;
import com.tortedex.beqbe.listener.RecyclerTouchListener;
import com.tortedex.beqbe.model.EmailsResponse;
import com.tortedex.beqbe.services.MyIntentService;

import java.util.ArrayList;
import java.util.List;

public class InviteContactsActivity extends ProgressDialogActivity
        implements CustomConfirmationDialog.CustomConfirmationDialogListener{


    @BindView(R.id.contacts_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.btnSelect)
    AppCompatButton btnSelect;
    @BindView(R.id.sendInvites)
    AppCompatImageButton sendInvites;
    @BindView(R.id.no_users_found)
    TextView noUsersFound;

    /**
     * Replaced on each startRecycler call and passed to the adapter; startSendingInvites edits
     * this same list in place, then sends range notifications to the adapter.
     */
    private List<EmailsResponse.CanInvite> contacts;
    private InviteFriendsAdapter adapter;
    /** One tap listener at a time: startRecycler runs again on each resume. */
    private RecyclerView.OnItemTouchListener touchListener;

    private BroadcastReceiver mBcastReceiver;
    /**
     * Request code shared by both permission requests below, so onRequestPermissionsResult can
     * pick out their results.
     */
    private static final int REQUEST_PERMISSIONS = 77;
    /**
     * Set on the first resume that finds the permission missing, so later resumes without a grant
     * don't raise the request or the rationale again.
     */
    private boolean permissionRequested = false;

    /**
     * Tracks whether selectedCount equals the list size; selectAll flips this value to decide
     * whether to tick or clear the rows.
     */
    private boolean areAllSelected = false;
    /**
     * Number of contacts whose selected flag is true, kept up to date by row taps and selectAll.
     * With 3 contacts, ticking two gives 2 and areAllSelected false; ticking the third gives 3 and
     * true, so the next select-all press clears them all.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contacts);
        ButterKnife.bind(this);

        // Receiver for the actions we want our activity to respond to.
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if ("com.tortedex.beqbe.services.action.SEND_INVITES".equals(intent.getAction())){

                    InviteContactsActivity.this.hideProgressDialog();
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_sending_invites, Toast.LENGTH_SHORT).show();
                    } else {
                        CustomConfirmationDialog dialog = CustomConfirmationDialog.newInstance(R.string.invites_sended_title, R.string.invites_sended_message, false);
                        // Back or an outside touch cannot dismiss this dialog.
                        dialog.setCancelable(false);
                        // commitAllowingStateLoss is used because the broadcast can arrive after
                        // the state has been saved, when a plain commit would throw.
                        getSupportFragmentManager().beginTransaction().add(dialog, "CONFIRM_DIALOG").commitAllowingStateLoss();
                    }
                }
            }
        };

        // We register a BroadcastReceiver for the actions we want our activity
        // to respond.
        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.SEND_INVITES");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
        super.onDestroy();
    }

    /**
     * Reloads the contacts from the controller and builds a new adapter and layout manager on each
     * call. A null result is treated as an empty list, which hides the send button and shows the
     * no-users label instead of a list.
     */
    private void startRecycler() {
        contacts = EmailsResponseController.getInstance(this).getCanInviteFriends();

        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        // Fills the contact count into the seleccionar_todos format; with 12 contacts the label
        // carries 12.
        btnSelect.setText(String.format(getString(R.string.seleccionar_todos), contacts.size()));

        if (contacts.size() > 0) {

            sendInvites.setVisibility(View.VISIBLE);
            noUsersFound.setVisibility(View.INVISIBLE);

            adapter = new InviteFriendsAdapter(contacts);

            RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);

            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.addOnItemTouchListener(touchListener = new RecyclerTouchListener(this, recyclerView, new ItemClickedListener() {
                @Override
                public void onClick(int position) {
                    // The tapped position indexes contacts directly, so it relies on the adapter
                    // showing this list in the same order.
                    EmailsResponse.CanInvite contact = contacts.get(position);
                    contact.selected = !contact.selected;
                    if (!contact.selected) {
                        selectedCount--;
                    } else {
                        selectedCount++;
                    }
                    // Recomputed after each tap. Unticking one row of 3 drops selectedCount from 3
                    // to 2, which makes this false.
                    areAllSelected = (selectedCount == contacts.size());
                    adapter.notifyItemChanged(position);
                }
            }));

        } else {

            sendInvites.setVisibility(View.INVISIBLE);
            noUsersFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the permission is already held. Otherwise it shows the rationale or
     * starts the system request and returns false; the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions(){

        boolean granted = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.READ_CONTACTS)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                showRationaledialog();
            } else {
                // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the request
                // previously and ticked the 'Don't ask again' checkbox.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSIONS);
            }
        } else {
            granted = true;
        }

        return granted;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array means the request was interrupted, so nothing is done in
        // that case.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
            // Only READ_CONTACTS is requested, so the first result is the only one checked.
            boolean cameraAccepted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);

            if (!cameraAccepted) {

                // Permission denied: explain again why it is needed, unless the user asked not to be asked again.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // This Activity method exists only from API 23, hence the version check. When
                    // it returns false the user chose not to be asked again, and the list is not
                    // built.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        showRationaledialog();
                    }
                }

            } else {
                // Builds the list right after the grant, without waiting for the next resume.
                startRecycler();
            }
        }
    }

    /**
     * OK asks for the permission again through requestPermissions, and Cancel closes the activity.
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showRationaledialog() {

        showMessageOKCancel(getString(R.string.explicacion_permiso_camara), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSIONS);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Passes the same listener to both buttons, so the listener must switch on the button it
     * receives.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, okListener).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The permission is asked for only once here; later resumes just check whether it was granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            // Runs on every resume while the permission is held, so coming back reloads the
            // contacts from the controller and rebuilds the adapter.
            startRecycler();
        } else if (!permissionRequested) {
            permissionRequested = true;
            // The boolean result is ignored here; a later grant reaches startRecycler through
            // onRequestPermissionsResult.
            checkPermissions();
        }
    }

    @OnClick(R.id.btnSaltar)
    void skipAddingFriends(){
        finish();
    }
    @OnClick(R.id.btnSelect)
    void selectAll(){

        // contacts is null until startRecycler has run, and an empty list has nothing to toggle.
        if(contacts != null && !contacts.isEmpty()) {
            areAllSelected = !areAllSelected;

            // Loops over a copy and writes the new flag back into contacts through the index found
            // for each element.
            List<EmailsResponse.CanInvite> contactsAux = new ArrayList<>(contacts);

            for (EmailsResponse.CanInvite contact : contactsAux) {
                int position = contacts.indexOf(contact);
                contacts.get(position).selected = areAllSelected;
            }

            // Sets the count to match the flags just written: the full size when ticking, zero
            // when clearing.
            if(areAllSelected) {
                selectedCount = contacts.size();
            } else {
                selectedCount = 0;
            }

            adapter.notifyItemRangeChanged(0, contacts.size());
        }
    }
    /**
     * Splits contacts into ticked emails and unticked entries, then rewrites the list and the
     * controller's stored copy with the unticked ones only, so sent contacts do not come back on
     * the next startRecycler. With 5 contacts and 2 ticked, this sends 2 emails, notifies removal
     * of 5 rows and insertion of 3. With none ticked, the activity finishes without calling the
     * service.
     */
    @OnClick(R.id.sendInvites)
    void startSendingInvites(){

        ArrayList<String> emails = new ArrayList<>();
        List<EmailsResponse.CanInvite> emailsAux = new ArrayList<>();

        // Size captured before clear, since the removal notification needs the old row count.
        int contactsSize = contacts.size();
        for (EmailsResponse.CanInvite contact : contacts){

            if (contact.selected){

                emails.add(contact.email);
            } else {
                emailsAux.add(contact);
            }
        }

        contacts.clear();

        if (!emailsAux.isEmpty()){

            contacts.addAll(emailsAux);
        }

        adapter.notifyItemRangeRemoved(0, contactsSize);

        if (!emailsAux.isEmpty()) {
            adapter.notifyItemRangeInserted(0, emailsAux.size());
        }

        // Stores only the unticked contacts, which is what startRecycler reads back on the next
        // resume.
        EmailsResponseController.getInstance(this).updateCanInviteFriends(emailsAux);

        if ( emails.size() > 0 ){

            // Hidden again by the receiver once the SEND_INVITES broadcast arrives.
            showProgressDialog("");
            MyIntentService.startSendingInvites(this, emails);

        } else {
            finish();
        }
    }

    /**
     * Called from the confirmation dialog shown after a successful send.
     */
    @Override
    public void onDialogOkClick() {
        finish();
    }
}
