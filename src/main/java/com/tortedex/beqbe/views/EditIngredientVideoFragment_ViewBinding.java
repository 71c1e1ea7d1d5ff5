/*
 * Connects the fragment's trimmer and title fields to their layout views and routes delete clicks
 * to deleteAction; unbind reverses all of this. It runs only once, because unbind throws if called
 * again.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.videotrimmer.K4LVideoTrimmer;

public class EditIngredientVideoFragment_ViewBinding implements Unbinder {
  private EditIngredientVideoFragment target;

  /**
   * Kept so unbind can remove the click listener from the delete view.
   */
  private View view2131296429;

  @UiThread
  public EditIngredientVideoFragment_ViewBinding(final EditIngredientVideoFragment target,
      View source) {
    this.target = target;

    View view;
    target.mVideoTrimmer = Utils.findRequiredViewAsType(source, R.id.timeLine, "field 'mVideoTrimmer'", K4LVideoTrimmer.class);
    target.ingTitleEdit = Utils.findRequiredViewAsType(source, R.id.ingTitleEdit, "field 'ingTitleEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.delIngredient, "method 'deleteAction'");
    view2131296429 = view;
    // The debouncing listener drops repeated taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditIngredientVideoFragment target = this.target;
    // A null target means bindings were already cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoTrimmer = null;
    target.ingTitleEdit = null;

    view2131296429.setOnClickListener(null);
    view2131296429 = null;
  }
}
