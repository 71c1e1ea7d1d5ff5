/*
 * Ties the fragment's annotated fields and click methods to views in its inflated layout. The
 * constructor looks up the crop view and thumbnail list by id, failing if either is missing or of
 * the wrong type, and gives the two rotate buttons, cancel and save each a click listener that
 * calls the matching fragment method. unbind clears the fragment's view fields, removes those
 * listeners and drops each reference, and may run only once.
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
import com.theartofdev.edmodo.cropper.CropImageView;

public class ChoseCubeImageActivityFragment_ViewBinding implements Unbinder {
  private ChoseCubeImageActivityFragment target;

  /**
   * Button references kept only so unbind can detach their listeners.
   */
  private View view2131296602;

  private View view2131296603;

  private View view2131296339;

  private View view2131296611;

  @UiThread
  public ChoseCubeImageActivityFragment_ViewBinding(final ChoseCubeImageActivityFragment target,
      View source) {
    this.target = target;

    View view;
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'mCropView'", CropImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.imagesFiltered, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rotateLeft, "method 'rotateLeft'");
    view2131296602 = view;
    // DebouncingOnClickListener filters out clicks arriving in quick succession before calling the
    // fragment method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rotateLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.rotateRight, "method 'rotateRight'");
    view2131296603 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rotateRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelTextBtn, "method 'cancelEdition'");
    view2131296339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelEdition();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTextBtn, "method 'cropImage'");
    view2131296611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cropImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoseCubeImageActivityFragment target = this.target;
    // Nulling target first makes a second call throw instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropView = null;
    target.recyclerView = null;

    view2131296602.setOnClickListener(null);
    view2131296602 = null;
    view2131296603.setOnClickListener(null);
    view2131296603 = null;
    view2131296339.setOnClickListener(null);
    view2131296339 = null;
    view2131296611.setOnClickListener(null);
    view2131296611 = null;
  }
}
