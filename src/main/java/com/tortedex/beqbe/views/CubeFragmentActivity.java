/*
 * Runs the screen where a cube is built. One capture fragment at a time (camera, audio or text)
 * sits in root_layout and reports each new item through a callback; the item is appended to
 * cubeViewIngs and the side grid that lists the items slides in. The accept button swaps in the
 * options fragment. On save, every item becomes an Ingredient, the cube is stored locally and
 * handed to CubeActionsIntentService, and a local broadcast with the outcome opens the cube viewer
 * or an error dialog. When the camera fragment reports landscape, the grid and footer are rotated
 * by hand. newOrientation, isLeftMenuOpen and mPropertyName together choose which animation and
 * which fling direction move the grid.
 */
package com.tortedex.beqbe.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.adapters.CubeViewGridIngAdapter;
import com.tortedex.beqbe.controllers.CategoriesController;
import com.tortedex.beqbe.controllers.CreationsController;
import com.tortedex.beqbe.controllers.MyCubesController;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.dialogs.ErrorConnectionAlertDialog;
import com.tortedex.beqbe.listener.SimpleItemTouchHelperCallback;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Creation;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.CubeViewIng;
import com.tortedex.beqbe.model.CubeViewIngs;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.services.CubeActionsIntentService;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the callbacks of the camera, audio, text and options fragments, the grid adapter,
 * both dialogs and the gesture detector, so each of them reports back into this one activity.
 */
public class CubeFragmentActivity extends ProgressDialogActivity  implements
        CubeFragmentCamera.OnMediaTakenListener,
        CubeFragmentAudio.OnAudioRecorded,
        CubeFragmentText.OnIngTextCreated,
        CubeOptionsFragment.OnOptionsInteractionListener,
        CubeViewGridIngAdapter.OnitemClickedListener,
        CustomConfirmationDialog.CustomConfirmationDialogListener, //salir de la creación del cubo
        GestureDetector.OnGestureListener,
        ErrorConnectionAlertDialog.ErrorConnectionDialogListener {

    /**
     * Minimum distance in pixels between the down and up events of a fling, measured along the
     * axis that onFling uses for the current orientation.
     */
    private static final int SWIPE_MIN_DISTANCE = 6;
    /**
     * Minimum absolute fling velocity, in the pixels per second that GestureDetector reports.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    /**
     * Keys for the state bundle: written in onSaveInstanceState and read back in onCreate and
     * restoreViews.
     */
    private static final String PARAM_INGS = "ingredients";
    private static final String PARAM_MENU_OPEN = "is_left_menu_open";
    private static final String PARAM_EDITING_POSITION = "editing_position";
    private static final String PARAM_EDITING_ING = "editing_ingredient";

    /**
     * Request code for EditIngredientActivity; onActivityResult only acts on results that carry
     * it.
     */
    private static final int REQUEST_EDIT_INGREDIENT = 10017;

    /**
     * All bound views are null until ButterKnife.bind runs in onCreate. This container is the one
     * that is shifted, rotated and animated to show or hide the grid.
     */
    @BindView(R.id.gridIngsParent)
    RelativeLayout gridIngsParent;
    @BindView(R.id.switchToVideo)
    TextView switchToVideo;
    @BindView(R.id.switchToFoto)
    TextView switchToFoto;
    @BindView(R.id.switchToAudio)
    TextView switchToAudio;
    @BindView(R.id.switchToText)
    TextView switchToText;
    @BindView(R.id.gridIngs)
    RecyclerView recyclerView;
    @BindView(R.id.footer_parent)
    LinearLayout footerParent;
    @BindView(R.id.acceptCubeBtn)
    AppCompatImageButton acceptCubeBtn;
    @BindView(R.id.first_separator)
    View firstSeparator;
    @BindView(R.id.second_separator)
    View secondSeparator;
    @BindView(R.id.third_separator)
    View thirdSeparator;

    /**
     * Set when a fragment is created, or looked up again in restoreViews after recreation. Once
     * another fragment replaces it, a field can still point at a fragment that is no longer shown.
     */
    private CubeFragmentCamera cameraFrag;
    private CubeFragmentAudio audioFrag;
    private CubeFragmentText textFrag;

    /**
     * Screen size in pixels, from setVars. gridViewWidth is a quarter of the shorter side: a
     * 1080x1920 screen gives 1080/4 = 270 in either orientation.
     */
    private int height, width, gridViewWidth;

    /**
     * The footer size is measured once, at the first global layout. It is used to restore the
     * footer in portrait and to offset the rotated footer and the accept button. editingPosition
     * is the list index of the item open in the editor.
     */
    private int footerParentOrigHeight, footerParentOrigWidth, editingPosition;

    private GestureDetector gestureScanner;
    /**
     * 0 portrait, 1 landscape from top, 2 landscape from bottom. It changes in onLayoutChanged and
     * setPortraitViews, and animateIngGrid and onFling branch on it.
     */
    private int newOrientation = 0;
    /**
     * Whether the camera was opened in video mode from the launch extras; on recreation it keeps
     * its default of false.
     */
    private boolean isVideo = false;
    private boolean reopenVideoEdition = false;
    private Uri videoUri = null;
    /**
     * The adapter works on the same cubeViewIngs list, so each change to the list is followed by a
     * matching notify call.
     */
    private CubeViewGridIngAdapter mAdapter;

    /**
     * Items in grid order; on save, this order becomes Ingredient.position. cubeViewIngEdit holds
     * the item handed to the editor.
     */
    private CubeViewIngs cubeViewIngs = new CubeViewIngs();
    private CubeViewIng cubeViewIngEdit = new CubeViewIng();

    private String videoTitle;

    // State
    private boolean isLeftMenuOpen = false;
    /**
     * Only one broadcast is kept while paused: a newer one overwrites missedBroadcast before
     * onResume replays it.
     */
    private BroadcastReceiver mBcastReceiver;
    private boolean isPaused;
    private Intent missedBroadcast;
    /**
     * Replaced with the options fragment's cube in onSaveCubeClicked; the receiver then fills in
     * its server id and slug on that object.
     */
    private Cube cube = new Cube();
    /**
     * Set by onAttachFragment, so it describes the fragment attached most recently.
     */
    private boolean isCameraFrag = false;
    /**
     * Property that startObjectAnimation animates. rotateRecyclerParent sets it to translationX in
     * portrait and to translationY in both rotated layouts.
     */
    private String mPropertyName = "translationX";

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before setVars and initViews, which use them. A fragment is only created
        // on a fresh start, because after recreation the fragment manager brings back the one in
        // root_layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_fragment);
        ButterKnife.bind(this);

        Categories cats = CategoriesController.getInstance(this).getCategories();
        // If categories are not cached yet, a progress dialog covers the screen while they load;
        // any broadcast received while resumed hides it, including the GET_CATEGORIES one.
        if (cats == null) {
            showProgressDialog("");
            MyIntentService.startGettingCats(this);
        }

        // Must run before initViews, which sizes the grid from gridViewWidth and height.
        setVars();
        initViews();
        if (savedInstanceState == null) {
            initFragment();
        } else {
            // Must be read before restoreViews, which places the grid from it.
            isLeftMenuOpen = savedInstanceState.getBoolean(PARAM_MENU_OPEN, false);
            editingPosition = savedInstanceState.getInt(PARAM_EDITING_POSITION);
            cubeViewIngEdit = (CubeViewIng) savedInstanceState.getSerializable(PARAM_EDITING_ING);

            restoreViews(savedInstanceState);
        }
        // Fed from onTouchEvent, with this activity as its listener, so only onFling reacts to
        // touches.
        gestureScanner = new GestureDetector(this, this);

        // Registered below and unregistered in onDestroy. A broadcast that arrives while paused is
        // kept and handled in onResume, when a dialog or another screen can be shown.
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Deferring avoids showing a dialog or starting an activity while the screen is
                // not in the foreground.
                if (isPaused) {
                    missedBroadcast = intent;
                    return;
                }
                // Runs for both actions; only CUBE_CREATE does anything further.
                hideProgressDialog();
                if ("com.tortedex.beqbe.services.action.CUBE_CREATE".equals(intent.getAction())) {
                    // A missing or zero CUBE_ID counts as a failure even when the ERROR flag is
                    // false or absent.
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false) ||
                            intent.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0) == 0 ) {
                        //Mostrar dialog de error
                        ErrorConnectionAlertDialog dialog = new ErrorConnectionAlertDialog();
                        // Not cancelable, so it can only be left through its own buttons.
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "UploadError");
                    } else {
                        // The slug is copied only when present, so an existing slug is not
                        // overwritten with null.
                        cube.id = intent.getIntExtra("com.tortedex.beqbe.CUBE_ID",0);
                        if ( intent.getStringExtra("cube_slug") != null ) {
                            cube.slug = intent.getStringExtra("cube_slug");
                        }
                        startCubeViewActivity();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_CATEGORIES");
        filter.addAction("com.tortedex.beqbe.services.action.CUBE_CREATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);
    }

    /**
     * Saves the cube again, now carrying its server id, then opens the web view on it. finish()
     * keeps Back from returning to this editor.
     */
    private void startCubeViewActivity() {
        MyCubesController mycontroller = MyCubesController.getInstance(CubeFragmentActivity.this);
        mycontroller.saveCube(cube);
        Intent seeCube = new Intent(CubeFragmentActivity.this, CubeActivityWebView.class);
        seeCube.putExtra("com.tortedex.beqbe.CUBE_ID", cube.id);
        seeCube.putExtra("com.tortedex.beqbe.CUBE", cube);
        seeCube.putExtra("com.tortedex.beqbe.IS_MINE", true);
        seeCube.putExtra("is_just_created", true);
        startActivity(seeCube);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the receiver store broadcasts until onResume clears the flag.
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate; a receiver left registered
        // would keep this destroyed activity alive.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
        super.onDestroy();
    }

    /**
     * Runs after recreation. It re-links the fragment field to whatever fragment the manager
     * restored in root_layout, and it sets the footer buttons and status bar to match that
     * fragment.
     */
    private void restoreViews(Bundle savedInstanceState) {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.root_layout);
        if (frag instanceof CubeFragmentCamera) {
            // The photo and video switches stay disabled until the camera fragment calls
            // onCameraOpened.
            switchToVideo.setClickable(false);
            switchToFoto.setClickable(false);
            toggleStatusBar(View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (cameraFrag == null) {
                cameraFrag = (CubeFragmentCamera) getSupportFragmentManager().findFragmentById(R.id.root_layout);
            }
            if (isVideo) {
                toggleVideoButtons();
            }
        } else if (frag instanceof CubeFragmentAudio) {
            if (audioFrag == null) {
                audioFrag = (CubeFragmentAudio) getSupportFragmentManager().findFragmentById(R.id.root_layout);
            }
            toggleAudioBtns();
        } else if (frag instanceof CubeFragmentText) {
            if (textFrag == null) {
                textFrag = (CubeFragmentText) getSupportFragmentManager().findFragmentById(R.id.root_layout);
            }
            toggleTextButtons();
        }
        // initViews has just set the margin to -gridViewWidth (hidden); an open grid is shifted by
        // gridViewWidth, where openMenuFromLeft leaves it.
        if (isLeftMenuOpen) {
            gridIngsParent.setTranslationX(gridViewWidth);
        }
        // The list is always empty here because the field was just initialised. The adapter was
        // created over that empty list in initViews, so it needs a full refresh after the restore.
        if (cubeViewIngs.isEmpty()) {
            ArrayList<CubeViewIng> cubeIngs = (ArrayList<CubeViewIng>) savedInstanceState.getSerializable(PARAM_INGS);
            if (cubeIngs != null) {
                cubeViewIngs.addAll(cubeIngs);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Extras are checked in this order: open_camera, open_audio, open_text. No extras at all opens
     * the photo camera. Extras with none of these flags set add no fragment.
     */
    private void initFragment() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("open_camera", false)) {
                switchToVideo.setClickable(false);
                switchToFoto.setClickable(false);
                toggleStatusBar(View.SYSTEM_UI_FLAG_FULLSCREEN);
                isVideo = extras.getBoolean("isVideo", false);
                cameraFrag = CubeFragmentCamera.newInstance(isVideo, false);
                addFragment(cameraFrag);
                if (isVideo) {
                    toggleVideoButtons();
                }
            } else if (extras.getBoolean("open_audio", false)) {
                // ResourcesCompat resolves the colour against the theme on every API level.
                int color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme());
                audioFrag = CubeFragmentAudio.newInstance(color);
                addFragment(audioFrag);
                toggleAudioBtns();
            } else if (extras.getBoolean("open_text", false)) {
                textFrag = CubeFragmentText.newInstance("", "");
                addFragment(textFrag);
                toggleTextButtons();
            }
        } else {
            toggleStatusBar(View.SYSTEM_UI_FLAG_FULLSCREEN);
            cameraFrag = CubeFragmentCamera.newInstance(false, false);
            addFragment(cameraFrag);
        }
    }

    /**
     * Each of the toggle methods hides the button for the current mode and one separator, so three
     * buttons and two separators remain visible.
     */
    private void toggleVideoButtons() {
        firstSeparator.setVisibility(View.GONE);
        secondSeparator.setVisibility(View.VISIBLE);
        thirdSeparator.setVisibility(View.VISIBLE);

        switchToFoto.setVisibility(View.VISIBLE);
        switchToVideo.setVisibility(View.GONE);
        switchToAudio.setVisibility(View.VISIBLE);
        switchToText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation. Confirming reaches onDialogOkClick, which finishes
        // without saving.
        CustomConfirmationDialog frag = CustomConfirmationDialog.newInstance(R.string.salir_cubo_title,
                R.string.salir_cubo_text);
        frag.show(getSupportFragmentManager(), "CONFIRM");
    }

    private void setVars() {
        // getSize reports the display size in pixels for the current orientation, so width and
        // height swap when the device is in landscape.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        if (height > width) {
            gridViewWidth = width / 4;
        } else {
            gridViewWidth = height/4;
        }
    }

    private void initViews() {
        // Grid de ingredientes
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
        // The grid is fixed at gridViewWidth. Each adapter cell is that width minus
        // Util.dpToPx(2).
        lp.width = gridViewWidth;
        mAdapter = new CubeViewGridIngAdapter(cubeViewIngs, gridViewWidth - Util.dpToPx(2), this);
        RecyclerView.LayoutManager layMan = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layMan);
        layMan.setMeasuredDimension(gridViewWidth, height);
        final FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)gridIngsParent.getLayoutParams();
        // A negative left margin equal to the grid width pushes it off-screen. A translationX of
        // gridViewWidth (openMenuFromLeft) brings it back into view.
        lp2.leftMargin = lp.width * -1;
        recyclerView.setAdapter(mAdapter);
        // Para que se pueda reordenar con el dedo
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // Sizes are only valid after layout. The listener removes itself first, so it runs a
        // single time.
        ViewTreeObserver observer = footerParent.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                footerParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                footerParentOrigHeight = footerParent.getMeasuredHeight();
                footerParentOrigWidth = footerParent.getMeasuredWidth();
                // Bottom padding equal to the footer plus the accept button lets the last grid
                // items scroll above both.
                int recPadding = footerParent.getHeight() + acceptCubeBtn.getHeight();
                recyclerView.setPadding(0, 0, 0, recPadding);
                // Rotation is allowed only once the footer has been measured, since
                // onLayoutChanged rotates using those sizes.
                if (cameraFrag != null) {
                    cameraFrag.allowRotating();
                }
                //Si no se empieza por la cámara se deja sitio para la barra de estado
                setAcceptButtonMargin(!isCameraFrag);
            }
        });
    }

    /**
     * Keeps the accept button just above the footer. With the status bar shown, its height is
     * added: for example, a 150 px footer and a 60 px bar give a 210 px margin.
     */
    private void setAcceptButtonMargin(boolean withStatus) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)acceptCubeBtn.getLayoutParams();
        if (!withStatus) {
            lp.bottomMargin = footerParentOrigHeight;
        } else {
            lp.bottomMargin = footerParentOrigHeight + Util.getStatusBarHeight(this);
        }
    }

    /**
     * Both helpers use the same tag for every fragment type, so the rest of the code finds the
     * current fragment by container id instead.
     */
    private void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().
                add(R.id.root_layout, fragment, "cameraFrag").commit();
    }

    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().
                replace(R.id.root_layout, fragment, "cameraFrag").commit();
    }

    @OnClick(R.id.acceptCubeBtn)
    void openCategoriesFragment() {
        // Shows the status bar and switches the keyboard to pan mode for the options form. The
        // options fragment gets a fresh Cube and later calls onSaveCubeClicked or onCancelClicked.
        toggleStatusBar(View.SYSTEM_UI_FLAG_VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        gridIngsParent.setVisibility(View.GONE);
        footerParent.setVisibility(View.GONE);
        CubeOptionsFragment frag = CubeOptionsFragment.newInstance(new Cube());
        replaceFragment(frag);
    }

    /**
     * Toggles the grid open or closed. Orientation 0 uses translationX; orientations 1 and 2 use
     * translationY, matching mPropertyName.
     */
    void animateIngGrid() {
        switch (newOrientation) {
            case 0:
                // Vertical
                openMenuFromLeft();
                break;
            case 1:
                // Landscape from top
                openMenuFromTop();
                break;
            case 2:
                // Landscape from bottom
                openMenuFromBottom();
                break;
        }
    }

    /**
     * Hidden at -gridViewWidth and shown at 0, the same values rotateRecyclerParent sets for
     * orientation 1.
     */
    private void openMenuFromTop() {
        if (isLeftMenuOpen) {
            startObjectAnimation(0, -gridViewWidth, mPropertyName);
        } else {
            startObjectAnimation(-gridViewWidth, 0, mPropertyName);
        }
    }

    /**
     * Hidden at height and shown at height - gridViewWidth; for example, 1920 and 270 give 1650.
     */
    private void openMenuFromBottom() {
        if (isLeftMenuOpen) {
            startObjectAnimation(height - gridViewWidth, height, mPropertyName);
        } else {
            startObjectAnimation(height, height - gridViewWidth,  mPropertyName);
        }
    }

    /**
     * Hidden at 0, since the negative margin already moves it out of view, and shown at
     * gridViewWidth.
     */
    private void openMenuFromLeft() {
        if (isLeftMenuOpen) {
            startObjectAnimation(gridViewWidth, 0, mPropertyName);
        } else {
            startObjectAnimation(0, gridViewWidth, mPropertyName);
        }
    }

    /**
     * Every toggle lasts 500 ms. The open state flips only when the animation ends, so a second
     * toggle started meanwhile reads the old state and animates from the same side.
     */
    private void startObjectAnimation(float from, float to, String propertyName) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(
                gridIngsParent, propertyName ,  from, to);

        animation.setDuration(500);
        Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // onAnimationEnd also fires after a cancel, so a cancelled animation still flips
                // the flag.
                isLeftMenuOpen = !isLeftMenuOpen;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };
        animation.addListener(animListener);
        animation.start();

    }

    @OnClick(R.id.switchToVideo)
    void switchToVideo() {
        if (isLeftMenuOpen) {
            animateIngGrid();
        }
        switchToVideo.setClickable(false);
        switchToFoto.setClickable(false);
        toggleStatusBar(View.SYSTEM_UI_FLAG_FULLSCREEN);
        cameraFrag = CubeFragmentCamera.newInstance(true, false);
        if (!cameraFrag.isVisible()) {
            replaceFragment(cameraFrag);
        } else {
            cameraFrag.switchToVideo();
        }
        cameraFrag.allowRotating();
        toggleVideoButtons();

        setAcceptButtonMargin(false);
    }

    @OnClick(R.id.switchToFoto)
    void switchToFoto() {
        if (isLeftMenuOpen) {
            animateIngGrid();
        }

        switchToVideo.setClickable(false);
        switchToFoto.setClickable(false);

        toggleStatusBar(View.SYSTEM_UI_FLAG_FULLSCREEN);
        cameraFrag = CubeFragmentCamera.newInstance(false,false);
        if (!cameraFrag.isVisible()) {
            replaceFragment(cameraFrag);
        } else {
            cameraFrag.switchToPhoto();
        }
        // It's necessary to allow rotating again
        cameraFrag.allowRotating();

        firstSeparator.setVisibility(View.GONE);
        secondSeparator.setVisibility(View.VISIBLE);
        thirdSeparator.setVisibility(View.VISIBLE);

        switchToFoto.setVisibility(View.GONE);
        switchToVideo.setVisibility(View.VISIBLE);
        switchToAudio.setVisibility(View.VISIBLE);
        switchToText.setVisibility(View.VISIBLE);

        setAcceptButtonMargin(false);
    }

    @OnClick(R.id.switchToAudio)
    void switchToAudio() {
        // Resets the portrait layout first, which also sets newOrientation to 0, so the following
        // close uses the portrait translationX animation.
        setPortraitViews();

        if (isLeftMenuOpen) {
            animateIngGrid();
        }

        // Flag 0 clears all system UI flags, which shows the status bar; the accept button then
        // gets the status-bar margin.
        toggleStatusBar(0);
        int color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme());
        audioFrag = CubeFragmentAudio.newInstance(color);
        if (!audioFrag.isVisible()) {
            replaceFragment(audioFrag);
        }
        toggleAudioBtns();
        setAcceptButtonMargin(true);
    }

    private void toggleAudioBtns() {
        firstSeparator.setVisibility(View.VISIBLE);
        secondSeparator.setVisibility(View.GONE);
        thirdSeparator.setVisibility(View.VISIBLE);

        switchToFoto.setVisibility(View.VISIBLE);
        switchToVideo.setVisibility(View.VISIBLE);
        switchToAudio.setVisibility(View.GONE);
        switchToText.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.switchToText)
    void switchToText() {
        // Same sequence as switchToAudio. SYSTEM_UI_FLAG_VISIBLE is 0, so the status bar ends up
        // the same way.
        setPortraitViews();
        if (isLeftMenuOpen) {
            animateIngGrid();
        }
        toggleStatusBar(View.SYSTEM_UI_FLAG_VISIBLE);
        textFrag = CubeFragmentText.newInstance("", "");
        if (!textFrag.isVisible()) {
            replaceFragment(textFrag);
        }
        toggleTextButtons();
        setAcceptButtonMargin(true);
    }

    private void toggleTextButtons() {
        firstSeparator.setVisibility(View.VISIBLE);
        secondSeparator.setVisibility(View.VISIBLE);
        thirdSeparator.setVisibility(View.GONE);

        switchToFoto.setVisibility(View.VISIBLE);
        switchToVideo.setVisibility(View.VISIBLE);
        switchToText.setVisibility(View.GONE);
        switchToAudio.setVisibility(View.VISIBLE);
    }

    /**
     * setSystemUiVisibility replaces all the flags rather than adding one to them.
     */
    protected void toggleStatusBar(int systemUiFlagVisible) {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(systemUiFlagVisible);
    }

    @Override
    // Con la cámara se oculta la barra de estado
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, can bring the status bar back, so it
        // is hidden again whenever the camera fragment is shown.
        if (hasFocus) {
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.root_layout);
            if (frag != null && frag instanceof CubeFragmentCamera) {
                toggleStatusBar(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.root_layout);
        if (frag != null && frag instanceof CubeFragmentCamera) {
            toggleStatusBar(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // The flag is cleared before the replay; otherwise the receiver would store the same
        // broadcast again.
        isPaused = false;
        if (missedBroadcast != null) {
            mBcastReceiver.onReceive(this, missedBroadcast);
            missedBroadcast = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Ingredients, grid state and the ingredient open in the editor are saved; the fragment
        // manager restores the fragment itself.
        outState.putSerializable(PARAM_INGS, cubeViewIngs);
        // Stored as a Boolean object, which getBoolean in onCreate reads back.
        outState.putSerializable(PARAM_MENU_OPEN, isLeftMenuOpen);
        outState.putInt(PARAM_EDITING_POSITION, editingPosition);
        outState.putSerializable(PARAM_EDITING_ING, cubeViewIngEdit);
    }

    @Override
    public void onPhotoTaken(String filePath) {
        CubeViewIng cubeIng = new CubeViewIng();
        cubeIng.type = 1;
        cubeIng.filePath = filePath;
        cubeViewIngs.add(cubeIng);
        addIngredientToList();
    }

    @Override
    public void onVideoTaken(String filePath, String videoPath, String title) {
        // Shows the grid and footer again; onRecordingStarted made them invisible.
        gridIngsParent.setVisibility(View.VISIBLE);
        footerParent.setVisibility(View.VISIBLE);
        CubeViewIng cubeIng = new CubeViewIng();
        cubeIng.title = title;
        cubeIng.filePath = filePath;
        cubeIng.videoPath = videoPath;
        cubeIng.type = 2;
        cubeViewIngs.add(cubeIng);

        addIngredientToList();
        // File.length() is in bytes and returns 0 for a missing file, so only an existing file
        // above this size opens the editor with the too-long flag.
        if ( new File(videoPath).length() > 20971520L) {
            // Vídeo demasiado grande: abrir la edición del ingrediente para ajustarlo
            openEditIngActivity(cubeIng, cubeViewIngs.indexOf(cubeIng), true);
        }
    }

    @Override
    public void onVideoTaken(String filePath, String videoPath) {
        gridIngsParent.setVisibility(View.VISIBLE);
        footerParent.setVisibility(View.VISIBLE);
        CubeViewIng cubeIng = new CubeViewIng();
        cubeIng.filePath = filePath;
        cubeIng.videoPath = videoPath;
        cubeIng.type = 2;
        cubeViewIngs.add(cubeIng);

        addIngredientToList();
        if ( new File(videoPath).length() > 20971520L) {
            // Vídeo demasiado grande: abrir la edición del ingrediente para ajustarlo
            openEditIngActivity(cubeIng, cubeViewIngs.indexOf(cubeIng), true);
        }
    }

    /**
     * Keeps the item and its index so that onActivityResult knows which entry to update or remove.
     * The too-long extra is only added when videoTooLong is true.
     */
    private void openEditIngActivity(CubeViewIng cubeIng, int position, boolean videoTooLong) {
        toggleStatusBar(0);
        cubeViewIngEdit = cubeIng;
        editingPosition = position;
        Intent intent = new Intent(this, EditIngredientActivity.class);
        intent.putExtra("ingredient", cubeIng);
        if (videoTooLong) {
            intent.putExtra("video_is_too_long", true);
        }
        startActivityForResult(intent, REQUEST_EDIT_INGREDIENT);
    }

    @Override
    public void onPhotoChosed(String filePath) {
        CubeViewIng cubeIng = new CubeViewIng();
        cubeIng.filePath = filePath;
        cubeIng.type = 1;
        cubeViewIngs.add(cubeIng);
        addIngredientToList();
    }

    @Override
    public void onAudioChosed(String filePath) {
        CubeViewIng cubeIng = new CubeViewIng();
        cubeIng.type = 3;
        cubeIng.filePath = filePath;
        cubeViewIngs.add(cubeIng);
        addIngredientToList();
    }

    @Override
    public void onCameraOpened() {
        // Re-enables the photo and video switches that were disabled while the camera started.
        switchToVideo.setClickable(true);
        switchToFoto.setClickable(true);
    }

    @Override
    public void onCameraClosed() {
        // Disables the switches only while the camera fragment is the one most recently attached.
        if (isCameraFrag) {
            switchToVideo.setClickable(false);
            switchToFoto.setClickable(false);
        }
    }

    @Override
    public void onLayoutChanged(int orientation) {
        // Ignored until the footer has been measured, because the rotations use its measured size.
        // The stored orientation is what animateIngGrid and onFling branch on.
        if (footerParent.getMeasuredHeight() > 0 &&
                footerParent.getMeasuredHeight() > 0) {
                    newOrientation = orientation;
            switch (orientation) {
                case 0:
                    setPortraitViews();
                    break;
                case 1:
                    // Boca arriba
                    setLandscapeViews(1);
                    break;
                case 2:
                    setLandscapeViews(2);
                    break;
            }
        }
    }

    @Override
    public void onRecordingStarted() {
        // INVISIBLE keeps the views' layout space, so the measured sizes stay valid; onVideoTaken
        // makes them visible again.
        footerParent.setVisibility(View.INVISIBLE);
        gridIngsParent.setVisibility(View.INVISIBLE);
    }

    private void setPortraitViews() {
        newOrientation = 0;
        rotateFooterParent(0);
        rotateRecyclerParent(0);
    }

    private void setLandscapeViews(int inversed) {
        rotateFooterParent(inversed);
        rotateRecyclerParent(inversed);
    }

    /**
     * Case 1 turns the footer 90 degrees about its bottom-left corner and lifts it by height. Case
     * 2 turns it -90 degrees about its top-left corner and moves it right by width - footer
     * height, which is 930 for a 1080 px width and a 150 px footer. In both cases lp.width becomes
     * height so the footer spans the long side; case 0 restores the measured size.
     */
    private void rotateFooterParent(int orientation) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)footerParent.getLayoutParams();
        switch (orientation) {
            case 0:
                // Vertical
                footerParent.setRotation(0);
                footerParent.setPivotX(0);
                footerParent.setPivotY(0);

                lp.width = footerParentOrigWidth;
                lp.height = footerParentOrigHeight;

                footerParent.setTranslationX(0);
                footerParent.setTranslationY(0);
                break;
            case 1:
                // Landscape from top
                footerParent.setRotation(90);
                footerParent.setPivotX(0);
                footerParent.setPivotY(footerParentOrigHeight);

                lp.width = height;

                footerParent.setTranslationY(-height);
                footerParent.setTranslationX(0);
                break;
            case 2:
                footerParent.setRotation(-90);
                footerParent.setPivotX(0);
                footerParent.setPivotY(0);

                lp.width = height;

                footerParent.setTranslationY(footerParentOrigHeight);
                footerParent.setTranslationX(width - footerParentOrigHeight);
                break;
        }
        footerParent.setLayoutParams(lp);
    }

    /**
     * Sets the animated property, then places the grid so it stays shown or hidden as before the
     * rotation. In the rotated layouts the strip's height becomes width, since it runs along the
     * screen's short side.
     */
    private void rotateRecyclerParent(int orientation) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)gridIngsParent.getLayoutParams();
        switch (orientation) {
            case 0:
                // Vertical
                mPropertyName = "translationX";
                gridIngsParent.setRotation(0);
                gridIngsParent.setPivotX(0);
                gridIngsParent.setPivotY(0);
                lp.height = height;

                //Si al rotar no estaba mostrándose
                if (!isLeftMenuOpen) {
                    gridIngsParent.setTranslationX(0);
                } else {
                    gridIngsParent.setTranslationX(gridViewWidth);
                }
                gridIngsParent.setTranslationY(0);
                break;
            case 1:
                // Landscape from top
                mPropertyName = "translationY";
                gridIngsParent.setRotation(90);
                gridIngsParent.setPivotX(0);
                gridIngsParent.setPivotY(0);
                lp.height = width;

                // Rotated 90 degrees about its top-left corner, the strip is moved right by width
                // + gridViewWidth; openMenuFromTop then slides it between -gridViewWidth and 0.
                gridIngsParent.setTranslationX(width + gridViewWidth);
                if (!isLeftMenuOpen) {
                    gridIngsParent.setTranslationY(-gridViewWidth);
                } else {
                    gridIngsParent.setTranslationY(0);
                }
                break;
            case 2:
                mPropertyName = "translationY";
                gridIngsParent.setRotation(-90);
                // The pivot sits at the strip's top-right corner. The hidden and shown
                // translationY values match openMenuFromBottom.
                gridIngsParent.setPivotX(gridViewWidth);
                gridIngsParent.setPivotY(0);
                lp.height = width;

                gridIngsParent.setTranslationX(0);
                if (!isLeftMenuOpen) {
                    gridIngsParent.setTranslationY(height);
                } else {
                    gridIngsParent.setTranslationY(height - gridViewWidth);
                }
        }
        gridIngsParent.setLayoutParams(lp);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Also runs for the options fragment, which sets the flag to false.
        isCameraFrag = fragment instanceof CubeFragmentCamera;
    }

    @Override
    public void onAudioRecorded(String filePath) {
        CubeViewIng cubeIng = new CubeViewIng();
        // Recorded audio is stored as type 3.
        cubeIng.type = 3;
        cubeIng.filePath = filePath;
        cubeViewIngs.add(cubeIng);
        addIngredientToList();
    }

    private void addIngredientToList() {
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread. The item must already be in the list, since the insertion is reported at its
        // last index.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the grid if it is closed, so each new item is shown as it is added.
                if (!isLeftMenuOpen) {
                    animateIngGrid();
                }
                Toast.makeText(CubeFragmentActivity.this, R.string.exito_ingrediente_anadido, Toast.LENGTH_SHORT).show();
                mAdapter.notifyItemInserted(cubeViewIngs.size() - 1);
            }
        });
    }

    @Override
    public void onIngTextCreated(String title, String content) {
        CubeViewIng cubeIng = new CubeViewIng();
        // Text items are type 4. After adding one, the keyboard is hidden using the focused view's
        // window token.
        cubeIng.type = 4;
        cubeIng.title = title;
        cubeIng.content = content;
        cubeViewIngs.add(cubeIng);
        addIngredientToList();

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onDeleteCubeClicked() {

    }

    @Override
    public void onCancelClicked() {
        gridIngsParent.setVisibility(View.VISIBLE);
        footerParent.setVisibility(View.VISIBLE);
        switchToFoto();
    }

    @Override
    public void onSaveCubeClicked(Cube cube) {
        // Sube todo a la BD y al servicio
        for (CubeViewIng cubeIng : cubeViewIngs) {
            // position is the item's index, so the grid order becomes the cube's ingredient order.
            int position = cubeViewIngs.indexOf(cubeIng);

            Ingredient ing = new Ingredient();
            ing.isNew = true;
            // Title and text are copied only when non-empty, so an empty value leaves the
            // Ingredient's own default.
            if (!TextUtils.isEmpty(cubeIng.title)) {
                ing.title = cubeIng.title;
            }
            if (!TextUtils.isEmpty(cubeIng.content)) {
                ing.text = cubeIng.content;
            }
            ing.position = position;

            ing.gap = 1;
            // Item types map to kinds: 1 carousel, 2 video, 3 audio, 4 text. Any other type leaves
            // the kind unset.
            switch (cubeIng.type) {
                // Imagen desde cam o gallery
                case 1:
                    ing.filePath = cubeIng.filePath;
                    ing.kind = "carousel";
                    break;
                case 2:
                    // Video
                    ing.videoPath = cubeIng.videoPath;
                    ing.filePath = cubeIng.filePath;
                    ing.kind = "video";
                    break;
                case 3:
                    // Audio
                    ing.filePath = cubeIng.filePath;
                    ing.kind = "audio";
                    break;
                case 4:
                    // Text
                    ing.kind = "text";
                    break;
            }
            cube.ingredients.add(ing);
        }

        SharedPreferences prefs = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        // The user id falls back to 0 when none is stored. One Calendar reading supplies every
        // timestamp.
        cube.creator_user_id = prefs.getInt("com.tortedex.beqbe.USER_ID", 0);
        Calendar calendar = Calendar.getInstance();
        cube.content_modified_at = calendar.getTime();
        cube.updated_at = calendar.getTime();

        Creation creation = new Creation();
        creation.name = cube.name;
        creation.creator_user_id = prefs.getInt("com.tortedex.beqbe.USER_ID", 0);
        creation.updated_at = calendar.getTime();
        //Es público si privacy_level es 3
        creation.is_public = (cube.privacy_level == 3);

        CreationsController.getInstance(this).addCubeToCreations(creation);

        // The progress dialog stays up until the CUBE_CREATE broadcast hides it. Assigning
        // this.cube first lets the receiver fill in the server id on the same object that was
        // saved.
        showProgressDialog("");
        this.cube = cube;
        // AÑADE EL CUBO COMPLETO A LA BD
        MyCubesController.getInstance(this).saveCube(cube);

        // SINCRONIZA LOS DATOS DEL CUBO CON EL SERVIDOR
        CubeActionsIntentService.startCreateCube(this, cube);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no child view consumed, and passes them all to the detector.
        return gestureScanner.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            switch (newOrientation) {
                case 0:
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        //Left
                        if (isLeftMenuOpen) {
                            animateIngGrid();
                        }
                    }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && !isLeftMenuOpen) {
                        //Right
                        animateIngGrid();
                    }
                    break;
                case 1:
                    if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        //Left
                        if (isLeftMenuOpen) {
                            animateIngGrid();
                        }
                    }  else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && !isLeftMenuOpen) {
                        //Right
                        animateIngGrid();
                    }
                    break;
                case 2:
                    if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        //Left
                        if (!isLeftMenuOpen) {
                            animateIngGrid();
                        }
                    }  else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && isLeftMenuOpen) {
                        //Right
                        animateIngGrid();
                    }
                    break;
            }
        } catch ( Exception e) {
            // nothing
        }
        return true;
    }

    @Override
    public void onItemClicked(CubeViewIng ing, int position) {
        // A tap opens the editor without the too-long flag.
        openEditIngActivity(ing, position, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_INGREDIENT) {
            if (resultCode == RESULT_OK) {
                // Se borra el ingrediente de la lista
                if (data.hasExtra("del_ing")) {
                    // Removes by index, so editingPosition must still be the item's place; a
                    // reorder made while the editor was open would remove a different item.
                    cubeViewIngs.remove(editingPosition);
                    mAdapter.notifyItemRemoved(editingPosition);
                } else {
                    // Only the fields present in the result are overwritten on cubeViewIngEdit.
                    if (data.hasExtra("title")) {
                        cubeViewIngEdit.title = data.getStringExtra("title");
                    }
                    if (data.hasExtra("content")) {
                        cubeViewIngEdit.content = data.getStringExtra("content");
                    }
                    if (data.hasExtra("filePath")) {
                        cubeViewIngEdit.filePath = data.getStringExtra("filePath");
                    }
                    if (data.hasExtra("videoPath")) {
                        cubeViewIngEdit.videoPath = data.getStringExtra("videoPath");
                    }
                    // Rebuilding puts cubeViewIngEdit itself at editingPosition, whether or not it
                    // is the same object the list already holds there.
                    CubeViewIngs cubeViewIngsAux = new CubeViewIngs();
                    for (CubeViewIng ing : cubeViewIngs) {
                        if (editingPosition == cubeViewIngs.indexOf(ing)) {
                            cubeViewIngsAux.add(cubeViewIngEdit);
                        } else {
                            cubeViewIngsAux.add(ing);
                        }
                    }
                    cubeViewIngs.clear();
                    cubeViewIngs.addAll(cubeViewIngsAux);
                    mAdapter.notifyItemChanged(editingPosition);
                }

            }
        }
    }

    @Override
    public void onCreateCanceled() {
        // Cancelling in the options fragment asks the same exit question as Back.
        CustomConfirmationDialog frag = CustomConfirmationDialog.newInstance(R.string.salir_cubo_title,
                R.string.salir_cubo_text);
        frag.show(getSupportFragmentManager(), "CONFIRM");
    }

    @Override
    // Dialog para salir de la actividad
    public void onDialogOkClick() {
        // Leaves the screen without saving anything.
        finish();
    }

    @Override
    public void onDialogClick() {
        // Opens the viewer on the current cube, with whatever id it holds at that moment.
        startCubeViewActivity();
    }

}
