/*
 * Base for profile screens. It works out which user to show from the launching intent, the cached
 * profile and stored settings, then starts the profile fetch with a progress dialog, or closes the
 * screen when no user id is found. Subclasses read and replace the protected profile and call
 * setViews to draw the name, avatar and backdrop. They must call startCubeMenuController during
 * onCreate, because onResume uses the controller without a null check. The profile and user id are
 * carried across recreation in the saved state bundle.
 */
package com.tortedex.beqbe.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.Tracker;
import com.tortedex.beqbe.AnalyticsApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.CubeMenuController;
import com.tortedex.beqbe.controllers.ProfileController;
import com.tortedex.beqbe.customviews.CircleImageView;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.services.MyIntentService;

import java.io.Serializable;

public class ProfileBaseActivity extends ProgressDialogActivity implements CustomConfirmationDialog.CustomConfirmationDialogListener {
    protected CubeMenuController cubeMenuController;

    /**
     * Shared with subclasses, which replace it when fresh data arrives.
     */
    protected Profile profile;
    /**
     * Zero means no user could be resolved.
     */
    protected int userId = 0;
    protected boolean isMine = false;

    @SuppressWarnings("UnusedDeclaration")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();

        if(b != null){
            isMine = b.getBoolean("com.tortedex.beqbe.IS_MINE", false);

            // A profile in the extras also supplies the user id. The USER_ID extra is used only
            // when that id is still 0.
            Serializable obj = b.getSerializable("com.tortedex.beqbe.PROFILE");
            if(obj != null) {
                profile = (Profile) obj;
                userId = profile.creator_user_id;
            }

            if (userId == 0 && b.getInt("com.tortedex.beqbe.USER_ID", 0) != 0) {
                userId = b.getInt("com.tortedex.beqbe.USER_ID", 0);
            }
        }

        // For the user's own screen, a missing profile or id falls back to the controller's cached
        // profile. This replaces any extras profile whose creator id was 0. The stored user id is
        // used as a last resort.
        if((profile == null || userId == 0) && isMine){
            profile = ProfileController.getInstance(this).getProfile();

            if(userId == 0){
                SharedPreferences appsettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
                userId = appsettings.getInt("com.tortedex.beqbe.USER_ID", 0);
            }
        }

        // finish() only schedules closing, so a subclass's onCreate still runs after this returns,
        // even with userId 0.
        if(userId != 0){
            showProgressDialog(null);
            MyIntentService.startGettingProfile(this, userId, isMine);
        }else{
            finish();
        }
    }

    protected void startCubeMenuController(ViewGroup viewGroup){
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        cubeMenuController = new CubeMenuController(this, viewGroup, mTracker);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Requires startCubeMenuController to have run. onPause checks for null, but this does
        // not.
        cubeMenuController.getJoystickPos();
    }

    /**
     * This runs after onCreate, so the fetch started there used the intent extras, not these
     * restored values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state){
        super.onRestoreInstanceState(state);
        if(state != null){
            if(state.containsKey("com.tortedex.beqbe.PROFILE")){
                profile = (Profile) state.getSerializable("com.tortedex.beqbe.PROFILE");
            }
            // The id is saved under PROFILE_ID, a different key from the USER_ID intent extra.
            if(state.containsKey("com.tortedex.beqbe.PROFILE_ID")){
                userId = state.getInt("com.tortedex.beqbe.PROFILE_ID", 0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are written only when set, which is why the restore checks containsKey.
        if(profile != null){
            outState.putSerializable("com.tortedex.beqbe.PROFILE", profile);
        }
        if(userId != 0){
            outState.putInt("com.tortedex.beqbe.PROFILE_ID", userId);
        }
    }

    protected void setToolbarBehavior(){
        // Toolbar Settings
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        if (appBarLayout.getLayoutParams() != null) {
            // The cast requires app_bar to be a direct child of a CoordinatorLayout.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            // Stops the user from dragging the app bar by touching it directly.
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(appBarLayoutBehaviour);
        }
    }

    protected void setViews() {
        ImageView img = (ImageView) findViewById(R.id.main_backdrop);

        TextView user_name = (TextView) findViewById(R.id.user_name);
        // An empty name leaves the layout's existing text in place.
        if (profile != null && !TextUtils.isEmpty(profile.name)) {
            user_name.setText(profile.name);
        }

        CircleImageView userAvatar = (CircleImageView) findViewById(R.id.user_avatar);
        if (profile != null && !TextUtils.isEmpty(profile.thumbnail)) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.default_picture)
                    .error(R.drawable.default_picture);
            Glide.with(this).load(profile.thumbnail).apply(options).into(userAvatar);

            // The replace calls change every occurrence in the URL. For example,
            // ".../crop/220x220.jpg" becomes ".../max/800x800.jpg" for the backdrop, which uses
            // the same placeholder and error images.
            String imgBig = profile.thumbnail.replace("crop", "max").replace("220", "800");
            Glide.with(this).load(imgBig).apply(options).into(img);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();

        // Saves the cube menu position and turns the joystick off while away.
        if(cubeMenuController != null){
            cubeMenuController.updateCubeMenuPosition();
            cubeMenuController.toggleJoystick(false);
        }
    }

    @Override
    public void onDialogOkClick(){
        Intent in = new Intent(this, HomeActivity.class);
        startActivity(in);
    }

}
