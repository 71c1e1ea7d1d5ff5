/*
 * Shows one cube as generated HTML in a WebView under a collapsing app bar that holds the title
 * and date, the creator's avatar and name, and share and edit buttons. The cube comes from the
 * launch extras, read by setCube on every resume, and then from the GET_CUBE broadcast that
 * MyIntentService sends after a fetch; both paths sort the ingredients, rebuild the HTML through
 * CubeWebViewController and refresh the images and title. isMine decides whether the edit button
 * edits the cube or saves and unsaves it. For the owner, share and edit only appear once every
 * uploadable ingredient is uploaded. Page script calls back through JsObject; MyBrowser2 routes
 * link taps to activities, and MyWebChromeClient runs fullscreen views.
 */
package com.tortedex.beqbe.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusShare;
import com.google.gson.JsonObject;
import com.tortedex.beqbe.AnalyticsApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.CategoriesController;
import com.tortedex.beqbe.controllers.CubeMenuController;
import com.tortedex.beqbe.controllers.CubeWebViewController;
import com.tortedex.beqbe.controllers.MyCubesController;
import com.tortedex.beqbe.controllers.ProfileController;
import com.tortedex.beqbe.customviews.CircleImageView;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.dialogs.SocialShareDialog;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.Creation;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.retrofit.BeqbeAdapter;
import com.tortedex.beqbe.retrofit.BeqbeClient;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Collections;


import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity that also receives the share dialog's button choice through onButtonClicked and the
 * confirmation dialog's OK through onDialogOkClick.
 */
public class CubeActivityWebView extends ProgressDialogActivity implements View.OnClickListener, SocialShareDialog.ShareDialogListener,
        CustomConfirmationDialog.CustomConfirmationDialogListener {

    private WebView cubeWebView;
    private BroadcastReceiver mBcastReceiver;
    private CubeMenuController cubeMenuController;
    private SocialShareDialog share;
    /**
     * Height in pixels handed to SocialShareDialog.newInstance; computed once in onCreate.
     */
    private int dialogHeight = 0;
    private RequestOptions options;
    private Categories cats;
    /**
     * Non-null only while the page shows a fullscreen view; inCustomView, onKeyDown, onStop and
     * onBackPressed all test it.
     */
    private View mCustomView;
    private FrameLayout customViewContainer;
    /**
     * Starts as an empty Cube so the title, image and button code can read fields before data
     * arrives; setCube swaps a null lookup result back to a new Cube, keeping it non-null.
     */
    private Cube cube = new Cube();
    /**
     * True when the shown cube belongs to the signed-in user; set from the launch extras, then
     * overwritten from the cube's creator ids whenever a cube is loaded.
     */
    private boolean isMine = false;
    private SharedPreferences sp;
    /**
     * isToolbarSmall records whether the app bar is collapsed and picks the white or blue icon
     * set. parentWebViewHasMargin is set when resizeWebView changes the scroll view's bottom
     * margin, so onBackPressed knows to clear it.
     */
    private boolean resetCube = false, isToolbarSmall = false, parentWebViewHasMargin = false;
    private Tracker mTracker;
    /**
     * Callback of the current fullscreen view; onHideCustomView calls it after tearing the view
     * down.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private MyWebChromeClient mWebChromeClient;
    private AppCompatImageButton btnShare;
    private AppCompatImageButton btnEdit;
    private TextView user_name;
    private TextView cube_title;
    private CircleImageView userAvatar;
    private AppCompatImageView img;
    private ShareDialog shareDialog;
    private NestedScrollView webViewParent;
    /**
     * Read once in onCreate and sent with each comment by sendCommentToServer; a token saved later
     * only takes effect when the activity is recreated.
     */
    private String auth_token;
    /**
     * The single layout listener installed by resizeWebView, kept so the next call can remove it
     * before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener resizeListener;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_webview);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        //Cube menu controller
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        ViewGroup viewGroup = (ViewGroup) appBarLayout.getParent();
        // The floating cube menu is attached to the app bar's parent, so it sits over both the app
        // bar and the WebView.
        cubeMenuController = new CubeMenuController(this, viewGroup, mTracker);

        if (savedInstanceState != null && cubeWebView != null) {
            cubeWebView.restoreState(savedInstanceState);
        }

        // Pan mode moves the window instead of resizing it when the keyboard opens, and the
        // keyboard starts hidden. resizeWebView handles the space the keyboard covers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Shared Glide options for the backdrop and the avatar: the same placeholder shows while
        // loading and after a failed load.
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture);

        cats = CategoriesController.getInstance(this).getCategories();

        // Facebook share dialog used by the share_face choice in onButtonClicked; its result
        // callbacks take no action.
        CallbackManager callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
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

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        img = (AppCompatImageView) findViewById(R.id.main_backdrop);

        //Disabling drag of AppBarLayout
        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(appBarLayoutBehaviour);
        }
        webViewParent = (NestedScrollView) findViewById(R.id.webViewParent);

        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);

        // JavaScript must be on for the page script and the "ok" bridge. Cache mode uses cached
        // resources whenever present, even stale, and goes to the network only on a miss. File
        // URLs may not reach other origins.
        cubeWebView = (WebView) findViewById(R.id.web_view);
        mWebChromeClient = new MyWebChromeClient();
        cubeWebView.setWebChromeClient(mWebChromeClient);
        cubeWebView.setWebViewClient(new MyBrowser2());
        cubeWebView.getSettings().setJavaScriptEnabled(true);
        cubeWebView.getSettings().setLoadsImagesAutomatically(true);
        cubeWebView.getSettings().setAllowContentAccess(true);
        cubeWebView.getSettings().setDomStorageEnabled(true);
        cubeWebView.getSettings().setAllowFileAccess(true);
        cubeWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        cubeWebView.getSettings().setBuiltInZoomControls(false);
        // Fixed user-agent string sent with every WebView request in place of the platform
        // default.
        cubeWebView.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
        cubeWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        cubeWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        // Page script reaches the JsObject methods under the global name "ok", for example
        // ok.scrollToBottom().
        cubeWebView.addJavascriptInterface(new JsObject(), "ok");

        // For example, if dpToPx(240) returns 720 and the status bar is 72 px tall, the share
        // dialog gets 648 px.
        dialogHeight = Util.dpToPx(240) - Util.getStatusBarHeight(this);

        user_name = (TextView) findViewById(R.id.user_name);
        cube_title = (TextView) findViewById(R.id.cube_title_date);

        userAvatar = (CircleImageView) findViewById(R.id.user_avatar);
        btnShare = (AppCompatImageButton) findViewById(R.id.shareCubeBtn);
        btnEdit = (AppCompatImageButton) findViewById(R.id.editCubeBtn);

        // Switches the header between its expanded and collapsed looks as the app bar scrolls.
        // verticalOffset is zero or negative, so its absolute value is how far the bar has
        // collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ScrollbarChange", "verticaloffset: " + Math.abs(verticalOffset) + "; appbarlayout scroolrange: " + appBarLayout.getTotalScrollRange());
                        // Collapsed once the scrolled distance plus the toolbar height reaches the
                        // scroll range. With a range of 500 and a 150 px toolbar, an offset of
                        // -350 gives 500 and counts as collapsed, while -100 gives 250 and does
                        // not.
                        if (Math.abs(verticalOffset) + toolbar.getMeasuredHeight() >= appBarLayout.getTotalScrollRange()) {
                            changeTitleBar(0);
                            isToolbarSmall = true;
                            // The collapsed state uses the white-background icon set and hides the
                            // avatar and name block; the expanded branch below restores both.
                            btnShare.setImageResource(R.drawable.redes_sociales_02);

                            findViewById(R.id.avatarParent).setVisibility(View.INVISIBLE);

                            if (isMine){
                                boolean showBtn = true;
                                // Owner rule: share and edit appear only when every ingredient
                                // other than header, title and subtitle has uploaded set. For
                                // example, a title plus one image with uploaded false hides both
                                // buttons; with no ingredients, both show.
                                for(Ingredient ing: cube.ingredients){
                                    if (!"header".equals(ing.kind) && !"title".equals(ing.kind) && !"subtitle".equals(ing.kind) && !ing.uploaded){
                                        showBtn = false;
                                        break;
                                    }
                                }
                                if (showBtn){
                                    btnShare.setVisibility(View.VISIBLE);
                                    btnEdit.setVisibility(View.VISIBLE);
                                }
                                else {
                                    btnEdit.setVisibility(View.INVISIBLE);
                                    btnShare.setVisibility(View.INVISIBLE);
                                }

                                btnEdit.setImageResource(R.drawable.editar_fondo_blanco);
                            }
                            else {
                                // For a cube that is not the user's, the edit button is a save
                                // toggle, and its icon reflects saved_by_user.
                                if (!cube.saved_by_user)
                                    btnEdit.setImageResource(R.drawable.guardar_cubo_02);
                                else
                                    btnEdit.setImageResource(R.drawable.cubo_guardado_fondo_blanco);
                            }
                        } else if (verticalOffset < appBarLayout.getTotalScrollRange()) {
                            // Expanded state: black title text via changeTitleBar(1) and the
                            // blue-background icon set.
                            changeTitleBar(1);
                            isToolbarSmall = false;
                            btnShare.setImageResource(R.drawable.compartir_redes);
                            findViewById(R.id.avatarParent).setVisibility(View.VISIBLE);
                            if (isMine){
                                boolean showBtn = true;
                                for(Ingredient ing: cube.ingredients){
                                    if (!"header".equals(ing.kind) && !"title".equals(ing.kind) && !"subtitle".equals(ing.kind) && !ing.uploaded){
                                        showBtn = false;
                                        break;
                                    }
                                }
                                if (showBtn){
                                    btnShare.setVisibility(View.VISIBLE);
                                    btnEdit.setVisibility(View.VISIBLE);
                                }
                                else {
                                    btnEdit.setVisibility(View.INVISIBLE);
                                    btnShare.setVisibility(View.INVISIBLE);
                                }

                                btnEdit.setImageResource(R.drawable.editar);
                            }
                            else {
                                if (!cube.saved_by_user)
                                    btnEdit.setImageResource(R.drawable.guardar_cubo);
                                else
                                    btnEdit.setImageResource(R.drawable.cubo_guardado_fondo_azul);
                            }
                        }
                    }
                });
            }
        });

        sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        auth_token = sp.getString("auth_token", null);

        // Handles results that MyIntentService sends through LocalBroadcastManager. onResume
        // registers the receiver, so it only runs while the activity is resumed, and always on the
        // main thread.
        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.tortedex.beqbe.services.action.GET_CUBE".equals(intent.getAction())) {
                    // A GET_CUBE result, success or error, ends the progress dialog that setCube
                    // opened before starting the fetch.
                    hideProgressDialog();
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_obtener_cubo, Toast.LENGTH_SHORT).show();
                    } else {
                        Cube cubeAux = (Cube) intent.getSerializableExtra("com.tortedex.beqbe.CUBE");
                        if (cubeAux != null) {
                            cube = cubeAux;
                            // Ownership uses the first non-zero of creator_user_id and
                            // creator_profile_id, compared with the stored USER_ID, or else
                            // creator.id compared with PROFILE_ID, which defaults to -2. If none
                            // is present, isMine keeps its earlier value.
                            if(cube.creator_user_id != 0)
                                isMine = cube.creator_user_id == sp.getInt("com.tortedex.beqbe.USER_ID", 0);
                            else if(cube.creator_profile_id != 0)
                                isMine = cube.creator_profile_id == sp.getInt("com.tortedex.beqbe.USER_ID", 0);
                            else if(cube.creator != null)
                                isMine = cube.creator.id == sp.getInt("com.tortedex.beqbe.PROFILE_ID", -2);
                            // Unlike the offset listener, this path picks the icon set from
                            // isToolbarSmall, because a fetch can finish while the bar is in
                            // either state.
                            if(isMine){
                                boolean showBtn = true;
                                for(Ingredient ing: cube.ingredients){
                                    if (!"header".equals(ing.kind) && !"title".equals(ing.kind) && !"subtitle".equals(ing.kind) && !ing.uploaded){
                                        showBtn = false;
                                        break;
                                    }
                                }
                                if (isToolbarSmall)
                                    btnEdit.setImageResource(R.drawable.editar_fondo_blanco);
                                else
                                    btnEdit.setImageResource(R.drawable.editar);
                                if (showBtn){
                                    btnShare.setVisibility(View.VISIBLE);
                                    btnEdit.setVisibility(View.VISIBLE);
                                }
                                else {
                                    btnShare.setVisibility(View.INVISIBLE);
                                    btnEdit.setVisibility(View.INVISIBLE);
                                }
                            }
                            else{
                                btnShare.setVisibility(View.VISIBLE);
                                btnEdit.setVisibility(View.VISIBLE);
                                if (!cube.saved_by_user)
                                    if (isToolbarSmall)
                                        btnEdit.setImageResource(R.drawable.guardar_cubo_02);
                                    else
                                        btnEdit.setImageResource(R.drawable.guardar_cubo);
                                else
                                    if (isToolbarSmall)
                                        btnEdit.setImageResource(R.drawable.cubo_guardado_fondo_blanco);
                                    else
                                        btnEdit.setImageResource(R.drawable.cubo_guardado_fondo_azul);
                            }
                            // Ingredients are sorted by their own natural order before the HTML is
                            // built, so the page shows them in that order whatever order the
                            // server sent.
                            Collections.sort(cube.ingredients);
                            setCubeIngredients(cube);
                            updateImages();
                            changeTitleBar(1);
                            if (isMine){
                                // Only the owner's cube is written back to MyCubesController, so
                                // the local list of the user's cubes holds the fresh copy.
                                MyCubesController.getInstance(CubeActivityWebView.this).updateCube(cubeAux);
                            }
                        }
                    }
                }
                else if ("com.tortedex.beqbe.services.action.SAVE_CUBE".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        // When the save fails because the cube is already saved, the extra carries
                        // the message text shown to the user; other errors use the generic string.
                        if (intent.hasExtra("cube_exists"))
                            Toast.makeText(context, intent.getStringExtra("cube_exists"), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(context, R.string.error_guardar_cubo, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.exito_guardar_cubo, Toast.LENGTH_SHORT).show();
                        // saved_by_user is only flipped after the service confirms the change, so
                        // the next tap on the edit button sends the opposite request.
                        cube.saved_by_user = true;
                        if (isToolbarSmall)
                            btnEdit.setImageResource(R.drawable.cubo_guardado_fondo_blanco);
                        else
                            btnEdit.setImageResource(R.drawable.cubo_guardado_fondo_azul);
                    }
                }
                else if ("com.tortedex.beqbe.services.action.UNSAVE_CUBE".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Toast.makeText(context, R.string.error_guardar_cubo, Toast.LENGTH_SHORT).show();
                    } else {
                        cube.saved_by_user = false;
                        Toast.makeText(context, R.string.exito_borrar_de_libreria, Toast.LENGTH_SHORT).show();
                        if (isToolbarSmall)
                            btnEdit.setImageResource(R.drawable.guardar_cubo_02);
                        else
                            btnEdit.setImageResource(R.drawable.guardar_cubo);
                    }
                }
                else if ("com.tortedex.beqbe.services.action.ING_UPLOADED".equals(intent.getAction())) {
                    // Upload progress for the owner's cube. Errors are ignored, and the fresh cube
                    // replaces the shown one without reloading the page. Only button visibility is
                    // recomputed; icons stay as they are.
                    if (!intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)) {
                        Cube cubeAux = (Cube) intent.getSerializableExtra("com.tortedex.beqbe.CUBE");
                        if (cubeAux != null) {
                            cube = cubeAux;
                            MyCubesController.getInstance(CubeActivityWebView.this).updateCube(cubeAux);

                            boolean showBtn = true;
                            for(Ingredient ing: cube.ingredients){
                                if (!"header".equals(ing.kind) && !"title".equals(ing.kind) && !"subtitle".equals(ing.kind) && !ing.uploaded){
                                    showBtn = false;
                                    break;
                                }
                            }

                            if (showBtn){
                                btnShare.setVisibility(View.VISIBLE);
                                btnEdit.setVisibility(View.VISIBLE);
                            }

                            else {
                                btnShare.setVisibility(View.INVISIBLE);
                                btnEdit.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        };

        user_name.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

    }

    @Override
    public void onDialogOkClick() {
        // Both confirmation dialogs in this activity ask the user to log in; confirming opens
        // HomeActivity.
        Intent in = new Intent(CubeActivityWebView.this, HomeActivity.class);
        startActivity(in);
    }

    @Override
    public void onBackPressed() {
        // Clears a keyboard margin left by resizeWebView before leaving, unless a fullscreen view
        // is up.
        if (parentWebViewHasMargin && !inCustomView()) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) webViewParent.getLayoutParams();
            lp.bottomMargin = 0;
            webViewParent.setLayoutParams(lp);
            parentWebViewHasMargin = false;
        }

        super.onBackPressed();
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the intent that setCube reads; onResume follows a new intent, so the
        // cube from the new extras is loaded then.
        resetCube = intent.getBooleanExtra("reset_cube", false);
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the WebView's own state, for example its back history, alongside the activity
        // state.
        cubeWebView.saveState(outState);
    }

    /**
     * Loads the cube named in the current intent. A full Cube or a Creation is shown at once and
     * then refreshed from the server; a bare CUBE_ID is only fetched. Any fetch is skipped when
     * is_just_created is set. With no extras, the activity finishes, but the button setup below
     * still runs on the current cube.
     */
    private void setCube() {
        Bundle b = getIntent().getExtras();

        if (b != null) {
            // Only a starting value: the creator-id checks below overwrite it whenever the cube
            // carries creator data.
            isMine = b.getBoolean("com.tortedex.beqbe.IS_MINE", false);
            boolean isJustCreated = b.getBoolean("is_just_created", false);
            Serializable obj = b.getSerializable("com.tortedex.beqbe.CUBE");
            int cubeId = b.getInt("com.tortedex.beqbe.CUBE_ID", 0);

            if (obj != null) {
                // A Creation carries only an id, so the cube is looked up in MyCubesController.
                // cubeId is taken from it so that a failed lookup still fetches by that id.
                if (obj instanceof Creation) {
                    Creation auxCreation = (Creation) obj;
                    cubeId = auxCreation.id;
                    cube = MyCubesController.getInstance(this).getCubeById(auxCreation.id);
                } else {
                    cube = (Cube) obj;
                }

                if (cube != null) {
                    if(cube.creator_user_id != 0)
                        isMine = cube.creator_user_id == sp.getInt("com.tortedex.beqbe.USER_ID", 0);
                    else if(cube.creator_profile_id != 0)
                        isMine = cube.creator_profile_id == sp.getInt("com.tortedex.beqbe.USER_ID", 0);
                    else if(cube.creator != null)
                        isMine = cube.creator.id == sp.getInt("com.tortedex.beqbe.PROFILE_ID", -11);

                    // The local copy is rendered right away while the fetch runs; the GET_CUBE
                    // broadcast then re-renders with the server copy. A cube whose id is 0 is
                    // never fetched.
                    if (cube.id != 0 && !isJustCreated) {
                        showProgressDialog(getString(R.string.cargando_cubo));
                        MyIntentService.startGettingCube(this, cube.id);
                    }

                    Collections.sort(cube.ingredients);
                    setCubeIngredients(cube);
                    updateImages();
                } else {
                    // A Creation whose cube is not stored locally leaves an empty placeholder
                    // until GET_CUBE delivers the real cube.
                    cube = new Cube();
                    if (cubeId != 0 && !isJustCreated) {
                        showProgressDialog(getString(R.string.cargando_cubo));
                        MyIntentService.startGettingCube(this, cubeId);
                    }
                }
            } else if (cubeId != 0 && !isJustCreated) {
                showProgressDialog(getString(R.string.cargando_cubo));
                MyIntentService.startGettingCube(this, cubeId);
            }

        } else
            finish();

        // Sets the buttons from the intent data before any fetch returns, always using the
        // expanded icon set.
        if (isMine){
            boolean showBtn = true;
            for(Ingredient ing: cube.ingredients){
                if (!"header".equals(ing.kind) && !"title".equals(ing.kind) && !"subtitle".equals(ing.kind) && !ing.uploaded){
                    showBtn = false;
                    break;
                }
            }
            if (showBtn){
                btnShare.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
            }
            else {
                btnShare.setVisibility(View.INVISIBLE);
                btnEdit.setVisibility(View.INVISIBLE);
            }
            btnEdit.setImageResource(R.drawable.editar);
        }
        else{
            btnShare.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            // An already-saved cube keeps its current icon here; the offset listener and the
            // GET_CUBE handler set the saved icon.
            if (!cube.saved_by_user)
                btnEdit.setImageResource(R.drawable.guardar_cubo);
        }
    }

    /**
     * Rebuilds the whole page from the cube each time; loading it with a null base URL gives it
     * the about:blank origin and no browsing history entry.
     */
    private void setCubeIngredients(Cube cube) {
        String auth_token = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE).getString("auth_token", null);

        CubeWebViewController cubeWebViewController = new CubeWebViewController(this, cube, cats, auth_token, true);
        String cubeHtml = cubeWebViewController.getHtmlCode();
        cubeWebView.loadDataWithBaseURL(null, cubeHtml, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a fullscreen view, then steps back in the WebView history, and only
        // then falls through to the default handling and onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            } else if ((mCustomView == null) && cubeWebView.canGoBack()) {
                cubeWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaves fullscreen before the activity is hidden, so the app bar and page are visible
        // again on return, and stops any page load still in progress.
        if(inCustomView()){
            hideCustomView();
        }

        cubeWebView.stopLoading();

    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and its children removed before destroy(), which
        // expects a WebView no longer in the view tree.
        if (cubeWebView != null) {
            ViewGroup view = (ViewGroup) cubeWebView.getParent();
            if (view != null) {
                view.removeView(cubeWebView);
            }
            cubeWebView.removeAllViews();
            cubeWebView.destroy();
        }

        super.onDestroy();
    }

    private void updateImages() {
        // The backdrop prefers a local file path, as for a cube whose image is still on the
        // device, over the largest remote URL; with no thumbnail it keeps the placeholder.
        if (cube.thumbnail != null) {
            if (cube.thumbnail.filePath != null) {
                Glide.with(this).load(new File(cube.thumbnail.filePath)).apply(options).into(img);
            } else {
                Glide.with(this).load(cube.thumbnail.getMaxUrl()).apply(options).into(img);
            }
        }

        // For the owner, the signed-in profile supplies the avatar and name; otherwise the
        // creator's cropped thumbnail and name are used, if creator data is present.
        if (isMine) {
            Profile profile = ProfileController.getInstance(this).getProfile();
            if (profile != null) {
                Glide.with(this).load(profile.thumbnail).apply(options).into(userAvatar);
                user_name.setText(profile.name);
            }
        } else if(cube.creator != null ){
            Glide.with(this).load(cube.creator.thumbnail.getThumbUrlCrop()).apply(options).into(userAvatar);
            user_name.setText(cube.creator.name);
        }
        changeTitleBar(1);

    }

    /**
     * Sets the title line to the cube name followed by its content-modified date, or its updated
     * date when the first is missing, formatted as day.month.four-digit year. Mode 0 is the
     * collapsed app bar with white text; 1 and any other value give black text. With no date at
     * all, only a non-empty name is shown, as plain text.
     */
    private void changeTitleBar(int i){
        if (cube.content_modified_at == null && cube.updated_at == null) {
            if (!TextUtils.isEmpty(cube.name))
                cube_title.setText(cube.name);
        } else {
            CharSequence cs;
            if (cube.content_modified_at != null) {
                cs = DateFormat.format("dd.MM.yyyy", cube.content_modified_at);
            } else {
                cs = DateFormat.format("dd.MM.yyyy", cube.updated_at);
            }
            String titleDate;
            // Only the collapsed mode moves the title down, by half the status bar height; the
            // other modes put it back at the top.
            int mTop = 0;
            switch (i){
                case 0:
                    titleDate = String.format("<p><b><big><font color=\"white\" size=\"6\">%s - </font></big></b><small><font color=\"white\" size=\"6\">%s</font></small></p>", cube.name, cs.toString());
                    mTop = Util.getStatusBarHeight(this)/2;
                    break;
                case 1:
                    titleDate = String.format("<p><b><big><font color=\"black\" size=\"6\">%s - </font></big></b><small><font color=\"black\" size=\"6\">%s</font></small></p>", cube.name, cs.toString());
                    break;
                default:
                    titleDate = String.format("<p><b><big><font color=\"black\" size=\"6\">%s - </font></big></b><small><font color=\"black\" size=\"6\">%s</font></small></p>", cube.name, cs.toString());
                    break;
            }

            // API 24 and later need the explicit flag form of fromHtml; older versions only have
            // the one-argument call.
            if (Build.VERSION.SDK_INT >= 24)
                cube_title.setText(Html.fromHtml(titleDate, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE);
            else
                cube_title.setText(Html.fromHtml(titleDate), TextView.BufferType.SPANNABLE);
            cube_title.setTop(mTop);
        }
    }

    @Override
    public void onResume() {
        // setCube runs before the filter is built because the actions to listen for depend on
        // isMine. The owner hears upload progress, and other users hear save and unsave results.
        super.onResume();
        cubeWebView.onResume();

        setCube();
        updateImages();

        // Restores the cube menu's joystick position, which onPause stores with
        // updateCubeMenuPosition.
        cubeMenuController.getJoystickPos();

        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_CUBE");
        if (isMine)
            filter.addAction("com.tortedex.beqbe.services.action.ING_UPLOADED");
        else {
            filter.addAction("com.tortedex.beqbe.services.action.SAVE_CUBE");
            filter.addAction("com.tortedex.beqbe.services.action.UNSAVE_CUBE");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cubeWebView.onPause();

        if (cubeMenuController != null) {
            cubeMenuController.updateCubeMenuPosition();
            cubeMenuController.toggleJoystick(false);
        }

        // Broadcasts stop while the activity is paused, so a pending GET_CUBE could never close
        // the progress dialog. onResume calls setCube, which opens a new one and starts a new
        // fetch.
        hideProgressDialog();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mBcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editCubeBtn: {
                // Both the edit and the save actions need a stored user id and a non-empty auth
                // token; without them the login dialog is shown instead.
                if (sp.getInt("com.tortedex.beqbe.USER_ID", 0) == 0 || TextUtils.isEmpty(sp.getString("auth_token", null))) {
                    CustomConfirmationDialog dialog = CustomConfirmationDialog.newInstance(R.string.need_login_title, R.string.need_login_msg);
                    dialog.show(getSupportFragmentManager(), "log in");
                }
                else if (isMine) {
                    Intent editCube = new Intent(CubeActivityWebView.this, EditCubeActivity.class);
                    editCube.putExtra("com.tortedex.beqbe.CUBE_ID", cube.id);
                    editCube.putExtra("com.tortedex.beqbe.CUBE", cube);
                    startActivity(editCube);
                }
                else {
                    // The save toggle only sends the request; the SAVE_CUBE or UNSAVE_CUBE
                    // broadcast later flips saved_by_user and swaps the icon.
                    if (!cube.saved_by_user)
                        MyIntentService.startSavingCube(this, cube.id);
                    else
                        MyIntentService.startUnSavingCube(this, cube.id);
                }
                break;
            }
            case R.id.shareCubeBtn: {
                // A new dialog each time, kept in share so onButtonClicked can dismiss it.
                share = SocialShareDialog.newInstance(dialogHeight);
                share.show(getSupportFragmentManager(), "share");
                break;
            }
            case R.id.user_avatar:
            case R.id.user_name: {
                int userId;
                Intent profile;
                if (!isMine) {
                    // Same priority as the ownership check: creator_user_id, then
                    // creator_profile_id, then creator.id, else 0.
                    if(cube.creator_user_id != 0)
                        userId = cube.creator_user_id;
                    else if(cube.creator_profile_id != 0)
                        userId = cube.creator_profile_id;
                    else if(cube.creator != null)
                        userId = cube.creator.id;
                    else userId = 0;

                    profile = new Intent(CubeActivityWebView.this, OtherProfileActivity.class);
                    profile.putExtra("com.tortedex.beqbe.IS_MINE", false);
                    profile.putExtra("com.tortedex.beqbe.USER_ID", userId);
                } else {
                    profile = new Intent(CubeActivityWebView.this, ProfileActivityMain.class);
                    profile.putExtra("com.tortedex.beqbe.IS_MINE", true);
                }
                startActivity(profile);
                break;
            }
        }
        
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onButtonClicked(int viewId) {
        // The share URL is the cube_preurl pattern filled with the cube slug. profName is the
        // signed-in user's name with a trailing space, or empty when no profile is stored.
        String urlToShare = String.format(getString(R.string.cube_preurl), cube.slug);
        Profile profile = ProfileController.getInstance(this).getProfile();
        String profName = "";
        if(profile!=null)
            profName = profile.name+" ";

        // share was set by the shareCubeBtn click that opened the dialog, and it is dismissed
        // before any other app is opened.
        share.dismiss();
        String social = "";
        switch (viewId) {
            case R.id.share_email:
            case R.id.share_beqbe:{
                String shareText = String.format(getString(R.string.share_cube_text),
                        profName, Html.fromHtml("<a href=\""+urlToShare+"\">"+urlToShare+"</a>"));
                social = "mail";
                // ACTION_SENDTO with a bare mailto: URI resolves only to email apps; the email and
                // share_beqbe choices share this path.
                Intent mails = new Intent(Intent.ACTION_SENDTO);
                mails.setData(Uri.parse("mailto:"));
                mails.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.cube_mail_subject), cube.name));
                mails.putExtra(Intent.EXTRA_TEXT, shareText);
                mails.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mails);
                break;
            }
            case R.id.share_face:{
                String shareText = String.format(getString(R.string.share_cube_text),
                        profName, Uri.parse(urlToShare).toString());
                social = "facebook";
                // When the Facebook dialog cannot show link content, nothing opens, but the share
                // is still reported below.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(shareText)
                            .setContentUrl(Uri.parse(urlToShare))
                            .build();

                    shareDialog.show(linkContent);
                }
                break;
            }
            case R.id.share_google:{
                String shareText = String.format(getString(R.string.share_cube_text),
                        profName, Uri.parse(urlToShare).toString());
                social = "google-plus";
                Intent shareIntent = new PlusShare.Builder(this)
                        .setType("text/plain")
                        .setText(shareText)
                        .setContentUrl(Uri.parse(urlToShare))
                        .getIntent();

                startActivityForResult(shareIntent, 0);
                break;
            }
            case R.id.share_twitter:{
                String shareText = String.format(getString(R.string.share_cube_text),
                        profName, Uri.parse(urlToShare).toString());
                social = "twitter";

                // Sends the text straight to the installed Twitter app; otherwise it opens the web
                // tweet intent with the text URL-encoded, so spaces and "&" survive as part of the
                // query.
                if (Util.isPackageInstalled(this, "com.twitter.android")) {

                    Intent twitterInt = new Intent(Intent.ACTION_SEND);
                    twitterInt.setType("text/*");
                    twitterInt.setPackage("com.twitter.android");
                    twitterInt.putExtra(
                            Intent.EXTRA_TEXT,
                            shareText);
                    startActivity(twitterInt);
                } else {
                    String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(shareText);
                    Uri uri = Uri.parse(tweetUrl);

                    Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(shareIntent);
                }
                break;
            }
            case R.id.share_whatsapp:{
                String shareText = String.format(getString(R.string.share_cube_text),
                        profName, urlToShare);
                social = "whatsapp";
                if (Util.isPackageInstalled(this, "com.whatsapp")) {
                    Intent whatsapp = new Intent();
                    whatsapp.setPackage("com.whatsapp");

                    whatsapp.setAction(Intent.ACTION_SEND);
                    whatsapp.putExtra(Intent.EXTRA_TEXT, shareText);
                    whatsapp.setType("text/plain");

                    startActivity(whatsapp);
                } else
                    Toast.makeText(CubeActivityWebView.this, "No tienes Whatasapp instalado", Toast.LENGTH_SHORT)
                            .show();
                break;
            }
        }
        // Reports the share to the server for every choice, with social left empty when the id
        // matches no case.
        MyIntentService.startSendingShare(this, cube.id, social);
    }

    /**
     * Handles every link the page tries to open and always returns true, so the WebView itself
     * never navigates away from the generated page.
     */
    private class MyBrowser2 extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent://")) {
                try {
                    // Intent URIs from page content are narrowed: component and selector are
                    // cleared and the browsable category added, so only browsable activities
                    // matching the action and data can start. resolveActivity checks first, so a
                    // URI with no match is dropped without an exception.
                    Intent intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        view.stopLoading();
                        // Links from page content may only reach browsable activities
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        PackageManager packageManager = getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(
                                intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            startActivity(intent);
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            else if (url.startsWith("custom:///gotoqube") || url.startsWith("custom:///gotoprofile")) {
                String[] ss = url.split("-");
                int auxId;

                try {
                    auxId = Integer.parseInt(ss[1]);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    return true;
                }

                Intent i;
                if(url.startsWith("custom:///gotoqube")) {
                    // Opens another instance of this activity with only a cube id, so setCube
                    // fetches the cube from the server.
                    i = new Intent(CubeActivityWebView.this, CubeActivityWebView.class);
                    i.putExtra("com.tortedex.beqbe.CUBE_ID", auxId);
                }
                else{
                    boolean isMine;
                    // A profile id equal to the stored USER_ID opens the user's own profile screen
                    // instead of the other-profile screen.
                    if(auxId == getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE).getInt("com.tortedex.beqbe.USER_ID", 0))
                        isMine = true;
                    else isMine = false;
                    if(!isMine){
                        i = new Intent(CubeActivityWebView.this, OtherProfileActivity.class);
                        i.putExtra("com.tortedex.beqbe.USER_ID", auxId);
                    }
                    else
                        i = new Intent(CubeActivityWebView.this, ProfileActivityMain.class);

                    i.putExtra("com.tortedex.beqbe.IS_MINE", isMine);
                }

                startActivity(i);
            }
            else if (url.startsWith("custom:///category")) {
                String[] ss = url.split("-");
                int auxId;
                String nombreCat = null;

                try {
                    auxId = Integer.parseInt(ss[1]);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    return true;
                }

                // The category name is only used for the analytics label; an unknown id leaves it
                // null. For example, id 7 named "Food" gives the label "7Food", and an unknown 7
                // gives "7null".
                for (Category cat : cats)
                    if (cat.id == auxId) {
                        nombreCat = cat.name;
                        break;
                    }

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Pulsar Categoria")
                        .setLabel(auxId + nombreCat)
                        .build());

                Intent i = new Intent(CubeActivityWebView.this, FullscreenActivity.class);
                i.putExtra("category", auxId);
                // CLEAR_TOP returns to an existing FullscreenActivity in the task, closing the
                // screens above it, rather than stacking a new one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            else if (url.startsWith("custom:///etiqueta")) {
                String[] urlQube = url.split("-");
                if(urlQube.length > 1 && !TextUtils.isEmpty(urlQube[1])) {
                    Intent i = new Intent(CubeActivityWebView.this, SearchActivity.class);
                    String etiqueta = urlQube[1].replace(" ", "+");
                    i.putExtra("com.tortedex.beqbe.STRING_TO_SEARCH", etiqueta);
                    startActivity(i);
                }
            }
            else {
                try {
                    // Any other URL goes to an external app that can view it; if none is
                    // installed, the tap is ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Runs fullscreen content from the page, such as a video, by swapping the app bar, page and
     * cube menu for customViewContainer.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
        {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            super.onShowCustomView(view,callback);
            // Only one fullscreen view at a time: a second request is refused at once through its
            // own callback.
            if (mCustomView != null)
            {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            findViewById(R.id.app_bar).setVisibility(View.INVISIBLE);
            webViewParent.setVisibility(View.INVISIBLE);
            cubeMenuController.hideCubeMenu();
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            customViewCallback = callback;

            // Rotation follows the user while fullscreen; onHideCustomView locks portrait again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();

            // Portrait is restored even when no fullscreen view is showing.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (mCustomView == null)
                return;
            else
            {
                cubeMenuController.showCubeMenu();
                findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
                webViewParent.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                // mCustomView is cleared before the callback so inCustomView already reports false
                // if the page reacts to it.
                mCustomView = null;
                customViewCallback.onCustomViewHidden();
            }
        }
    }

    /**
     * Methods the page calls through the "ok" bridge. They run on a WebView background thread, not
     * the UI thread, so view changes are posted with runOnUiThread or View.post.
     */
    class JsObject {
        @JavascriptInterface
        public void resizeWebView() {
            // Each call replaces the earlier layout listener. A listener stays active until a layout
            // where the visible frame bottom is strictly below cubeMenuController.height.
            final View rootview = getWindow().getDecorView();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resizeListener != null)
                        rootview.getViewTreeObserver().removeOnGlobalLayoutListener(resizeListener);
                    resizeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                                            @Override
                                                            public void onGlobalLayout() {
                                                                Rect r = new Rect();
                                                                rootview.getWindowVisibleDisplayFrame(r);

                                                                // Compares the cube menu's height value with the
                                                                // bottom of the visible window. With the keyboard
                                                                // open, a value of 1800 and a visible bottom of 1100
                                                                // give 700: the margin becomes 700 and the page
                                                                // scrolls down. After the keyboard closes, a bottom
                                                                // of 1920 gives -120: the margin becomes 0 and this
                                                                // listener removes itself.
                                                                int heightDifference = cubeMenuController.height - r.bottom;

                                                                final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) webViewParent.getLayoutParams();
                                                                boolean scrollDown;
                                                                if (heightDifference < 0) {
                                                                    scrollDown = false;
                                                                    lp.bottomMargin = 0;
                                                                    rootview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                } else {
                                                                    scrollDown = true;
                                                                    lp.bottomMargin = heightDifference;
                                                                }

                                                                final boolean shouldScroll = scrollDown;
                                                                // Layout callbacks already run on the UI thread, so
                                                                // this runs at once. The flag is set in both
                                                                // branches, so onBackPressed may later reset an
                                                                // already-zero margin.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        parentWebViewHasMargin = true;
                                                                        webViewParent.setLayoutParams(lp);
                                                                        if (shouldScroll) {
                                                                            // The scroll is posted so it runs after the new
                                                                            // bottom margin has been laid out, reaching the real
                                                                            // new bottom.
                                                                            webViewParent.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    webViewParent.fullScroll(View.FOCUS_DOWN);
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                });

                                                            }


                                                        };
                    rootview.getViewTreeObserver().addOnGlobalLayoutListener(resizeListener);
                }
            });
        }

        @JavascriptInterface
        public void removeWebViewParentMargin() {
                // The margin is zeroed on the bridge thread, then applied on the UI thread along
                // with clearing the flag.
                final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) webViewParent.getLayoutParams();
                lp.bottomMargin = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parentWebViewHasMargin = false;
                        webViewParent.setLayoutParams(lp);
                    }
                });
        }

        @JavascriptInterface
        public void sendCommentToServer(String com) {
            // Builds the body {"comment":{"text":com}} and posts it for the shown cube with the
            // token read in onCreate.
            JsonObject text = new JsonObject();
            text.addProperty("text", com);
            JsonObject comment = new JsonObject();
            comment.add("comment", text);
            // A posted comment is never cached, so this client opens no disk cache.
            BeqbeClient bqbClient = BeqbeAdapter.createService(BeqbeClient.class, null);
            Call<Void> call = bqbClient.sendComment(cube.id, comment, auth_token);
            call.enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(CubeActivityWebView.this, R.string.error_posting_comment, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On success, the page's addMessageTolist script function is called, queued on
                    // the WebView's own thread. Failures, either an HTTP error or no response,
                    // only show a toast.
                    cubeWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            cubeWebView.loadUrl("javascript:addMessageTolist()");
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    Toast.makeText(CubeActivityWebView.this, R.string.error_posting_comment, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void scrollToBottom() {
            CubeActivityWebView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the scroll view so the scroll waits for pending layout, such as
                    // content the page has just added.
                    webViewParent.post(new Runnable() {
                        @Override
                        public void run() {
                            webViewParent.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void showLoginDialog() {
            // The dialog is shown from the UI thread because fragment transactions cannot run on
            // the bridge thread; its OK leads to onDialogOkClick.
            CubeActivityWebView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomConfirmationDialog dialog = CustomConfirmationDialog.newInstance(R.string.need_login_title, R.string.need_login_msg);
                    dialog.show(getSupportFragmentManager(), "log in");
                }
            });
        }
    }

}
