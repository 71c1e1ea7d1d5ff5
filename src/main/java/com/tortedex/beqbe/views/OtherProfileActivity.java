/*
 * Shows another user's profile. It lets the viewer follow or unfollow that user, open their
 * creations, collections, followers and followed lists, and share the profile link. onCreate sizes
 * the bucket images from the cube menu width, wires the click listeners and the Facebook share
 * dialog, and fills the views if the inherited profile is already set. Follow and unfollow
 * requests go through MyIntentService. Their results, and GET_PROFILE loads, come back as local
 * broadcasts that update profile and the follow button icon, but only while the activity is
 * between onResume and onPause. The share button opens SocialShareDialog, whose choice returns
 * through onButtonClicked, builds a network-specific intent and reports the share to the service.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.dialogs.SocialShareDialog;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

public class OtherProfileActivity extends ProfileBaseActivity
        implements View.OnClickListener,
        SocialShareDialog.ShareDialogListener,
        CustomConfirmationDialog.CustomConfirmationDialogListener{

    private BroadcastReceiver mBcastReceiver;

    private int imgSide;

    private ShareDialog shareDialog;  // Facebook
    private CallbackManager callbackManager;

    private SocialShareDialog share;
    /**
     * Height handed to SocialShareDialog.newInstance: 240dp in pixels minus the status bar height.
     */
    private int dialogHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile_main2);

        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.app_bar).getParent();
        startCubeMenuController(viewGroup);

        //Calculamos las medidas de las imagenes de los buckets, sabiendo cuanto ancho hay en pantalla
        // para ellas, al haber 2 imagenes por fila. imgSide es el tamaño de la imagen y 4 es el margen
        // con el padding
        int parentRelWidth = cubeMenuController.width;
        //Como la imagen aparece en dos columnas, calculamos el ancho que tiene para CADA UNA y le restamos el margen
        imgSide = ((parentRelWidth/2)-Util.dpToPx(24));
        //Este ancho debe dividirse a su vez entre los dos cubos que habrá y posteriormente
        //meter margen para que no se peguen tanto
        imgSide = (imgSide/2)- Util.dpToPx(4);

        // Needed so onActivityResult can pass activity results to the Facebook SDK, which delivers
        // them to the callback registered below.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        dialogHeight = Util.dpToPx(240) - Util.getStatusBarHeight(this);

        setToolbarBehavior();

        // Local captured by the receiver below. Its icon tracks followed_by_profile: seguir_perfil
        // when false, desseguir_perfil when true or when profile is null.
        AppCompatImageButton editBtn = (AppCompatImageButton) findViewById(R.id.editProfileBtn);
        editBtn.setOnClickListener(this);

        if (profile != null && !profile.followed_by_profile){

            editBtn.setImageResource(R.drawable.seguir_perfil);
        } else {

            editBtn.setImageResource(R.drawable.desseguir_perfil);
        }

        findViewById(R.id.shareProfileBtn).setOnClickListener(this);
        findViewById(R.id.cubesRelParent).setOnClickListener(this);
        findViewById(R.id.collectionsRelParent).setOnClickListener(this);
        findViewById(R.id.shareProfileBtn).setOnClickListener(this);
        findViewById(R.id.seguidoresRelParent).setOnClickListener(this);
        findViewById(R.id.seguidosRelParent).setOnClickListener(this);

        if (profile != null){

            setViews();
        }

        // Receiver for the actions we want our activity to respond to.
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                OtherProfileActivity.this.hideProgressDialog();

                if ("com.tortedex.beqbe.services.action.GET_PROFILE".equals(intent.getAction())) {

                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_obtener_perfil, Toast.LENGTH_SHORT).show();
                    } else {

                        // Replaces the inherited profile with the one carried in the broadcast
                        // before the views are refilled.
                        profile = (Profile) intent.getSerializableExtra("com.tortedex.beqbe.PROFILE");

                        if (profile != null){

                            setViews();

                            if (!profile.followed_by_profile){

                                editBtn.setImageResource(R.drawable.seguir_perfil);
                            } else {

                                editBtn.setImageResource(R.drawable.desseguir_perfil);
                            }
                        }
                    }

                } else if ("com.tortedex.beqbe.services.action.FOLLOW_USER".equals(intent.getAction())) {

                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_following_user, Toast.LENGTH_SHORT).show();
                    } else {

                        // The local flag changes only after the service reports success, so
                        // onClick picks follow or unfollow from the confirmed state.
                        profile.followed_by_profile = true;
                        editBtn.setImageResource(R.drawable.desseguir_perfil);
                    }

                } else if ("com.tortedex.beqbe.services.action.UNFOLLOW_USER".equals(intent.getAction())) {

                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_unfollowing_user, Toast.LENGTH_SHORT).show();
                    } else {

                        profile.followed_by_profile = false;
                        editBtn.setImageResource(R.drawable.seguir_perfil);
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_PROFILE");
        filter.addAction("com.tortedex.beqbe.services.action.FOLLOW_USER");
        filter.addAction("com.tortedex.beqbe.services.action.UNFOLLOW_USER");
        // Registered here and removed in onPause, so broadcasts sent while the activity is paused
        // are not delivered to it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog is closed on pause because a result that arrives while paused won't
        // reach the receiver to close it.
        hideProgressDialog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

    @Override
    public void onClick(View v) {

        // Each navigation case passes the current profile and IS_MINE false to the next screen.
        switch (v.getId()){
            case R.id.cubesRelParent:
                // Start ProfileActivityCreations

                Intent profIntent = new Intent(this, ProfileActivityCreations.class);
                profIntent.putExtra("com.tortedex.beqbe.IS_MINE", false);
                profIntent.putExtra("com.tortedex.beqbe.PROFILE", profile);
                startActivity(profIntent);

                break;
            case R.id.collectionsRelParent:
                // Start ProfileActivity2

                Intent profColsIntent = new Intent(this, ProfileActivity2.class);
                profColsIntent.putExtra("com.tortedex.beqbe.PROFILE", profile);
                profColsIntent.putExtra("com.tortedex.beqbe.IS_MINE", false);

                startActivity(profColsIntent);

                break;
            case R.id.editProfileBtn:
                // Follow or unfollow the user, if logged in

                SharedPreferences sp = this.getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
                // Treats the viewer as logged in only when MyApp_Settings holds a non-zero USER_ID
                // and a non-empty auth_token. Otherwise a login dialog is shown, and its OK opens
                // HomeActivity through onDialogOkClick.
                if ((sp.getInt("com.tortedex.beqbe.USER_ID", 0) != 0)
                        && (!TextUtils.isEmpty(sp.getString("auth_token", null)))) {

                    if (profile == null) {
                        break;
                    }

                    showProgressDialog("");

                    // Follows when the profile is not yet followed and unfollows otherwise; the
                    // icon changes only when the result broadcast arrives.
                    if (!profile.followed_by_profile) {

                        MyIntentService.startFollowingUser(this, profile.id);
                    } else {

                        MyIntentService.startUnfollowingUser(this, profile.id);
                    }

                } else {

                    CustomConfirmationDialog dialog = CustomConfirmationDialog.newInstance(R.string.need_login_title, R.string.need_login_msg);
                    dialog.show(getSupportFragmentManager(), "log in");
                }
                break;
            case R.id.shareProfileBtn:
                //open dialog asking for social network

                share = SocialShareDialog.newInstance(dialogHeight);
                share.show(getSupportFragmentManager(), "share");
                break;
            case R.id.seguidoresRelParent:
                // Start ProfileActivityFollowers
                Intent seguidoresInt = new Intent(this, ProfileActivityFollowers.class);
                seguidoresInt.putExtra("com.tortedex.beqbe.IS_MINE", false);
                seguidoresInt.putExtra("com.tortedex.beqbe.PROFILE", profile);

                startActivity(seguidoresInt);

                break;

            case R.id.seguidosRelParent:
                // Start ProfileActivityFollowed
                Intent seguidosInt = new Intent(this, ProfileActivityFollowed.class);
                seguidosInt.putExtra("com.tortedex.beqbe.IS_MINE", false);
                seguidosInt.putExtra("com.tortedex.beqbe.PROFILE", profile);

                startActivity(seguidosInt);

                break;
        }
    }

    /**
     * Closes the share dialog, builds the profile link by filling profile.url into profile_preurl,
     * then opens the chosen network. After the switch it reports the share to MyIntentService with
     * the network name.
     */
    @Override
    public void onButtonClicked(int viewId) {

        if (profile == null) {
            share.dismiss();
            return;
        }

        String urlToShare = String.format(getString(R.string.profile_preurl), profile.url);
        String profName = "";
        if(profile != null) {
            profName = profile.name + " ";
        }

        share.dismiss();
        // Stays empty for ids not matched below and is still sent to startSendingShare after the
        // switch.
        String social = "";

        switch (viewId){

            // share_beqbe has no code of its own and falls through to the email case.
            case R.id.share_beqbe:

            case R.id.share_email:

                // The email text wraps the link in an HTML anchor, while the other networks get
                // the plain link string.
                String shareText = String.format(getString(R.string.share_profile_text), profName, Html.fromHtml("<a href=\"" + urlToShare + "\">" + urlToShare + "</a>"));

                social = "mail";

                Intent mails = new Intent(Intent.ACTION_SENDTO);
                mails.setData(Uri.parse("mailto:")); // only email apps should handle this
                mails.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.profile__mail_subject), profile.name));
                mails.putExtra(Intent.EXTRA_TEXT, shareText);

                mails.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(mails);

                break;

            case R.id.share_twitter:

                shareText = String.format(getString(R.string.share_profile_text), profName, Uri.parse(urlToShare).toString());

                social = "twitter";

                // Sends straight to the Twitter app when it is installed; otherwise opens the web
                // tweet page with the text URL-encoded into the query.
                if (Util.isPackageInstalled(this, "com.twitter.android")){

                    Intent twitter_int = new Intent(Intent.ACTION_SEND);
                    twitter_int.setType("text/*");
                    twitter_int.setPackage("com.twitter.android");
                    twitter_int.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(twitter_int);

                } else {

                    String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(shareText);
                    Uri uri = Uri.parse(tweetUrl);
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(shareIntent);
                }

                break;

            case R.id.share_face:

                shareText = String.format(getString(R.string.share_profile_text), profName, Uri.parse(urlToShare).toString());

                social = "facebook";
                // When the Facebook dialog cannot show link content, nothing is opened.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(shareText).setContentUrl(Uri.parse(urlToShare)).build();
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

                // Its result comes back through onActivityResult, which passes every result to
                // callbackManager.
                startActivityForResult(shareIntent, 0);

                break;

            case R.id.share_whatsapp:

                social = "whatsapp";

                shareText = String.format(getString(R.string.share_profile_text), profName, urlToShare);

                // Without WhatsApp installed only a toast appears.
                if ( Util.isPackageInstalled(this,"com.whatsapp") ) {

                    Intent whatsapp = new Intent();
                    whatsapp.setPackage("com.whatsapp");
                    whatsapp.setAction(Intent.ACTION_SEND);
                    whatsapp.putExtra(Intent.EXTRA_TEXT, shareText);
                    whatsapp.setType("text/plain");
                    startActivity(whatsapp);

                } else {
                    //Toast to let know that they don't own whatsapp
                    Toast.makeText(this, R.string.no_whatsapp, Toast.LENGTH_SHORT).show();
                }

                break;
        }

        MyIntentService.startSendingShare(this, profile.id, social);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the login-required dialog; it opens HomeActivity without finishing this one.
     */
    @Override
    public void onDialogOkClick() {

        Intent in = new Intent(this, HomeActivity.class);
        startActivity(in);
    }
}
