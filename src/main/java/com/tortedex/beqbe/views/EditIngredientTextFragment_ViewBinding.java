/*
 * Connects an EditIngredientTextFragment to its inflated layout: it fills the two EditText fields
 * and routes four clickable views to goBack, delIngredient, cancelEdit and updateIngText, and
 * unbind undoes this once, from the fragment's onDestroyView.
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

public class EditIngredientTextFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target means the bindings are already gone.
   */
  private EditIngredientTextFragment target;

  /**
   * Held only so unbind can later detach each view's listener.
   */
  private View view2131296473;

  private View view2131296429;

  private View view2131296337;

  private View view2131296607;

  @UiThread
  public EditIngredientTextFragment_ViewBinding(final EditIngredientTextFragment target,
      View source) {
    this.target = target;

    View view;
    // Both text fields are required; the lookup fails if the view is missing or is not an
    // EditText.
    target.ingContent = Utils.findRequiredViewAsType(source, R.id.ingContentEdit, "field 'ingContent'", EditText.class);
    target.ingTitle = Utils.findRequiredViewAsType(source, R.id.ingTitleEdit, "field 'ingTitle'", EditText.class);
    view = Utils.findRequiredView(source, R.id.goBack, "method 'goBack'");
    view2131296473 = view;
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
    // The save view calls updateIngText, which sends nothing when the content field is empty.
    view = Utils.findRequiredView(source, R.id.saveBtn, "method 'updateIngText'");
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateIngText();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditIngredientTextFragment target = this.target;
    // Throws on a repeated unbind, since target is nulled just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ingContent = null;
    target.ingTitle = null;

    // Listeners are removed so the views stop referring to the fragment through the anonymous
    // click handlers.
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
    view2131296429.setOnClickListener(null);
    view2131296429 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
  }
}
