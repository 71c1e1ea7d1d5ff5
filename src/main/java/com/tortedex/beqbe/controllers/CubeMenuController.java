/*
 * A draggable floating menu is added to an activity's root view. It shows a collapsed cube button
 * that opens into a panel of navigation buttons. The constructor inflates and binds the layout,
 * picks the joystick image and records the usable screen size. It also gives the touch listener
 * this controller as its CubeJoystickInterface callback and schedules a one-time measurement of
 * the drag limits after the first layout. Limits and the last position live in the "JOYSTICK_POS"
 * preferences: getJoystickPos loads and clamps them, oncubeMoved clamps live drags into
 * cubeTop/cubeLeft, and updateCubeMenuPosition saves them. The panel is placed by setting its
 * FrameLayout top and left margins.
 */
package com.tortedex.beqbe.controllers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customlisteners.MyOnTouchListener;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.listener.CubeJoystickInterface;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;
import com.tortedex.beqbe.views.AlertsActivity;
import com.tortedex.beqbe.views.ConversationsActivity;
import com.tortedex.beqbe.views.CubeFragmentActivity;
import com.tortedex.beqbe.views.FullscreenActivity;
import com.tortedex.beqbe.views.ProfileActivityMain;
import com.tortedex.beqbe.views.ProfileBaseActivity;
import com.tortedex.beqbe.views.ProgressDialogActivity;
import com.tortedex.beqbe.views.SearchActivity;

public class CubeMenuController implements CubeJoystickInterface {


    @BindView(R.id.buttons_parent_rel)
    RelativeLayout relLay;
    @BindView(R.id.buttons_parent)
    LinearLayout linLay;
    @BindView(R.id.img_newjoystick)
    AppCompatImageView joystick;
    @BindView(R.id.open_cube)
    AppCompatImageButton cubeBtn;
    @BindView(R.id.messages_badge)
    TextView msgsBadge;
    @BindView(R.id.alerts_badge)
    TextView alertsBadge;
    @BindView(R.id.messagesBadgeParent)
    LinearLayout messagesBadgeParent;
    @BindView(R.id.alertsBadgeParent)
    LinearLayout alertsBadgeParent;

    // -777777 marks a position that has not been set yet
    private int cubeTop = -777777, cubeLeft = -777777, oldCubeTop = -777777, oldCubeLeft = -777777;
    /**
     * True while the button panel is showing; onCubeClicked flips it through toggleJoystick.
     */
    public boolean isCubeOpen = false;
    private boolean isCatGrid = false;
    /**
     * The drag limits stay 0 until measured or loaded from preferences. While they are 0,
     * oncubeMoved pins every drag to 0,0, because any top or left value is either below 0 or above
     * 0 and so gets clamped.
     */
    private int newJoystickHeight = 0, newJoystickWidth = 0, cubeBtnHeight = 0, cubeBtnWidth = 0, maxTop = 0, minTop = 0, maxLeft = 0, minLeft = 0;
    private final Tracker mTracker;
    public final int width;
    /**
     * Screen height minus the status bar; it is the bottom limit for placing and snapping the
     * panel.
     */
    public final int height;
    private final ProgressDialogActivity appCompatActivity;

    /**
     * ButterKnife.bind must run before the image is chosen, because setHomeImageInJoystick and
     * setCenterImageInJoystick use the bound joystick view. The width and height fields must be
     * set before the layout listener fires, because the boundary maths reads them.
     */
    public CubeMenuController(ProgressDialogActivity appCompatActivity, ViewGroup rootView, Tracker mTracker) {

        View v = appCompatActivity.getLayoutInflater().inflate(R.layout.new_cube_joystick, rootView, false);
        FrameLayout relLayParent = (FrameLayout) v.findViewById(R.id.relParentCube);
        rootView.addView(v);
        // Gives the overlay an 8dp elevation so it draws above the activity content. ViewCompat
        // covers platform levels below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            relLayParent.setElevation(Util.dpToPx(8));
        else
            ViewCompat.setElevation(relLayParent, Util.dpToPx(8));
        ButterKnife.bind(this, v);

        this.appCompatActivity = appCompatActivity;

        if (this.appCompatActivity instanceof FullscreenActivity) {
            // isCatGrid is still false here because setIsCatGrid cannot have been called yet, so
            // only the visibility of the search bar picks the image. A visible search bar shows
            // the home image, otherwise the centre image.
            if (isCatGrid || appCompatActivity.findViewById(R.id.searchParent).isShown())
                setHomeImageInJoystick();
            else
                setCenterImageInJoystick();
        } else {
            setHomeImageInJoystick();
        }

        this.mTracker = mTracker;

        Display display = appCompatActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.width = size.x;
        // For example, a 1080x1920 display with a 72px status bar gives width 1080 and height
        // 1848.
        this.height = size.y - Util.getStatusBarHeight(appCompatActivity);

        cubeBtn.setOnTouchListener(new MyOnTouchListener(this, relLay));

        setMenuCubeBoundaries();
    }

    public void setIsCatGrid(boolean isCatGrid){
        this.isCatGrid = isCatGrid;
    }

    /**
     * Measured sizes are only valid after layout, so the work waits for the first global layout.
     * The listener removes itself first so it runs once. It only computes when stored limits are
     * missing or older than version 2. Otherwise nothing is applied here, and the caller must call
     * getJoystickPos to load the stored limits and position.
     */
    private void setMenuCubeBoundaries() {
        ViewTreeObserver vto = relLay.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                relLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                SharedPreferences sp = appCompatActivity.getSharedPreferences("JOYSTICK_POS", 0);
                if (sp.getInt("min_top", -777) == -777 || sp.getInt("min_left", -777) == -777 || sp.getInt("joystick_version", 0) < 2) {
                    newJoystickHeight = relLay.getMeasuredHeight();
                    newJoystickWidth = relLay.getMeasuredWidth();
                    cubeBtnHeight = cubeBtn.getMeasuredHeight();
                    cubeBtnWidth = cubeBtn.getMeasuredWidth();
                    // The limits let half the panel hang off-screen so the cube button can reach
                    // the edges. For example, with height 1848, a 600px panel and a 120px button:
                    // maxTop = 1848 - 300 - 60 = 1488 and minTop = -(300 - 60) = -240. With width
                    // 1080: maxLeft = 1080 - 600 + 120 = 600, and minLeft adds 15dp more overhang
                    // on the left.
                    maxTop = height - (newJoystickHeight / 2) - (cubeBtnHeight / 2);
                    minTop = (newJoystickHeight / 2 - cubeBtnHeight / 2) * -1;
                    minLeft = (newJoystickWidth / 2 - cubeBtnWidth / 2 + Util.dpToPx(15)) * -1;
                    maxLeft = width - newJoystickWidth + cubeBtnWidth;
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("min_top", minTop);
                    edit.putInt("max_top", maxTop);
                    edit.putInt("min_left", minLeft);
                    edit.putInt("max_left", maxLeft);
                    // The default position puts the panel flush with the bottom-right corner of
                    // the usable area.
                    edit.putInt("orig_top", height - newJoystickHeight);
                    edit.putInt("orig_left", width - newJoystickWidth);
                    edit.putInt("joystick_height", newJoystickHeight);
                    edit.putInt("joystick_width", newJoystickWidth);
                    // Stamping version 2 stops the next layout from recomputing over the stored
                    // values.
                    edit.putInt("joystick_version", 2);
                    edit.apply();

                    getJoystickPos();
                }
            }
        });
    }

    /**
     * Loads the stored limits if present, then takes the saved position and clamps it into the
     * limits. If no position was ever saved, it falls back to orig_top/orig_left, and to the
     * minimum when those are missing too. For example, a saved cube_top of 2000 with maxTop 1488
     * becomes 1488.
     */
    public void getJoystickPos() {
        SharedPreferences sp = appCompatActivity.getSharedPreferences("JOYSTICK_POS", 0);
        if (sp.getInt("min_top", -777) != -777 && sp.getInt("min_left", -777) != -777) {
            minTop = sp.getInt("min_top", -777);
            maxTop = sp.getInt("max_top", -777);
            minLeft = sp.getInt("min_left", -777);
            maxLeft = sp.getInt("max_left", -777);
        }
        if (sp.getInt("cube_top", -777777) == -777777)
            cubeTop = sp.getInt("orig_top", minTop);
        else if (sp.getInt("cube_top", -777777) < minTop)
            cubeTop = minTop;
        else if (sp.getInt("cube_top", -777777) > maxTop)
            cubeTop = maxTop;
        else
            cubeTop = sp.getInt("cube_top", -777777);
        if (sp.getInt("cube_left", -777777) == -777777)
            cubeLeft = sp.getInt("orig_left", minLeft);
        else if (sp.getInt("cube_left", -777777) < minLeft)
            cubeLeft = minLeft;
        else if (sp.getInt("cube_left", -777777) > maxLeft)
            cubeLeft = maxLeft;
        else
            cubeLeft = sp.getInt("cube_left", -777777);

        // The cast assumes the panel's parent is a FrameLayout, as in the inflated layout.
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) relLay.getLayoutParams();
        layoutParams2.topMargin = cubeTop;
        layoutParams2.leftMargin = cubeLeft;
        relLay.setLayoutParams(layoutParams2);
    }

    @OnClick(R.id.btn_add)
    void onBtnAddCLicked() {
        // When the user is not logged in, the check shows the login dialog and the action is
        // skipped.
        if (isUserLogedIn(true)) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Nuevo cubo")
                    .build());

            openCameraPhoto(false);
        }
    }
    @OnClick(R.id.btn_back)
    void onBtnBackCLicked() {
        // In FullscreenActivity, the category grid reloads from offset 0, otherwise an open search
        // bar is closed. Any other activity gets a normal back press.
        if (appCompatActivity instanceof FullscreenActivity) {
            if (isCatGrid) {
                appCompatActivity.showProgressDialog(null);
                MyIntentService.startGettingGridCubes(appCompatActivity, 0);
            }else{
                if (appCompatActivity.findViewById(R.id.searchParent).isShown()) {
                    joystick.setImageResource(R.drawable.joystick_centrar);
                    appCompatActivity.findViewById(R.id.searchParent).setVisibility(View.GONE);
                }
            }
        }else{
            appCompatActivity.onBackPressed();
        }
    }

    @OnClick(R.id.btn_alerts)
    void startActivityAlerts() {
        if (isUserLogedIn(true)) {
            Intent i = new Intent(appCompatActivity, AlertsActivity.class);
            // If the user is already inside AlertsActivity, the existing instance is brought
            // forward rather than a second one being stacked.
            if (appCompatActivity instanceof AlertsActivity)
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            appCompatActivity.startActivity(i);
        }
    }
    @OnClick(R.id.btn_msgs)
    void startActivityConvs() {
        if (isUserLogedIn(true)) {
            Intent i = new Intent(appCompatActivity, ConversationsActivity.class);
            if (appCompatActivity instanceof ConversationsActivity)
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            appCompatActivity.startActivity(i);
        }
    }

    @OnClick(R.id.btn_close)
    void onBtnCloseCLicked() {
        toggleJoystick(false);
    }
    /**
     * In FullscreenActivity this first closes the search bar if it is open. If not, it reloads the
     * grid or re-centres the list. Elsewhere it returns to FullscreenActivity, clearing activities
     * above it, and finishes the current one.
     */
    @OnClick(R.id.btn_home_center)
    void onBtnHomeCenterCLicked() {
        if (appCompatActivity instanceof FullscreenActivity) {
            if (appCompatActivity.findViewById(R.id.searchParent).isShown()) {
                setCenterImageInJoystick();
                appCompatActivity.findViewById(R.id.searchParent).setVisibility(View.GONE);
            }else {
                if (isCatGrid) {
                    appCompatActivity.showProgressDialog(null);
                    MyIntentService.startGettingGridCubes(appCompatActivity, 0);
                }else{
                    ((FullscreenActivity) appCompatActivity).centerRecycler();
                }
            }
        }else{
            Intent i = new Intent(appCompatActivity, FullscreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appCompatActivity.startActivity(i);
            appCompatActivity.finish();
        }
    }

    @OnClick(R.id.btn_profile)
    void onBtnProfileCLicked() {
        if (isUserLogedIn(true)) {
            openProfileActivity(false);
        }
    }
    @OnClick(R.id.btn_search)
    void onBtnSearchCLicked() {
        // In FullscreenActivity the search bar is shown inline and the panel collapses. Elsewhere
        // a separate SearchActivity is opened.
        if (appCompatActivity instanceof FullscreenActivity) {
            toggleJoystick(false);
            setHomeImageInJoystick();
            appCompatActivity.findViewById(R.id.searchParent).setVisibility(View.VISIBLE);
        } else {
            Intent i = new Intent(appCompatActivity, SearchActivity.class);
            appCompatActivity.startActivity(i);
        }
    }


    @OnClick(R.id.open_cube)
    void onBtnOpenCLicked() {
        toggleJoystick(true);
    }

    /**
     * The user counts as logged in only when both a non-zero user id and a non-empty auth token
     * are stored. The dialog appears only if mustShowDialog is set, so toggleJoystick can check
     * silently.
     */
    private boolean isUserLogedIn(boolean mustShowDialog) {
        boolean isLogged = false;
        SharedPreferences sp = appCompatActivity.getSharedPreferences("MyApp_Settings", 0);
        int idUsuario = sp.getInt("com.tortedex.beqbe.USER_ID", 0);
        String auth_token = sp.getString("auth_token", null);
        if (idUsuario != 0 && !TextUtils.isEmpty(auth_token)) {
            isLogged = true;
        }else if (mustShowDialog){
            CustomConfirmationDialog dialog = CustomConfirmationDialog.newInstance(R.string.need_login_title, R.string.need_login_msg);
            dialog.show(appCompatActivity.getSupportFragmentManager(), "log in");
        }
        return isLogged;
    }

    public void openProfileActivity(boolean startCreations){
        Intent in = new Intent(appCompatActivity, ProfileActivityMain.class);
        in.putExtra("com.tortedex.beqbe.IS_MINE", true);
        if (startCreations)
            in.putExtra("go_to_creations", true);
        // The reorder flag reuses an open profile screen when called from any ProfileBaseActivity.
        if (appCompatActivity instanceof ProfileBaseActivity)
            in.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        appCompatActivity.startActivity(in);
    }

    public void openCameraPhoto(boolean video){
        Intent i = new Intent(appCompatActivity, CubeFragmentActivity.class);
        i.putExtra("open_camera", true);
        if (video)
            i.putExtra("isVideo", true);
        appCompatActivity.startActivity(i);
    }

    /**
     * The literals 0 and 4 are View.VISIBLE and View.INVISIBLE, so the panel and the cube button
     * always show opposite states. When opening, a panel past the top or left edge is drawn at 0
     * for this opening only. A panel past the bottom or right edge is pulled back inside the
     * screen, and that corrected value is also written to cubeTop/cubeLeft. Closing restores the
     * panel to cubeTop/cubeLeft.
     */
    public void toggleJoystick(boolean cubeIsOpen) {
        isCubeOpen = cubeIsOpen;
        if (appCompatActivity instanceof FullscreenActivity) {
            ((FullscreenActivity) appCompatActivity).recyclerView.setCubeIsOpen(cubeIsOpen);
        }
        int buttonBtnVisibility = 0, panelVisibility = 4, auxTop = cubeTop, auxleft = cubeLeft;
        if (cubeIsOpen) {
            buttonBtnVisibility = 4;
            panelVisibility = 0;
            int prov = relLay.getBottom();
            int prov2 = relLay.getRight();
            int prov3 = relLay.getTop();
            int prov4 = relLay.getLeft();
            // For example, if the panel bottom is 1900 with height 1848 and a stored
            // joystick_height of 600, then auxTop = 1848 - 600 = 1248.
            if (prov3 <= 0) {
                auxTop = 0;
            } else if (prov >= height) {
                SharedPreferences sp = appCompatActivity.getSharedPreferences("JOYSTICK_POS", 0);
                if (sp.getInt("joystick_height", 0) > 0)
                    auxTop = height - sp.getInt("joystick_height", 0);
                else if (relLay.getMeasuredHeight() > 0) {
                    auxTop = height - relLay.getMeasuredHeight();
                } else
                    auxTop = cubeTop;
                cubeTop = auxTop;
            } else {
                auxTop = cubeTop;
            }
            if (prov4 <= 0) {
                auxleft = 0;
            } else if (prov2 >= width) {
                SharedPreferences sp = appCompatActivity.getSharedPreferences("JOYSTICK_POS", 0);
                if (sp.getInt("joystick_width", 0) > 0)
                    auxleft = width - sp.getInt("joystick_width", 0);
                else if (relLay.getMeasuredHeight() > 0) {
                    auxleft = width - relLay.getMeasuredWidth();
                } else
                    auxleft = cubeLeft;
                cubeLeft = auxleft;
            } else {
                auxleft = cubeLeft;
            }
            // Badge counts are refreshed only for a logged-in user, and each badge is hidden when
            // its count is 0.
            if (isUserLogedIn(false)) {
                int unreadedAlerts = AlertsController.getInstance(appCompatActivity).getUnreadedAlertsCount();
                if (unreadedAlerts > 0) {
                    alertsBadgeParent.setVisibility(View.VISIBLE);
                    alertsBadge.setText(String.valueOf(unreadedAlerts));
                } else alertsBadgeParent.setVisibility(View.INVISIBLE);

                int unreadedMessages = ConversationsController.getInstance(appCompatActivity).getUnreadedMessagesFromAllConvs(appCompatActivity);
                if (unreadedMessages > 0) {
                    messagesBadgeParent.setVisibility(View.VISIBLE);
                    msgsBadge.setText(String.valueOf(unreadedMessages));
                } else messagesBadgeParent.setVisibility(View.INVISIBLE);
            }
        }
        else{
            auxTop = cubeTop;
            auxleft = cubeLeft;
        }
        // Skips repositioning while the position still holds the unset marker, leaving the
        // layout's own placement.
        if (auxleft != -777777 && auxTop != -777777) {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) relLay.getLayoutParams();
            layoutParams2.topMargin = auxTop;
            layoutParams2.leftMargin = auxleft;
            relLay.setLayoutParams(layoutParams2);
        }
        joystick.setVisibility(panelVisibility);
        linLay.setVisibility(panelVisibility);
        cubeBtn.setVisibility(buttonBtnVisibility);
    }

    public void setHomeImageInJoystick() {
        joystick.setImageResource(R.drawable.joystick_home);
    }
    public void setCenterImageInJoystick() {
        joystick.setImageResource(R.drawable.joystick_centrar);
    }

    @Override
    public void onCubeClicked() {
        toggleJoystick(!isCubeOpen);
    }

    /**
     * Clamps each coordinate into its drag limits on its own and moves the panel at once. For
     * example, a top of -500 with minTop -240 is placed at -240. Nothing is saved here;
     * updateCubeMenuPosition does that.
     */
    @Override
    public void oncubeMoved(int top, int left) {
        Log.d("CubeNewLay top: ", ""+top);
        Log.d("CubeNewLay left: ", ""+left);

        if (top < minTop)
            cubeTop = minTop;
        else if (top > maxTop)
            cubeTop = maxTop;
        else
            cubeTop = top;
        if (left < minLeft)
            cubeLeft = minLeft;
        else if (left > maxLeft)
            cubeLeft = maxLeft;
        else
            cubeLeft = left;

        // get LayoutParams from the view
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) relLay.getLayoutParams();
        layoutParams.leftMargin = cubeLeft;
        layoutParams.topMargin = cubeTop;
        relLay.setLayoutParams(layoutParams);
    }

    /**
     * Writes only when the position changed since the last save. The old values start at the unset
     * marker, so the first call saves any position that has been set.
     */
    public void updateCubeMenuPosition() {
        if (oldCubeLeft != cubeLeft || oldCubeTop != cubeTop) {
            oldCubeLeft = cubeLeft;
            oldCubeTop = cubeTop;
            SharedPreferences sp = appCompatActivity.getSharedPreferences("JOYSTICK_POS", 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("cube_top", cubeTop);
            edit.putInt("cube_left", cubeLeft);
            edit.apply();
        }
    }

    /**
     * Hides the whole overlay, the cube button included, without changing isCubeOpen.
     */
    public void hideCubeMenu() {
        relLay.setVisibility(View.INVISIBLE);
    }

    public void showCubeMenu() {
        relLay.setVisibility(View.VISIBLE);
    }
}
