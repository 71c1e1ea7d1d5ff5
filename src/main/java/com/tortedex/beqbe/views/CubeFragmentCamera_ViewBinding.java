/*
 * Connects CubeFragmentCamera to its inflated layout. The constructor finds each required view in
 * source by id, casts it, and assigns it to the matching fragment field. Seven buttons get
 * debounced click listeners that call capture, recording, flash, gallery, close and camera-switch
 * methods. The clickable views are kept in fields here so unbind can detach their listeners, after
 * it nulls every field it set, including the CameraView and the container layouts.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flurgle.camerakit.CameraView;
import com.tortedex.beqbe.R;

public class CubeFragmentCamera_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings were already released.
   */
  private CubeFragmentCamera target;

  /**
   * Each view field holds one clickable button from the layout so unbind can remove its listener.
   */
  private View view2131296342;

  private View view2131296343;

  private View view2131296673;

  private View view2131296722;

  private View view2131296566;

  private View view2131296367;

  private View view2131296721;

  @UiThread
  public CubeFragmentCamera_ViewBinding(final CubeFragmentCamera target, View source) {
    this.target = target;

    View view;
    // The lookup fails with the quoted field and method names when the id is missing; the cast
    // then checks the type against AppCompatImageButton.
    view = Utils.findRequiredView(source, R.id.capturePhoto, "field 'capturePhoto' and method 'capturePhoto'");
    target.capturePhoto = Utils.castView(view, R.id.capturePhoto, "field 'capturePhoto'", AppCompatImageButton.class);
    view2131296342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The field and the method share the name capturePhoto; the listener calls the method on
        // the fragment passed in.
        target.capturePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.captureVideo, "field 'captureVideo' and method 'captureVideo'");
    target.captureVideo = Utils.castView(view, R.id.captureVideo, "field 'captureVideo'", AppCompatImageButton.class);
    view2131296343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.captureVideo();
      }
    });
    // The stopRecording id binds to the stopVideo field, and its click calls the fragment's
    // stopRecording method.
    view = Utils.findRequiredView(source, R.id.stopRecording, "field 'stopVideo' and method 'stopRecording'");
    target.stopVideo = Utils.castView(view, R.id.stopRecording, "field 'stopVideo'", AppCompatImageButton.class);
    view2131296673 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopRecording();
      }
    });
    // The toggleFlash id fills flashButton, so the fragment refers to this button by that field
    // name.
    view = Utils.findRequiredView(source, R.id.toggleFlash, "field 'flashButton' and method 'toggleFlash'");
    target.flashButton = Utils.castView(view, R.id.toggleFlash, "field 'flashButton'", AppCompatImageButton.class);
    view2131296722 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleFlash();
      }
    });
    // The camera preview is bound only as a field, with no click handler.
    target.camera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'camera'", CameraView.class);
    view = Utils.findRequiredView(source, R.id.openGallery, "field 'openGallery' and method 'openGallery'");
    target.openGallery = Utils.castView(view, R.id.openGallery, "field 'openGallery'", AppCompatImageButton.class);
    view2131296566 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openGallery();
      }
    });
    // These containers are bound only as fields and get no listeners: galleryParent, buttonsParent
    // from btns_parent, cameraParent, footerParent and recordTextParent.
    target.galleryParent = Utils.findRequiredViewAsType(source, R.id.galleryParent, "field 'galleryParent'", RelativeLayout.class);
    target.buttonsParent = Utils.findRequiredViewAsType(source, R.id.btns_parent, "field 'buttonsParent'", LinearLayout.class);
    target.cameraParent = Utils.findRequiredViewAsType(source, R.id.cameraParent, "field 'cameraParent'", FrameLayout.class);
    target.footerParent = Utils.findRequiredViewAsType(source, R.id.footer_parent, "field 'footerParent'", LinearLayout.class);
    target.recordTextParent = Utils.findRequiredViewAsType(source, R.id.record_duration_text_parent, "field 'recordTextParent'", LinearLayout.class);
    // The closeCamera button calls the fragment's closeActivity method.
    view = Utils.findRequiredView(source, R.id.closeCamera, "field 'closeCamera' and method 'closeActivity'");
    target.closeCamera = Utils.castView(view, R.id.closeCamera, "field 'closeCamera'", AppCompatImageButton.class);
    view2131296367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeActivity();
      }
    });
    // The toggleCamera button and method share the same name.
    view = Utils.findRequiredView(source, R.id.toggleCamera, "field 'toggleCamera' and method 'toggleCamera'");
    target.toggleCamera = Utils.castView(view, R.id.toggleCamera, "field 'toggleCamera'", AppCompatImageButton.class);
    view2131296721 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleCamera();
      }
    });
    // The recording-duration label is bound last; like the containers it is a plain field.
    target.recordDurationText = Utils.findRequiredViewAsType(source, R.id.record_duration_text, "field 'recordDurationText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CubeFragmentCamera target = this.target;
    // Guards against a second unbind by throwing IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All fourteen fields set by the constructor are nulled so the fragment keeps no views after
    // unbinding.
    target.capturePhoto = null;
    target.captureVideo = null;
    target.stopVideo = null;
    target.flashButton = null;
    target.camera = null;
    target.openGallery = null;
    target.galleryParent = null;
    target.buttonsParent = null;
    target.cameraParent = null;
    target.footerParent = null;
    target.recordTextParent = null;
    target.closeCamera = null;
    target.toggleCamera = null;
    target.recordDurationText = null;

    // Each of the seven listeners is removed and its holder cleared, so later taps no longer reach
    // the fragment.
    view2131296342.setOnClickListener(null);
    view2131296342 = null;
    view2131296343.setOnClickListener(null);
    view2131296343 = null;
    view2131296673.setOnClickListener(null);
    view2131296673 = null;
    view2131296722.setOnClickListener(null);
    view2131296722 = null;
    view2131296566.setOnClickListener(null);
    view2131296566 = null;
    view2131296367.setOnClickListener(null);
    view2131296367 = null;
    view2131296721.setOnClickListener(null);
    view2131296721 = null;
  }
}
