/*
 * Lets the user take or pick a photo, edit it, and return its path to the caller under
 * "image_path" with RESULT_OK. The camera fragment and the edit fragment swap places in
 * R.id.root_layout. A taken or chosen photo opens the editor, and cancelling the editor reopens
 * the camera. Video, audio and camera-state callbacks do nothing here.
 */
package com.tortedex.beqbe.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.tortedex.beqbe.R;

public class ChoseCubeImageActivity extends AppCompatActivity implements CubeFragmentCamera.OnMediaTakenListener, ChoseCubeImageActivityFragment.OnIngredientFotoEdited{


    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_cube_image);

        // Full screen is set on every creation, restores included.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ButterKnife.bind(this);

        if(savedInstanceState == null) {
            CubeFragmentCamera cameraFrag = CubeFragmentCamera.newInstance(false, true);
            getSupportFragmentManager().beginTransaction().add(R.id.root_layout, cameraFrag, "cameraFrag").commit();
        }else{
            // On restore, the fragment already in root_layout is replaced with itself and tagged
            // "cameraFrag".
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_layout);
            getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, fragment, "cameraFrag").commit();
        }
    }

    @Override
    public void onVideoTaken(String filePath, String videoPath, String title) {

    }

    @Override
    public void onVideoTaken(String filePath, String videoPath) {

    }

    @Override
    public void onPhotoTaken(String filePath) {
        ChoseCubeImageActivityFragment fragment = ChoseCubeImageActivityFragment.newInstance(filePath);
        // The editor also takes the "cameraFrag" tag, so that tag names whichever fragment is
        // current.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, fragment, "cameraFrag").commit();
    }

    @Override
    public void onPhotoChosed(String filePath) {
        ChoseCubeImageActivityFragment fragment = ChoseCubeImageActivityFragment.newInstance(filePath);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, fragment, "cameraFrag").commit();
    }

    @Override
    public void onAudioChosed(String filePath) {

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

    @Override
    public void onIngredientFotoEdited(String filePath) {
        Intent in = getIntent();
        in.putExtra("image_path", filePath);
        setResult(RESULT_OK, in);
        finish();
    }

    @Override
    public void onActionCanceled() {
        // A fresh camera fragment is built, so camera state from before the editor is not kept.
        CubeFragmentCamera cameraFrag = CubeFragmentCamera.newInstance(false, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, cameraFrag, "cameraFrag").commit();
    }

    @Override
    public void onCreateCanceled() {
        // 0 is RESULT_CANCELED; no path is returned.
        setResult(0);
        finish();
    }

    /**
     * Creates the spinner once and reuses it. The user cannot cancel it, and a call while it is
     * showing does nothing.
     */
    protected void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        // Does nothing when no dialog has been created yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }
}
