/*
 * Connects an EditCubeActivity to its layout. It looks up the cube RecyclerView and stores it in
 * the activity's recyclerView field. It then attaches a debounced click listener to each of seven
 * buttons, and each listener forwards to one activity method: switchToVideo, switchToFoto,
 * switchToAudio, switchToText, showCubeOptions, saveEditedCube or cancelCubeEdition. Every button
 * is also kept in a private field so that unbind can detach its listener later. The constructor
 * needs the activity's views to exist already, and unbind may run only once.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class EditCubeActivity_ViewBinding implements Unbinder {
  private EditCubeActivity target;

  /**
   * These view fields keep the bound buttons only so that unbind can remove their click listeners;
   * they stay null until the two-argument constructor runs.
   */
  private View view2131296682;

  private View view2131296680;

  private View view2131296679;

  private View view2131296681;

  private View view2131296410;

  private View view2131296611;

  private View view2131296339;

  @UiThread
  public EditCubeActivity_ViewBinding(EditCubeActivity target) {
    // With only the activity given, the window's decor view becomes the root searched for every
    // id, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditCubeActivity_ViewBinding(final EditCubeActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws instead of returning null when the id is absent or the view has the
    // wrong type, and the quoted text names the member in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.cubeRecyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.switchToVideo, "method 'switchToVideo'");
    view2131296682 = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a quick double tap runs switchToVideo only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchToFoto, "method 'switchToFoto'");
    view2131296680 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToFoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchToAudio, "method 'switchToAudio'");
    view2131296679 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchToText, "method 'switchToText'");
    view2131296681 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToText();
      }
    });
    view = Utils.findRequiredView(source, R.id.cubeOptionsBtn, "method 'showCubeOptions'");
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCubeOptions();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTextBtn, "method 'saveEditedCube'");
    view2131296611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveEditedCube();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelTextBtn, "method 'cancelCubeEdition'");
    view2131296339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelCubeEdition();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCubeActivity target = this.target;
    // Clearing target before anything else makes a second unbind call throw rather than null the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // Each listener is removed before its reference is dropped, so the button no longer holds an
    // anonymous listener that points back at the activity.
    view2131296682.setOnClickListener(null);
    view2131296682 = null;
    view2131296680.setOnClickListener(null);
    view2131296680 = null;
    view2131296679.setOnClickListener(null);
    view2131296679 = null;
    view2131296681.setOnClickListener(null);
    view2131296681 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131296611.setOnClickListener(null);
    view2131296611 = null;
    view2131296339.setOnClickListener(null);
    view2131296339 = null;
  }
}
