/*
 * Connects CubeFragmentAudio to its inflated layout. The constructor finds each required view in
 * source by id, casts it to the field's type and stores it in the fragment. The four buttons get
 * debounced click listeners that call toggleRecording, togglePlaying, selectAudio and
 * closeActivity. Each clickable view is also kept here so unbind can remove its listener after
 * clearing the fragment's fields.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class CubeFragmentAudio_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which later calls use to detect that the bindings are already cleared.
   */
  private CubeFragmentAudio target;

  /**
   * view2131296590, view2131296582, view2131296607 and view2131296337 hold the record, play, save
   * and cancel buttons until unbind.
   */
  private View view2131296590;

  private View view2131296582;

  private View view2131296607;

  private View view2131296337;

  @UiThread
  public CubeFragmentAudio_ViewBinding(final CubeFragmentAudio target, View source) {
    this.target = target;

    View view;
    // The description string names the field, and any method, in the error raised when the id is
    // missing from source.
    target.timerView = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timerView'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentLayout'", RelativeLayout.class);
    // Fetched as a plain View first because it serves both as the recordView field and as the
    // owner of the click listener.
    view = Utils.findRequiredView(source, R.id.record, "field 'recordView' and method 'toggleRecording'");
    target.recordView = Utils.castView(view, R.id.record, "field 'recordView'", AppCompatImageButton.class);
    view2131296590 = view;
    // The debouncing listener filters rapid repeat taps before they reach toggleRecording.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleRecording();
      }
    });
    view = Utils.findRequiredView(source, R.id.play, "field 'playView' and method 'togglePlaying'");
    target.playView = Utils.castView(view, R.id.play, "field 'playView'", AppCompatImageButton.class);
    view2131296582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.togglePlaying();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveBtn, "field 'saveBtn' and method 'selectAudio'");
    target.saveBtn = Utils.castView(view, R.id.saveBtn, "field 'saveBtn'", AppCompatImageButton.class);
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'closeActivity'");
    target.cancelBtn = Utils.castView(view, R.id.cancelBtn, "field 'cancelBtn'", AppCompatImageButton.class);
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeActivity();
      }
    });
    target.footerParent = Utils.findRequiredViewAsType(source, R.id.footer_parent, "field 'footerParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CubeFragmentAudio target = this.target;
    // A second unbind throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timerView = null;
    target.contentLayout = null;
    target.recordView = null;
    target.playView = null;
    target.saveBtn = null;
    target.cancelBtn = null;
    target.footerParent = null;

    // Removing the listeners stops the buttons from calling into the fragment after its view is
    // destroyed.
    view2131296590.setOnClickListener(null);
    view2131296590 = null;
    view2131296582.setOnClickListener(null);
    view2131296582 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
  }
}
