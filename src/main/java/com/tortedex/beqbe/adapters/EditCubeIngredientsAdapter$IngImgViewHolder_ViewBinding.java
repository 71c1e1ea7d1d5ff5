/*
 * Wires an image ingredient row to its IngImgViewHolder. The constructor fills the holder's thumb,
 * swipeLayout and ingredientTitle fields from the row layout and hooks up debounced clicks; unbind
 * reverses this. Taps on the thumbnail and on the title both call onIngImageClicked, and the
 * delete area calls onIngDeleted. The three clicked views are kept here so unbind can remove their
 * listeners. Calling unbind twice throws IllegalStateException.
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

public class EditCubeIngredientsAdapter$IngImgViewHolder_ViewBinding implements Unbinder {
  private EditCubeIngredientsAdapter.IngImgViewHolder target;

  private View view2131296409;

  private View view2131296506;

  private View view2131296430;

  @UiThread
  public EditCubeIngredientsAdapter$IngImgViewHolder_ViewBinding(EditCubeIngredientsAdapter.IngImgViewHolder target,
      View source) {
    this.target = target;

    View view;
    // One lookup feeds both the thumb field and the click hookup, so the field and the clickable
    // view are the same object.
    view = Utils.findRequiredView(source, R.id.cubeIngImg, "field 'thumb' and method 'onIngImageClicked'");
    target.thumb = Utils.castView(view, R.id.cubeIngImg, "field 'thumb'", AppCompatImageView.class);
    view2131296409 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIngImageClicked();
      }
    });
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
    // delete_layout gets a listener but no holder field, so this object's field is the only
    // reference unbind has for removing it.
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
    EditCubeIngredientsAdapter.IngImgViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a repeated unbind fails at the guard above.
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
