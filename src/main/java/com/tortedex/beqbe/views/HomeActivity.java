/*
 * Entry screen that either forwards a user with a stored auth token straight to FullscreenActivity
 * or offers mail, Facebook and Google sign-in plus account creation. Each request is handed to
 * MyIntentService or CubeActionsIntentService, and replies come back as local broadcasts caught by
 * mBcastReceiver, which is registered in onResume and unregistered in onPause. A single progress
 * dialog is shown before a request and hidden when a reply arrives or the activity pauses, stops
 * or is destroyed. The Facebook and Google buttons first fetch a privacy-terms cube, render it in
 * a WebView inside a dialog, and only that dialog's OK button starts the chosen login, with
 * socialNet recording which one.
 */
package com.tortedex.beqbe.views;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.CubeWebViewController;
import com.tortedex.beqbe.customviews.ScaledImageView;
import com.tortedex.beqbe.dialogs.ForgotPassDialogFragment;
import com.tortedex.beqbe.dialogs.LoginDialogFragment;
import com.tortedex.beqbe.dialogs.RegisterDialogFragment;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.services.CubeActionsIntentService;
import com.tortedex.beqbe.utils.Util;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

/** Activity que te envia al login de las distintas plataformas y te envía a la ventana
 *  de registro.
 *
 *  Si entra por primera vez te envia al login. Si ya has entrado anteriormente se salta esta pantalla
 *  y te envia directamente a {@link FullscreenActivity}
 *
 *
 */

public class HomeActivity extends AppCompatActivity implements View.OnClickListener,
        LoginDialogFragment.LoginDialogListener, RegisterDialogFragment.RegisterDialogListener,
        GoogleApiClient.OnConnectionFailedListener, ForgotPassDialogFragment.ForgotPassDialogListener {

    /**
     * Created only in the no-token branch of onCreate. Every action it receives first hides the
     * progress dialog, including LOGIN_FB, which is in the filter but has no branch of its own
     * below.
     */
    private BroadcastReceiver mBcastReceiver;

    // Recibe un intent cuando se intenta loggear con facebook
    private CallbackManager callbackManager;

    // Recibe un intento cuando se trata de hacer login con google. RC_SIGN_IN es el request que se genera
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to startActivityForResult in signIn; onActivityResult sends results with
     * this code to the Google handling and every other code to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 9001;

    // Cuando se hace un cambio en el perfil de facebook
    private ProfileTracker profileTracker;

    /**
     * Read by the Facebook callbacks: cancel or authorization error shows the permission alert
     * only when something other than NONE is pending, and handlePendingAction resets it to NONE.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Bundle key under which onSaveInstanceState stores the enum name() of pendingAction.
     */
    private final String PENDING_ACTION_BUNDLE_KEY =
            "com.example.hellofacebook:PendingAction";

    /**
     * One lazily created dialog shared by every request; showProgresDialog creates and shows it,
     * hideProgressDialog closes it but keeps the instance for reuse.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds whichever dialog fragment onClick last showed under the tag "login"; a successful
     * LOGIN reply dismisses it and sets it back to null.
     */
    private DialogFragment login;

    /**
     * Overload taking user and password strings: shows the spinner and asks MyIntentService to log
     * in; the answer arrives as the LOGIN broadcast handled in mBcastReceiver.
     */
    @Override
    public void onDialogAccederClick(String user, String pass) {

        showProgresDialog();

        MyIntentService.startLoginUser(this,user,pass);
    }

    /**
     * Creating the dialog once and checking isShowing lets two overlapping requests call this
     * without stacking a second dialog.
     */
    private void showProgresDialog() {
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        // Deshabilitar la rotación del dispositivo seria una solución interesante
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private ForgotPassDialogFragment forgot;
    /**
     * If the field was cleared, the dialog is looked up by its "login" tag so it can still be
     * closed, for example after the activity was recreated; the forgot dialog's submit comes back
     * through onDialogForgotClick.
     */
    @Override
    public void onForgotPassClicked() {
        // Si ya tenemos el login abierto lo cerramos porque tenemos el olvidar password encima
        if (login == null)
            login = (DialogFragment) getSupportFragmentManager().findFragmentByTag("login");
        if (login != null)
            login.dismiss();
        forgot = ForgotPassDialogFragment.newInstance();
        forgot.show(getSupportFragmentManager(),"forgot");
    }

    /**
     * Overload taking a User: starts registration; the REGISTER broadcast either toasts an error
     * or opens EditProfileActivity.
     */
    @Override
    public void onDialogAccederClick(User user) {

        showProgresDialog();

        MyIntentService.startUserReg(this, user);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Screen size minus the status bar is the target later handed to
        // Util.calculateInSampleSize when decoding the background image.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y- Util.getStatusBarHeight(this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The presence of a saved auth token alone decides whether the login screen is skipped.
        SharedPreferences settings = getSharedPreferences("MyApp_Settings", 0);
        String authToken = settings.getString("auth_token", null);
        if(authToken != null){
            // Grid loading starts from page 0 and queued cube actions are sent before leaving;
            // finish() keeps the back button from returning to this screen.
            MyIntentService.startGettingGridCubes(this,0);
            CubeActionsIntentService.startSendingPendingRequests(this);
            Intent intent = new Intent(this, FullscreenActivity.class);
            intent.putExtra("loading_grid",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else{

            // Created only on this path; onActivityResult forwards every non-Google result to it,
            // which is how fbLogin's callback receives the login outcome.
            callbackManager = CallbackManager.Factory.create();

            findViewById(R.id.loginFacebook).setOnClickListener(this);
            findViewById(R.id.loginGoogle).setOnClickListener(this);
            findViewById(R.id.loginMail).setOnClickListener(this);
            findViewById(R.id.createAccount).setOnClickListener(this);

            final ScaledImageView image = findViewById(R.id.imageView);


            ViewTreeObserver observer = image.getViewTreeObserver();
            // Waiting for global layout guarantees the image view has its real width and height
            // before they are used as scaling targets.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the decode run once instead of on every
                    // later layout pass.
                    image.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                    float aspectRatio = bfoOptions.outWidth /
                            (float) bfoOptions.outHeight;


                    int targetWidth = image.getWidth();
                    int targetHeight = image.getHeight();

                    // The bounds-only decode writes the drawable's real dimensions into outWidth
                    // and outHeight, which Util.calculateInSampleSize then compares with the
                    // screen width and height to pick a power-of-two subsampling.
                    bfoOptions.inJustDecodeBounds = true;
                    bfoOptions.outHeight = targetHeight;
                    bfoOptions.outWidth = targetWidth;
                    BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.home_cropped, bfoOptions);
                    bfoOptions.inSampleSize = Util.calculateInSampleSize(bfoOptions, width, height);
                    bfoOptions.inJustDecodeBounds = false;
                    try {
                        // The subsampled bitmap is stretched to exactly the view's size, then the
                        // intermediate one is recycled; setImageResource(0) drops the previous
                        // drawable before the new bitmap is set.
                        Bitmap lBitmap = BitmapFactory.decodeResource(HomeActivity.this.getResources(), R.drawable.home_cropped, bfoOptions);
                        Bitmap bitmap = Bitmap.createScaledBitmap(lBitmap, targetWidth, targetHeight, true);
                        lBitmap.recycle();
                        image.setImageResource(0);

                        image.setImageBitmap(bitmap);
                    } catch (OutOfMemoryError error) {
                        // On OutOfMemoryError the trace is logged and the image view keeps
                        // whatever it showed before.
                        error.printStackTrace();
                    }


                }
            });

            mBcastReceiver = new BroadcastReceiver(){

                @Override
                public void onReceive(Context context, Intent intent) {

                    hideProgressDialog();

                    final String action = intent.getAction();
                    if("com.bpmsocialmedia.services.action.LOGIN".equals(action)){
                        // The default of true means a reply without this extra is treated as a
                        // failure.
                        boolean error = intent.getBooleanExtra("com.tortedex.beqbe.ERROR", true);

                        if(error){

                            // A server-supplied message is shown as a long toast; without one, a
                            // generic access error is shown briefly.
                            if(intent.getStringExtra("text") != null){


                                Toast.makeText(context, intent.getStringExtra("text"), Toast.LENGTH_LONG).show();
                            }
                            else{

                                Toast.makeText(context, R.string.error_acceso, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{

                            // The login dialog is closed before leaving so it is not left attached
                            // to a finishing activity.
                            if(login!=null && login.isVisible()){

                                login.dismiss();
                                login=null;
                            }

                            Intent i = new Intent(HomeActivity.this,FullscreenActivity.class);
                            i.putExtra("reload_cubes",true);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    }
                    else if("com.bpmsocialmedia.services.action.REGISTER".equals(action)){

                        boolean error = intent.getBooleanExtra("com.tortedex.beqbe.ERROR", true);

                        if(error){

                            if(intent.getStringExtra("text") != null){

                                Toast.makeText(context, intent.getStringExtra("text"), Toast.LENGTH_LONG).show();
                            }
                            else{

                                Toast.makeText(context, R.string.error_acceso, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{

                            // After successful registration the user goes to profile editing, with
                            // open_grid telling it to continue to the grid; unlike login, no
                            // CLEAR_TOP flag is set.
                            Intent i = new Intent(HomeActivity.this,EditProfileActivity.class);

                            i.putExtra("open_grid",true);

                            startActivity(i);
                            finish();
                        }
                    }
                    else if("com.tortedex.beqbe.services.action.RECOVER_PASSWORD".equals(action)){

                        boolean error = intent.getBooleanExtra("com.tortedex.beqbe.ERROR", true);

                        if(error){

                            if(intent.getStringExtra("text") != null){

                                Toast.makeText(context, intent.getStringExtra("text"), Toast.LENGTH_LONG).show();
                            }
                            else{

                                Toast.makeText(context, R.string.error_recovering_pass, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{

                            Toast.makeText(context, R.string.email_pass_recovery_sended, Toast.LENGTH_LONG).show();
                        }
                    }
                    else if("com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG_NOTOKEN".equals(action) ||
                            "com.tortedex.beqbe.services.action.GET_CUBE".equals(action)){

                        // The buttons disabled in onClick are re-enabled on any cube reply,
                        // success or not.
                        findViewById(R.id.loginFacebook).setClickable(true);
                        findViewById(R.id.loginGoogle).setClickable(true);

                        // Here the default is false, so a reply without the extra counts as
                        // success, and a missing cube then does nothing.
                        boolean error = intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false);
                        if(error){

                            Toast.makeText(context, R.string.error_obtener_cubo, Toast.LENGTH_SHORT).show();
                        }
                        else{

                            Cube cubeAux = (Cube) intent.getSerializableExtra("com.tortedex.beqbe.CUBE");
                            if (cubeAux != null) {
                                // Ingredients are sorted before the HTML is built, so the page
                                // lists them in their natural order.
                                Collections.sort(cubeAux.ingredients);
                                setCubeWebView(cubeAux);
                                // Only a no-token slug fetch opens the privacy dialog; a GET_CUBE
                                // reply, started from a link tapped inside the page, just reloads
                                // the WebView already shown in that dialog.
                                if ("com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG_NOTOKEN".equals(action))
                                    showPrivacyDialog();
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Safe to call repeatedly and before any dialog exists, which lets every lifecycle callback
     * and every broadcast call it.
     */
    private void hideProgressDialog() {

        if(progressDialog!=null){

            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    /**
     * Each call starts a new Facebook login asking for public_profile and email, registers a fresh
     * callback on callbackManager and replaces the profile tracker; the result is delivered later
     * through onActivityResult.
     */
    private void fbLogin(){



        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email"));



        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // updateUIFB only fetches the profile when both token and current Profile exist;
                // if the Profile is still empty here, the tracker below calls it again once the
                // SDK fills it in.
                handlePendingAction();
                updateUIFB();
            }

            @Override
            public void onCancel() {
                if (pendingAction != PendingAction.NONE) {
                    showAlert();
                    pendingAction = PendingAction.NONE;
                }
                updateUIFB();
            }

            @Override
            public void onError(FacebookException exception) {
                if (pendingAction != PendingAction.NONE
                        && exception instanceof FacebookAuthorizationException) {
                    showAlert();
                    pendingAction = PendingAction.NONE;
                }
                updateUIFB();
            }

            private void showAlert() {
                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle(R.string.cancelled)
                        .setMessage(R.string.permission_not_granted)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });

        // Stopping the previous tracker keeps repeated logins from leaving several trackers each
        // triggering updateUIFB and a duplicate profile request.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                updateUIFB();
                // It's possible that we were waiting for Profile to be populated in order to
                // post a status update.
                handlePendingAction();
            }
        };

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    /**
     * Broadcasts are only received between onResume and onPause, so replies sent while the
     * activity is in the background are not handled.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(webView != null)
            webView.onResume();

        IntentFilter filter = new IntentFilter("com.bpmsocialmedia.services.action.LOGIN");
        filter.addAction("com.bpmsocialmedia.services.action.REGISTER");
        filter.addAction("com.tortedex.beqbe.services.action.LOGIN_FB");
        filter.addAction("com.tortedex.beqbe.services.action.GET_CUBE");
        filter.addAction("com.tortedex.beqbe.services.action.RECOVER_PASSWORD");
        filter.addAction("com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG_NOTOKEN");

        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Hiding the spinner on pause avoids leaving it showing while the receiver is unregistered
        // and its reply would never hide it.
        hideProgressDialog();

        if(webView != null)
            webView.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        hideProgressDialog();

        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    /**
     * The Graph request runs only when an access token and a current Profile both exist; otherwise
     * nothing happens.
     */
    private void updateUIFB() {

        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
        Profile profile = Profile.getCurrentProfile();

        if (enableButtons && profile != null) {
            getFacebookProfile();
        }
    }

    /**
     * Sends an asynchronous Graph "me" request for id, name, email and gender; on error the
     * spinner is hidden and the permission alert shown, on success the spinner stays up until the
     * LOGIN_FB broadcast hides it.
     */
    private void getFacebookProfile(){
        showProgresDialog();

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject json,
                            GraphResponse response) {
                        if(response.getError() != null){

                            hideProgressDialog();

                            new AlertDialog.Builder(HomeActivity.this)
                                    .setTitle(R.string.cancelled)
                                    .setMessage(R.string.permission_not_granted)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                        else{
                            User user = new User();
                            // optString returns an empty string for a missing field, so a declined
                            // email permission yields an empty email rather than an exception.
                            user.uid = json.optString("id");
                            user.name = json.optString("name");
                            user.email = json.optString("email");
                            user.locale = Util.getLanguage(HomeActivity.this);
                            // The profile picture address is built from the Facebook id, not taken
                            // from the response.
                            user.image = String.format("http://graph.facebook.com/%s/picture?type=large",user.uid);

                            MyIntentService.startLoginUserFB(HomeActivity.this,user);
                        }

                    }
                });
        // Obtener los datos del perfil de facebook
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void handlePendingAction() {
        // Copying then resetting consumes the pending value exactly once; every case is empty, so
        // the reset to NONE is the only effect.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Google results are recognised only by RC_SIGN_IN; everything else must be a Facebook
            // result, since callbackManager exists only on the login path.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {

        // A failed result or a null account does nothing: no spinner was shown yet and no message
        // is given.
        if(result.isSuccess()){
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            if(acct!=null){

                showProgresDialog();

                User user = new User();
                user.uid = acct.getId();
                user.name = acct.getDisplayName();
                user.email = acct.getEmail();
                user.locale = Util.getLanguage(this);

                Uri url = acct.getPhotoUrl();
                if(url != null)
                    user.image = url.getPath();

                SharedPreferences settings = getSharedPreferences("MyApp_Settings", 0);
                SharedPreferences.Editor editor = settings.edit();
                // The saved flag marks that this session came from Google sign-in, while the login
                // request itself reuses the same service call as Facebook.
                editor.putBoolean("is_google_login", true);
                editor.apply();

                MyIntentService.startLoginUserFB(HomeActivity.this,user);

            }
        }


    }

    private void signIn() {
        // The intent comes from the client built in onCreate; its result returns through
        // onActivityResult with RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Routes links tapped inside the privacy WebView: true means the WebView ignores the URL,
     * false lets it load the URL as well.
     */
    private class MyBrowser2 extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    if (intent != null) {

                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        view.stopLoading();

                        PackageManager packageManager = getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (info != null) {

                            startActivity(intent);

                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            else if(url.startsWith("custom:///gotoqube") || url.startsWith("custom:///gotoprofile")){

                return openCubeByIdString(url, 1);
            }
            else if(url.equals("https://www.cubesite.example/") || url.equals("http://www.cubesite.example/")){
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
            }
            else if(url.contains("show=")){
                Uri uri = Uri.parse(url);
                String slug = uri.getQueryParameter("show");
                if(TextUtils.isEmpty(slug)){

                    String[] urlQube = url.split("show=");
                    if(urlQube.length>1)
                        slug = urlQube[1];
                }
                return TextUtils.isEmpty(slug) || openCubeByIdString(slug,0);
            }
            else if(url.startsWith("https://www.cubesite.example/") || url.startsWith("http://www.cubesite.example/")){

                Uri uri = Uri.parse(url);
                // The first path segment decides: p uses the second segment as a slug, help is
                // swallowed, and any other first segment is itself treated as a slug.
                if(uri.getPathSegments().isEmpty())
                    return true;
                String modelType = uri.getPathSegments().get(0);
                if("p".equals(modelType)){

                    if(uri.getPathSegments().size() > 1) {
                        String slugCube = uri.getPathSegments().get(1);
                        MyIntentService.startGettingCubeBySlugNoToken(HomeActivity.this,slugCube);
                    }

                }
                else if("help".equals(modelType)){

                    return true;
                }
                else{
                    MyIntentService.startGettingCubeBySlugNoToken(HomeActivity.this,modelType);
                }
                // Returning false lets the WebView load the page as well as starting the fetch,
                // whose reply then replaces the content via setCubeWebView.
                return false;
            }

            // Return true : WebView will NOT handle the url.
            // Return false : WebView will handle the url.
            return true;
        }

        /**
         * Returns true when the chosen token is not an integer, so the WebView drops the URL;
         * after starting the fetch it returns false.
         */
        private boolean openCubeByIdString(String url, int i){

            String[] urlQube = url.split("-");

            int auxId = -1;

            try {
                auxId = Integer.parseInt(urlQube[i]);
            }catch (NumberFormatException e){
                e.printStackTrace();
                return true;
            }

            MyIntentService.startGettingCube(HomeActivity.this, auxId);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // Resetting scroll and revealing the view after each load shows new content from its
            // top.
            view.scrollTo(0,0);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On error the WebView returns to the previous page and is hidden until the next
            // successful load calls onPageFinished.
            view.stopLoading();
            view.goBack();
            view.setVisibility(View.INVISIBLE);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Only main-frame failures are forwarded, so a broken image or script does not hide
            // the whole page.
            if (request.isForMainFrame())
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());

        }
    }

    private WebView webView;
    /**
     * The WebView is created once and reused until the privacy dialog's dismissal clears the
     * field; every call replaces its content with HTML built by CubeWebViewController.
     */
    private void setCubeWebView(Cube cube) {

        if(webView == null){

            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAllowContentAccess(true);

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");

            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            webView.setWebChromeClient(new WebChromeClient());

            webView.setWebViewClient(new MyBrowser2());
        }

        CubeWebViewController cubeWebViewController = new CubeWebViewController(this, cube, null, null, false);

        String html = cubeWebViewController.getHtmlCode();

        // The android_asset base URL makes relative references inside the generated HTML resolve
        // against the app's bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    /**
     * Set by onClick, onPrivacyPressed and onConditionsPressed before the fetch, and read both
     * when the privacy dialog is built and when its OK button is pressed.
     */
    private int socialNet = 0; // 0 -> mail -> def ; 1 -> facebook ; 2 -> google

    /**
     * Uses the cube WebView as the dialog body; mail mode gets only an OK button, while Facebook
     * and Google get Cancel plus OK, and OK starts the login chosen by socialNet.
     */
    private void showPrivacyDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("");
        builder.setView(webView);

        switch (socialNet)
        {
            // Mail
            case 0:
                builder.setNeutralButton(getString(R.string.ok), null);
                break;
            // Google y facebook
            case 1:
            case 2:
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if(socialNet == 1)
                            fbLogin();
                        else
                            signIn();

                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                break;
        }

        // Clearing the field on dismiss makes the next cube reply build a new WebView, and
        // re-enables the login buttons however the dialog was closed.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView = null;

                findViewById(R.id.loginFacebook).setClickable(true);
                findViewById(R.id.loginGoogle).setClickable(true);
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back steps through the WebView's history first and closes the dialog only when
                // there is nothing left to go back to.
                if (null != webView && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }

                return false;
            }
        });

        // If show() throws IllegalStateException, the trace is logged and no dialog appears.
        try {
            builder.show();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // webView is non-null only between a cube reply and the privacy dialog's dismissal; at
        // other times back behaves normally.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // Both mail entry and account creation store their dialog in login under the same tag
            // so onForgotPassClicked can find and close it.
            case R.id.loginMail:

                login = new RegisterDialogFragment();
                login.show(getSupportFragmentManager(),"login");
                break;
            case R.id.loginFacebook:
                // Ask for privacy policies and conditions; accepting them starts the facebook login
                socialNet = 1;
                // The button stays disabled until a cube reply or the privacy dialog's dismissal
                // re-enables it, which blocks duplicate fetches from repeated taps.
                v.setClickable(false);

                MyIntentService.startGettingCubeBySlugNoToken(this, getString(R.string.privacyTermsUrl));
                break;
            case R.id.loginGoogle:

                // Ask for privacy policies and conditions; accepting them starts the google login
                socialNet = 2;
                v.setClickable(false);

                MyIntentService.startGettingCubeBySlugNoToken(this, getString(R.string.privacyTermsUrl));
                break;
            case R.id.createAccount:

                login = new LoginDialogFragment();
                login.show(getSupportFragmentManager(),"login");
                break;

            default:
                break;
        }
    }

    @Override
    public void onDialogForgotClick(String userEmail) {

        showProgresDialog();

        // The RECOVER_PASSWORD reply hides the spinner and shows either the error or a
        // confirmation toast.
        MyIntentService.startRecoveringPassword(this, userEmail);
    }

    @Override
    public void onPrivacyPressed(){
        // Mode 0 gives the resulting dialog only an OK button, so the terms are shown without
        // starting any login.
        socialNet = 0;
        MyIntentService.startGettingCubeBySlugNoToken(this,getString(R.string.privacyTermsUrl));
    }

    @Override
    public void onConditionsPressed(){
        socialNet = 0;
        MyIntentService.startGettingCubeBySlugNoToken(this,getString(R.string.termsAndConditionsUrl));
    }
}
