/*
 * Binds the related-items row to RelatedViewHolder, storing its swipe layout, title and nested
 * RecyclerView. Only delete_layout is made clickable, and it forwards to onIngDeleted. Because the
 * title and the nested list take no clicks here, this object keeps just one view for unbind to
 * detach.
 */
package com.tortedex.beqbe.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SwipeRevealLayout;

public class EditCubeIngredientsAdapter$RelatedViewHolder_ViewBinding implements Unbinder {
  private EditCubeIngredientsAdapter.RelatedViewHolder target;

  private View view2131296430;

  @UiThread
  public EditCubeIngredientsAdapter$RelatedViewHolder_ViewBinding(EditCubeIngredientsAdapter.RelatedViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRevealLayout.class);
    target.ingredientTitle = Utils.findRequiredViewAsType(source, R.id.ingredientTitle, "field 'ingredientTitle'", TextView.class);
    // The nested RecyclerView is type-checked on lookup; the holder later gives it a grid layout
    // and an adapter.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler'", RecyclerView.class);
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
    EditCubeIngredientsAdapter.RelatedViewHolder target = this.target;
    // unbind runs at most once; any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.ingredientTitle = null;
    target.recycler = null;

    view2131296430.setOnClickListener(null);
    view2131296430 = null;
  }
}
