/*
 * Shows a profile header and routes taps to screens for creations, collections, followers,
 * following, contact invites and profile editing, opening each list with IS_MINE true and the
 * current profile attached. The base class resolves the user and starts the profile fetch in
 * onCreate. The receiver built here takes the GET_PROFILE result while it is registered between
 * onResume and onPause, then redraws the header through setViews. Sharing takes two steps: onClick
 * shows a SocialShareDialog, and its callback onButtonClicked builds the text for the chosen
 * network, launches it and reports the share through MyIntentService.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.ProfileController;
import com.tortedex.beqbe.dialogs.SocialShareDialog;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

public class ProfileActivityMain extends ProfileBaseActivity implements SocialShareDialog.ShareDialogListener,
        View.OnClickListener {

    /**
     * Dialog from the last share tap. onButtonClicked dismisses it, so that callback depends on
     * onClick having set this first.
     */
    private SocialShareDialog share;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Height handed to each share dialog, computed once in onCreate.
     */
    private int dialogHeight = 0;

    /**
     * Built in onCreate but only registered from onResume to onPause, so profile results that
     * arrive while paused are not seen here.
     */
    private BroadcastReceiver mBcastReceiver;

    @SuppressWarnings("UnusedDeclaration")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pofile_main2);

        // Receives activity results forwarded from onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // If 240 dp converts to 720 px and the status bar is 72 px, the dialog gets 648 px. With
        // no status bar resource the full 720 px is used.
        dialogHeight = Util.dpToPx(240.0) - getStatusBarHeight();

        // Draws the profile the base onCreate resolved, from extras or the cached controller copy,
        // before the fetched one arrives.
        setViews();

        findViewById(R.id.shareProfileBtn).setOnClickListener(this);
        findViewById(R.id.editProfileBtn).setOnClickListener(this);
        findViewById(R.id.cubesRelParent).setOnClickListener(this);
        findViewById(R.id.collectionsRelParent).setOnClickListener(this);
        findViewById(R.id.seguidoresRelParent).setOnClickListener(this);
        findViewById(R.id.seguidosRelParent).setOnClickListener(this);
        findViewById(R.id.inviteBtn).setOnClickListener(this);

        // Toolbar and Cube Menu
        setToolbarBehavior();
        // The cube menu is attached to the app bar's parent. The base onResume uses the controller
        // created here, so this call must stay in onCreate.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.app_bar).getParent();
        startCubeMenuController(viewGroup);

        Bundle b = getIntent().getExtras();

        // Only the first flag that is true, in this order, is honoured. The sub-screen gets the
        // profile held at this moment, which may be the cached copy rather than the fetched one.
        if(b != null){
            if(b.getBoolean("go_to_creations", false)){
                openCreationsAtivity();
            }else if (b.getBoolean("go_to_followers", false)) {
                openFollowersActivity();
            }else if (b.getBoolean("go_to_following", false)) {
                openFollowingActivity();
            }else if (b.getBoolean("go_to_collections", false)) {
                openCollectionsActivity();
            }
        }

        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other actions are ignored. The dialog shown by the base onCreate is hidden for
                // both success and error.
                if("com.tortedex.beqbe.services.action.GET_PROFILE".equals(intent.getAction())) {
                    hideProgressDialog();
                    // On error the profile already shown is kept and only a toast appears.
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_obtener_perfil, Toast.LENGTH_SHORT).show();
                    } else {
                        profile = (Profile) intent.getSerializableExtra("com.tortedex.beqbe.PROFILE");
                        // A missing profile extra leaves the current header untouched.
                        if (profile != null) {
                            setViews();
                        }
                    }
                }
            }
        };
    }

    /**
     * Like the other open helpers, this marks the target as the user's own list and passes the
     * current profile, which is null if none was resolved.
     */
    private void openFollowingActivity() {
        Intent seguidosInt = new Intent(this, ProfileActivityFollowed.class);
        seguidosInt.putExtra("com.tortedex.beqbe.IS_MINE", true);
        seguidosInt.putExtra("com.tortedex.beqbe.PROFILE", profile);
        startActivity(seguidosInt);
    }

    private void openFollowersActivity() {
        Intent seguidoresInt = new Intent(this, ProfileActivityFollowers.class);
        seguidoresInt.putExtra("com.tortedex.beqbe.IS_MINE", true);
        seguidoresInt.putExtra("com.tortedex.beqbe.PROFILE", profile);
        startActivity(seguidoresInt);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored. Each tapped view gets this listener in onCreate.
        switch (v.getId()){
            case R.id.cubesRelParent:
                openCreationsAtivity();
                break;
            case R.id.collectionsRelParent:
                openCollectionsActivity();
                break;
            case R.id.shareProfileBtn:
                // A new dialog is created on every tap and replaces the one in the field.
                share = SocialShareDialog.newInstance(dialogHeight);
                share.show(getSupportFragmentManager(), "share");
                break;
            case R.id.seguidoresRelParent:
                openFollowersActivity();
                break;
            case R.id.seguidosRelParent:
                openFollowingActivity();
                break;
            case R.id.inviteBtn:
                openInviteContactsActivity();
                break;
            case R.id.editProfileBtn:
                Intent editProfInt = new Intent(this, EditProfileActivity.class);
                startActivity(editProfInt);
                break;
            default:
                break;
        }
    }

    private void openInviteContactsActivity() {
        Intent inviteInt = new Intent(this, ContactsActivity.class);
        startActivity(inviteInt);
    }

    private void openCollectionsActivity() {
        Intent profColsIntent = new Intent(this, ProfileActivity2.class);
        profColsIntent.putExtra("com.tortedex.beqbe.IS_MINE", true);
        profColsIntent.putExtra("com.tortedex.beqbe.PROFILE", profile);
        startActivity(profColsIntent);
    }

    private void openCreationsAtivity() {
        Intent profIntent = new Intent(this, ProfileActivityCreations.class);
        profIntent.putExtra("com.tortedex.beqbe.IS_MINE", true);
        profIntent.putExtra("com.tortedex.beqbe.PROFILE", profile);
        startActivity(profIntent);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The controller's copy replaces the shown profile only when both exist and the thumbnail
        // (if the new one has one) or the name differs. For example, a new name triggers a redraw,
        // but a new thumbnail of null does not.
        Profile prof = ProfileController.getInstance(this).getProfile();
        if(prof != null && profile != null){
            if((prof.thumbnail != null && !prof.thumbnail.equals(profile.thumbnail)) || !prof.name.equals(profile.name)){
                profile = prof;
                setViews();
            }
        }
        // Registered after the comparison so fetch results received from here on can overwrite the
        // controller's copy.
        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_PROFILE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
        // Paired with the registration in onResume, so the receiver is never left registered
        // across pauses.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when the lookup finds
     * no resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onButtonClicked(int viewId) {

        // Without a profile there is nothing to link to, so the dialog is closed and nothing is
        // reported.
        if (profile == null) {
            share.dismiss();
            return;
        }
        // The profile's url is placed into the profile_preurl pattern to form the shared link.
        String urlToShare = String.format(getString(R.string.profile_preurl), profile.url);
        // The trailing space keeps the name apart from the following words in the share text. A
        // profile is always loaded at this point.
        String profName = "";
        if(profile != null){
            profName = profile.name + " ";
        }

        share.dismiss();
        String social = "";
        // The social tag records which network was picked and is sent with the share report below.
        switch (viewId){
            // Both ids compose an email through a mailto: SENDTO intent, with the link given to
            // Html.fromHtml as an HTML anchor.
            case R.id.share_email:
            case R.id.share_beqbe:
                String shareText = String.format(getString(R.string.share_profile_text), profName, Html.fromHtml("<a href=\""+urlToShare+"\">"+urlToShare+"</a>"));
                social = "mail";
                Intent mails = new Intent(Intent.ACTION_SENDTO);
                mails.setData(Uri.parse("mailto:"));
                mails.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.profile__mail_subject), profile.name));
                mails.putExtra(Intent.EXTRA_TEXT, shareText);
                // Starts the mail app as a new task, separate from this activity's task.
                mails.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mails);
                break;
            case R.id.share_face:
                shareText = String.format(getString(R.string.share_profile_text), profName, Uri.parse(urlToShare).toString());
                social = "facebook";
                // When the Facebook share dialog can't show link content, nothing opens, but the
                // share is still reported below.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(shareText)
                            .setContentUrl(Uri.parse(urlToShare))
                            .build();
                    shareDialog.show(linkContent);
                }
                break;
            case R.id.share_google:
                shareText = String.format(getString(R.string.share_profile_text), profName, Uri.parse(urlToShare).toString());
                social = "google-plus";
                Intent shareIntent = new PlusShare.Builder(this)
                        .setType("text/plain")
                        .setText(shareText)
                        .setContentUrl(Uri.parse(urlToShare))
                        .getIntent();
                // Request code 0 brings the result back through onActivityResult.
                startActivityForResult(shareIntent, 0);
                break;
            case R.id.share_twitter:
                shareText = String.format(getString(R.string.share_profile_text), profName, Uri.parse(urlToShare).toString());
                social = "twitter";
                String tweetUrl;
                // With the Twitter app installed the text goes straight to it. Otherwise the web
                // tweet intent opens, with the text URL-encoded so spaces and symbols survive in
                // the query string.
                if(Util.isPackageInstalled(this, "com.twitter.android")){
                    Intent twitterInt = new Intent(Intent.ACTION_SEND);
                    twitterInt.setType("text/*");
                    twitterInt.setPackage("com.twitter.android");
                    twitterInt.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(twitterInt);
                }else{
                    tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(shareText);
                    Uri uri = Uri.parse(tweetUrl);
                    shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(shareIntent);
                }
                break;
            case R.id.share_whatsapp:
                social = "whatsapp";
                shareText = String.format(getString(R.string.share_profile_text), profName, urlToShare);
                // If WhatsApp is missing, only a toast appears, yet the share is still reported.
                if (Util.isPackageInstalled(this, "com.whatsapp")) {
                    Intent whatsapp = new Intent();
                    whatsapp.setPackage("com.whatsapp");
                    whatsapp.setAction(android.content.Intent.ACTION_SEND);
                    whatsapp.putExtra(Intent.EXTRA_TEXT, shareText);
                    whatsapp.setType("text/plain");
                    startActivity(whatsapp);
                } else {
                    Toast.makeText(this, R.string.no_whatsapp, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        // This runs for every button id, including unknown ones, where social stays empty.
        MyIntentService.startSendingShare(this, profile.id, social);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK handle results for its own request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
