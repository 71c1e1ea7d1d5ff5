/*
 * Hosts one ingredient-creation screen picked by the "ing_type" extra (audio, text, cube options,
 * or the camera for photo or video) and turns that fragment's callback into a result for the
 * caller. Each media or text callback builds a new Ingredient that is not yet uploaded and returns
 * it under "new_ingredient" with result -1. Saving options instead returns the edited cube under
 * "update_cube". Deleting a cube goes through a confirmation dialog, a background service and a
 * local broadcast, which is received only between onResume and onPause. When no categories are
 * cached, they are fetched in the background behind a progress dialog.
 */
package com.tortedex.beqbe.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.CategoriesController;
import com.tortedex.beqbe.controllers.CreationsController;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.services.CubeActionsIntentService;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Constants;

public class AddIngredientActivity extends ProgressDialogActivity  implements CubeFragmentCamera.OnMediaTakenListener,
        CubeFragmentAudio.OnAudioRecorded,
        CubeFragmentText.OnIngTextCreated, CubeOptionsFragment.OnOptionsInteractionListener,
        CustomConfirmationDialog.CustomConfirmationDialogListener{

    private static final int REQUEST_VIDEO_TOO_LONG = 10077;
    private BroadcastReceiver mBcastReceiver;
    /**
     * Cube passed in the launch extras; its id drives deletion and its removal from the cached
     * creations.
     */
    private Cube cube;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ingredient);
        ButterKnife.bind(this);

        // When no categories are cached, a progress dialog stays up until the GET_CATEGORIES
        // broadcast arrives and hides it.
        Categories cats = CategoriesController.getInstance(this).getCategories();
        if(cats == null){
            showProgressDialog(null);
            MyIntentService.startGettingCats(this);
        }
        Bundle b = getIntent().getExtras();
        // The fragment is added only on a fresh launch with extras. A restored instance, or a
        // launch without extras, finishes at once, so no screen is rebuilt from saved state.
        if(savedInstanceState == null && b != null) {
            cube = (Cube) b.getSerializable("com.tortedex.beqbe.CUBE");
            int color;
            Fragment fragment = null;
            // A missing "ing_type" reads as 0 and falls to the camera branch. Example: 2 opens the
            // camera for video, while 0 or 1 opens it for photo.
            switch (b.getInt("ing_type", 0)){
                case 3:
                    color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme());
                    fragment = CubeFragmentAudio.newInstance(color);
                    break;
                case 4:
                    fragment = CubeFragmentText.newInstance("", "");
                    break;
                case 5:
                    fragment = CubeOptionsFragment.newInstance(cube);
                    break;
                default:
                    // Photo or video (type 2) capture
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    fragment = CubeFragmentCamera.newInstance(b.getInt("ing_type", 0) == 2, false);
                    ((CubeFragmentCamera)fragment).allowRotating();
                    break;
            }
            // The fragment is tagged "cameraFrag" whatever kind it is.
            getSupportFragmentManager().beginTransaction().add(R.id.root_layout, fragment, "cameraFrag").commit();
        }else{
            finish();
        }


        mBcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast received hides the progress dialog first, whether it reports
                // categories or a deletion.
                hideProgressDialog();
                if("com.tortedex.beqbe.services.action.GET_CATEGORIES".equals(intent.getAction())){
                    // Categories loaded: only the progress dialog needs hiding
                }else if("com.tortedex.beqbe.services.action.DELETE_CUBE".equals(intent.getAction())){
                    if(intent.getBooleanExtra("com.tortedex.beqbe.ERROR", false)){
                        Toast.makeText(AddIngredientActivity.this, R.string.error_borrar_cubo, Toast.LENGTH_SHORT).show();
                    }else{
                        // On success the cube is removed from the cached creations before the
                        // result is set, so the caller's list no longer holds it.
                        CreationsController.getInstance(AddIngredientActivity.this).removeFromCreations(cube.id);

                        finishActivityWithDelResult();

                    }

                }
            }
        };

    }

    /**
     * Returns the launch intent with the CUBE_DELETED code, so the caller can tell a deletion
     * apart from a save or a cancel.
     */
    private void finishActivityWithDelResult(){
        Intent in = getIntent();
        setResult(Constants.CUBE_DELETED, in);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is resumed, so a broadcast sent while
        // it is paused is not delivered here.
        IntentFilter filter = new IntentFilter("com.tortedex.beqbe.services.action.GET_CATEGORIES");
        filter.addAction("com.tortedex.beqbe.services.action.DELETE_CUBE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBcastReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is hidden on pause because the broadcast that would hide it cannot arrive
        // once the receiver is unregistered.
        hideProgressDialog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBcastReceiver);
    }



    @Override
    public void onCameraOpened() {

    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onLayoutChanged(int orientation) {

    }

    @Override
    public void onRecordingStarted() {

    }

    /**
     * An empty title or content is left unset on the ingredient rather than stored as an empty
     * string.
     */
    @Override
    public void onIngTextCreated(String title, String content) {
        Ingredient ing = new Ingredient();
        if(!TextUtils.isEmpty(content)){
            ing.text = content;
        }
        if(!TextUtils.isEmpty(title)){
            ing.title = title;
        }
        ing.uploaded = false;
        ing.isNew = true;
        ing.kind = Constants.ING_TYPE_TEXT;

        setResult(ing);
    }


    @Override
    public void onAudioRecorded(String filePath) {
        Ingredient ing = new Ingredient();
        ing.uploaded = false;
        ing.isNew = true;
        ing.filePath = filePath;
        ing.kind = Constants.ING_TYPE_AUDIO;

        setResult(ing);
    }


    /**
     * Same as the two-argument form, but it also keeps the title.
     */
    @Override
    public void onVideoTaken(String filePath, String videoPath, String title) {
        Ingredient ing = new Ingredient();
        ing.title = title;
        ing.uploaded = false;
        ing.isNew = true;
        ing.filePath = filePath;
        ing.videoPath = videoPath;
        ing.kind = Constants.ING_TYPE_VIDEO;

        setResult(ing);
    }
    @Override
    public void onVideoTaken(String filePath, String videoPath) {
        Ingredient ing = new Ingredient();
        ing.uploaded = false;
        ing.isNew = true;
        ing.filePath = filePath;
        ing.videoPath = videoPath;
        ing.kind = Constants.ING_TYPE_VIDEO;

        setResult(ing);
    }

    /**
     * Taken and chosen photos both become carousel ingredients; the result does not record which
     * source was used.
     */
    @Override
    public void onPhotoTaken(String filePath) {
        Ingredient ing = new Ingredient();
        ing.uploaded = false;
        ing.isNew = true;
        ing.filePath = filePath;
        ing.kind = Constants.ING_TYPE_CAROUSEL;

        setResult(ing);
    }

    @Override
    public void onPhotoChosed(String filePath) {
        Ingredient ing = new Ingredient();
        ing.uploaded = false;
        ing.isNew = true;
        ing.filePath = filePath;
        ing.kind = Constants.ING_TYPE_CAROUSEL;

        setResult(ing);
    }

    @Override
    public void onAudioChosed(String filePath) {
        Ingredient ing = new Ingredient();
        ing.uploaded = false;
        ing.isNew = true;
        ing.filePath = filePath;
        ing.kind = Constants.ING_TYPE_AUDIO;

        setResult(ing);
    }

    @Override
    public void onDeleteCubeClicked() {
        CustomConfirmationDialog confirmDialog = CustomConfirmationDialog.newInstance(R.string.cube_del_title, R.string.cube_del_msg);
        confirmDialog.show(getSupportFragmentManager(), "DeleteCubeFrag");
    }

    @Override
    public void onCancelClicked() {
        // 0 is RESULT_CANCELED, so the caller gets no ingredient extra.
        setResult(0);
        finish();
    }

    /**
     * Reuses the launch intent, so extras sent in, such as the cube, travel back with the new
     * ingredient; -1 is RESULT_OK. The screen closes after the first ingredient.
     */
    private void setResult(Ingredient ingred){
        Intent in = getIntent();
        in.putExtra("new_ingredient", ingred);
        setResult(-1, in);
        finish();
    }

    /**
     * The edited cube replaces the one in the launch intent under the same key, and "update_cube"
     * marks the result as a save.
     */
    @Override
    public void onSaveCubeClicked(Cube cube) {
        Intent in = getIntent();
        in.putExtra("update_cube", true);
        in.putExtra("com.tortedex.beqbe.CUBE", cube);
        setResult(-1, in);
        finish();
    }

    @Override
    public void onDialogOkClick() {
        // Id 0 skips deletion and shows no progress. Otherwise the outcome arrives later as the
        // DELETE_CUBE broadcast.
        if (cube.id != 0) {
            showProgressDialog(null);
            CubeActionsIntentService.startDeletingCube(this, cube.id);
        }
    }

    @Override
    public void onCreateCanceled() {
        setResult(0);
        finish();
    }
}
