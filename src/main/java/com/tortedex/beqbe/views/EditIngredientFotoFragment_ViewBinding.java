/*
 * Connects an EditIngredientFotoFragment to its inflated layout: the constructor fills the
 * fragment's five view fields from the source view and makes six views call the fragment's click
 * methods, and unbind undoes both. The fragment's onDestroyView calls unbind, so each binding
 * serves one view lifetime and must be unbound exactly once.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class EditIngredientFotoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being wired; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private EditIngredientFotoFragment target;

  /**
   * Each of these fields keeps one clicked view so unbind can remove its listener later.
   */
  private View view2131296473;

  private View view2131296429;

  private View view2131296337;

  private View view2131296607;

  private View view2131296602;

  private View view2131296603;

  @UiThread
  public EditIngredientFotoFragment_ViewBinding(final EditIngredientFotoFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup must find the view and match the given class; the quoted text names the field in
    // the failure message.
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'mCropView'", CropImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.imagesFiltered, "field 'recyclerView'", RecyclerView.class);
    target.ingTitleEdit = Utils.findRequiredViewAsType(source, R.id.ingTitleEdit, "field 'ingTitleEdit'", EditText.class);
    target.cardCropImageview = Utils.findRequiredViewAsType(source, R.id.cardCropImageview, "field 'cardCropImageview'", CardView.class);
    target.cropImageViewParent = Utils.findRequiredViewAsType(source, R.id.cropImageViewParent, "field 'cropImageViewParent'", RelativeLayout.class);
    // The local view variable is reused for every clickable view, so each one is copied into its
    // own field before its listener is set.
    view = Utils.findRequiredView(source, R.id.goBack, "method 'goBack'");
    view2131296473 = view;
    // Clicks pass through ButterKnife's debouncing listener, which filters clicks arriving in
    // rapid succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.delIngredient, "method 'delIngredient'");
    view2131296429 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delIngredient();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelBtn, "method 'cancelEdit'");
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelEdit();
      }
    });
    // The save view runs cropImage, which starts the asynchronous crop whose result reaches the
    // listener set in loadImage.
    view = Utils.findRequiredView(source, R.id.saveBtn, "method 'cropImage'");
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cropImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.rotateLeft, "method 'rotateLeft'");
    view2131296602 = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    EditIngredientFotoFragment target = this.target;
    // A second call fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields stops the fragment from pointing at views of a destroyed layout.
    target.mCropView = null;
    target.recyclerView = null;
    target.ingTitleEdit = null;
    target.cardCropImageview = null;
    target.cropImageViewParent = null;

    // Removing each listener drops the view's reference to the fragment held by the anonymous
    // click handler.
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
    view2131296429.setOnClickListener(null);
    view2131296429 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
    view2131296602.setOnClickListener(null);
    view2131296602 = null;
    view2131296603.setOnClickListener(null);
    view2131296603 = null;
  }
}
