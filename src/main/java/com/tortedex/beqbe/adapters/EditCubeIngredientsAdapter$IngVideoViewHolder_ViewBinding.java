/*
 * Attaches a video ingredient row's views to IngVideoViewHolder and forwards their clicks, using
 * the same three view ids as the image row. The constructor sets the thumb, swipeLayout and
 * ingredientTitle fields. It makes thumb and title call onIngImageClicked and delete_layout call
 * onIngDeleted, and keeps each clicked view in a field here. unbind, allowed only once, nulls the
 * holder's fields and removes those listeners.
 */
package com.tortedex.beqbe.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SwipeRevealLayout;

public class EditCubeIngredientsAdapter$IngVideoViewHolder_ViewBinding implements Unbinder {
  private EditCubeIngredientsAdapter.IngVideoViewHolder target;

  private View view2131296409;

  private View view2131296506;

  private View view2131296430;

  @UiThread
  public EditCubeIngredientsAdapter$IngVideoViewHolder_ViewBinding(EditCubeIngredientsAdapter.IngVideoViewHolder target,
      View source) {
    this.target = target;

    View view;
    // castView checks the found view against AppCompatImageView before storing it in thumb, so a
    // mismatched layout fails here rather than on first use.
    view = Utils.findRequiredView(source, R.id.cubeIngImg, "field 'thumb' and method 'onIngImageClicked'");
    target.thumb = Utils.castView(view, R.id.cubeIngImg, "field 'thumb'", AppCompatImageView.class);
    view2131296409 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIngImageClicked();
      }
    });
    // swipeLayout is stored but takes no clicks. The adapter passes it to its ViewBinderHelper on
    // each bind.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRevealLayout.class);
    view = Utils.findRequiredView(source, R.id.ingredientTitle, "field 'ingredientTitle' and method 'onIngImageClicked'");
    target.ingredientTitle = Utils.castView(view, R.id.ingredientTitle, "field 'ingredientTitle'", TextView.class);
    view2131296506 = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCubeIngredientsAdapter.IngVideoViewHolder target = this.target;
    // A second call finds target null and throws instead of touching views that the first unbind
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumb = null;
    target.swipeLayout = null;
    target.ingredientTitle = null;

    view2131296409.setOnClickListener(null);
    view2131296409 = null;
    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296430.setOnClickListener(null);
    view2131296430 = null;
  }
}
