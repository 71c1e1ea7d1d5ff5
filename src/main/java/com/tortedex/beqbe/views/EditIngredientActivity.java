/*
 * Hosts the editor for one cube ingredient. onCreate reads the ingredient, or a new video Uri,
 * from the launching intent and adds the matching photo, video, audio or text fragment to the
 * container. Each fragment reports back through its callback interface. Each edit callback writes
 * the new values as extras onto the launching intent, returns that intent as an OK result and
 * finishes, while cancel and back return a canceled result. A video result also gets a thumbnail
 * image saved to app storage.
 */
package com.tortedex.beqbe.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.CubeViewIng;
import com.tortedex.beqbe.services.MyIntentService;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.IOException;

/**
 * Activity to edit a cube ingredient.
 */

public class EditIngredientActivity extends AppCompatActivity
    implements EditIngredientFotoFragment.OnIngredientFotoEdited,
    EditIngredientVideoFragment.OnIngredientVideoEdited,
    EditIngredientTextFragment.OnIngredientTextEdited,
    EditIngredientAudioFragment.OnIngredientAudioEdited {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_ingredient);

    CubeViewIng ingredient = new CubeViewIng();
    Uri videoUri = null;
    String ingTitle = "";
    boolean isVideoTooLong = false;
    Bundle b = getIntent().getExtras();
    if (b != null) {
      // A missing "ingredient" extra makes ingredient null here, replacing the default object
      // created above.
      ingredient = (CubeViewIng) b.getSerializable("ingredient");
      videoUri = b.getParcelable("video_uri");
      isVideoTooLong = b.getBoolean("video_is_too_long", false);
      ingTitle = b.getString("title", "");
    }
    // With neither an ingredient nor a video Uri there is nothing to edit, so the activity closes
    // and the caller gets the default canceled result.
    if (ingredient == null && videoUri == null) {
      finish();
    } else {
      // A Uri without an ingredient means a new video ingredient, so one is built with type 2 and
      // the passed title.
      if (videoUri != null && ingredient == null) {
        // a new video ingredient
        ingredient = new CubeViewIng();
        ingredient.type = 2;
        ingredient.title =
            ingTitle;
      }
      // Fragments are added only on first creation; after a configuration change the fragment
      // manager restores the existing one, and adding it again would stack a second fragment in
      // the container.
      if (savedInstanceState == null) {
        Fragment fragment;
        // 1 = foto, 2 = video, 3 = audio, 4 = text
        switch (ingredient.type) {
          case 1:
            fragment = EditIngredientFotoFragment.newInstance(ingredient.filePath, ingredient.title);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            break;
          case 2:
            // A passed Uri takes precedence over the ingredient's stored videoPath, and
            // isVideoTooLong is handed to the fragment in both cases.
            if (videoUri != null) {
              fragment =
                  EditIngredientVideoFragment.newInstance(videoUri, ingredient.title, isVideoTooLong);
            } else {
              fragment = EditIngredientVideoFragment.newInstance(ingredient.videoPath, ingredient.title,
                  isVideoTooLong);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            break;
          case 3:
            fragment = EditIngredientAudioFragment.newInstance(ingredient.filePath, ingredient.title);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            break;
          case 4:
            fragment = EditIngredientTextFragment.newInstance(ingredient.title, ingredient.content);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            break;
        }
      }
      ButterKnife.bind(this);
    }
  }

  @Override public void onIngredientFotoEdited(String title, String filePath) {
    // The launching intent is reused as the result, so its original extras go back to the caller
    // too; an empty title leaves any earlier "title" extra in place.
    Intent in = getIntent();
    if (!TextUtils.isEmpty(title)) {
      in.putExtra("title", title);
    }
    in.putExtra("filePath", filePath);
    setResult(RESULT_OK, in);
    finish();
  }

  @Override public void onIngredientVideoEdited(String title, String filePath) {
    MyIntentService.startClearingCacheDir(this);
    // ThumbnailUtils can return null for a video it cannot decode, and the retriever below serves
    // as the fallback in that case.
    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    Intent in = getIntent();
    if (!TextUtils.isEmpty(title)) {
      in.putExtra("title", title);
    }
    in.putExtra("videoPath", filePath);
    if (thumbnail == null) {
      MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
      try {
        mMMR.setDataSource(filePath);
        // getFrameAtTime takes microseconds, so 1000000 asks for the sync frame closest to the
        // one-second mark.
        thumbnail = mMMR.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
      } finally {
        try {
          mMMR.release();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (thumbnail != null) {
      // For example, a save at millisecond time 1234 gives <filesDir>/1234.jpg; "filePath" then
      // carries the thumbnail, while "videoPath" carries the video itself.
      String pathToThumbnail = getFilesDir().getPath() + File.separator + System.currentTimeMillis() + ".jpg";
      File thumbnailFile = Util.saveBitmapToFile(thumbnail, pathToThumbnail);
      in.putExtra("filePath", thumbnailFile.getPath());
    }
    setResult(RESULT_OK, in);
    finish();
  }

  @Override public void onIngredientTextEdited(String title, String content) {
    Intent in = getIntent();
    if (!TextUtils.isEmpty(title)) {
      in.putExtra("title", title);
    }
    if (!TextUtils.isEmpty(content)) {
      in.putExtra("content", content);
    }
    setResult(RESULT_OK, in);
    finish();
  }

  @Override public void onIngredientAudioEdited(String title, String filePath) {
    Intent in = getIntent();
    if (!TextUtils.isEmpty(title)) {
      in.putExtra("title", title);
    }
    in.putExtra("filePath", filePath);
    setResult(RESULT_OK, in);
    finish();
  }

  @Override public boolean onKeyDown(int keyCode,
      KeyEvent event) {/** Space key is passed on to the audio trimmer */
    boolean retValue = false;
    if (keyCode == KeyEvent.KEYCODE_SPACE) {
      Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
      if (frag instanceof EditIngredientAudioFragment) { //only if an audio ingredient is edited
        ((EditIngredientAudioFragment) frag).onKeyDown();
      }
      // Space is reported as handled even when no audio fragment is shown, so it never reaches the
      // default key handling.
      retValue = true;
    } else {
      retValue = super.onKeyDown(keyCode, event);
    }
    return retValue;
  }

  @Override public void onEditionCanceled() {
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  public void onIngredientDeleted() {
    Intent in = getIntent();
    // Deletion is reported as RESULT_OK with a "del_ing" flag, not with a separate result code.
    in.putExtra("del_ing", true);
    setResult(RESULT_OK, in);
    finish();
  }

  @Override public void onBackClicked() {
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override protected void onPause() {
    super.onPause();
    // This pops the latest fragment back-stack entry whenever the activity pauses; the
    // transactions in onCreate are committed without addToBackStack.
    getSupportFragmentManager().popBackStack();
  }
}
