/*
 * Binds the audio ingredient row to MyViewHolder, and routes the row's clicks to the holder. The
 * title, waveform view, loading spinner and swipe layout go into the holder's fields. Both the
 * title and the cubeIngAudio waveform call onIngImageClicked, and delete_layout calls
 * onIngDeleted. The three clicked views are kept here so that unbind, which may run only once, can
 * remove their listeners after clearing the four holder fields.
 */
package com.tortedex.beqbe.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.SimpleWaveformView;
import com.tortedex.beqbe.customviews.SwipeRevealLayout;

public class EditCubeIngredientsAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private EditCubeIngredientsAdapter.MyViewHolder target;

  private View view2131296506;

  private View view2131296408;

  private View view2131296430;

  @UiThread
  public EditCubeIngredientsAdapter$MyViewHolder_ViewBinding(EditCubeIngredientsAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    View view;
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
    view = Utils.findRequiredView(source, R.id.cubeIngAudio, "field 'cubeIngAudio' and method 'onIngImageClicked'");
    // The waveform is cast to SimpleWaveformView, so the audio layout must use that view type
    // under this id.
    target.cubeIngAudio = Utils.castView(view, R.id.cubeIngAudio, "field 'cubeIngAudio'", SimpleWaveformView.class);
    view2131296408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIngImageClicked();
      }
    });
    // loadingAudio takes no clicks and is only stored; the holder switches its visibility while
    // the audio loads.
    target.loadingAudio = Utils.findRequiredViewAsType(source, R.id.loadingAudio, "field 'loadingAudio'", ProgressBar.class);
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
    EditCubeIngredientsAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target here makes any second unbind throw at the check above.
    this.target = null;

    target.swipeLayout = null;
    target.ingredientTitle = null;
    target.cubeIngAudio = null;
    target.loadingAudio = null;

    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296408.setOnClickListener(null);
    view2131296408 = null;
    view2131296430.setOnClickListener(null);
    view2131296430 = null;
  }
}
