/*
 * Binds a text ingredient row to IngTextViewHolder. It fills the holder's swipeLayout,
 * ingredientTitle and ingredientContent fields and attaches debounced click listeners that forward
 * to the holder. The title, the content and the ingTextParent container all call
 * onIngImageClicked, so a tap anywhere on the text takes the same edit path; delete_layout calls
 * onIngDeleted. Each clicked view is remembered in a field of this object. unbind clears the
 * holder fields, removes those four listeners and refuses a second call.
 */
package com.tortedex.beqbe.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SwipeRevealLayout;

public class EditCubeIngredientsAdapter$IngTextViewHolder_ViewBinding implements Unbinder {
  private EditCubeIngredientsAdapter.IngTextViewHolder target;

  private View view2131296506;

  private View view2131296505;

  private View view2131296430;

  private View view2131296502;

  @UiThread
  public EditCubeIngredientsAdapter$IngTextViewHolder_ViewBinding(EditCubeIngredientsAdapter.IngTextViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRevealLayout.class);
    // The title view is both stored on the holder and made clickable, from a single lookup.
    view = Utils.findRequiredView(source, R.id.ingredientTitle, "field 'ingredientTitle' and method 'onIngImageClicked'");
    target.ingredientTitle = Utils.castView(view, R.id.ingredientTitle, "field 'ingredientTitle'", TextView.class);
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIngImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ingredientContent, "field 'ingredientContent' and method 'onIngImageClicked'");
    target.ingredientContent = Utils.castView(view, R.id.ingredientContent, "field 'ingredientContent'", TextView.class);
    view2131296505 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIngImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_layout, "method 'onIngDeleted'");
    view2131296430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIngDeleted();
      }
    });
    // The parent container is clickable too but has no holder field. It shares onIngImageClicked
    // with the title and the content.
    view = Utils.findRequiredView(source, R.id.ingTextParent, "method 'onIngImageClicked'");
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIngImageClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCubeIngredientsAdapter.IngTextViewHolder target = this.target;
    // Guards against a repeated unbind, since target is null once the first call has run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.ingredientTitle = null;
    target.ingredientContent = null;

    // Listeners are cleared through the kept views because the holder has no fields for
    // ingTextParent or delete_layout.
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296505.setOnClickListener(null);
    view2131296505 = null;
    view2131296430.setOnClickListener(null);
    view2131296430 = null;
    view2131296502.setOnClickListener(null);
    view2131296502 = null;
  }
}
