/*
 * Connects the cube header row's views to an EditCubeHeaderViewHolder and sends their clicks to
 * its handler methods, then undoes all of that on unbind. The constructor finds each view in the
 * row, stores it in the holder's fields and attaches debouncing click listeners. Those listeners
 * call onCubeTitleClicked, onCubeSubtitleClicked or onSelectCubeImageClicked. The clicked views
 * are also kept in this object's own fields. unbind may run only once after construction: it
 * clears the holder's fields, removes each listener and drops the kept views.
 */
package com.tortedex.beqbe.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class EditCubeIngredientsAdapter$EditCubeHeaderViewHolder_ViewBinding implements Unbinder {
  private EditCubeIngredientsAdapter.EditCubeHeaderViewHolder target;

  /**
   * Kept only so unbind can remove the title's click listener. The other view fields here do the
   * same for the subtitle, the image button and the image caption.
   */
  private View view2131296417;

  private View view2131296414;

  private View view2131296637;

  private View view2131296638;

  @UiThread
  public EditCubeIngredientsAdapter$EditCubeHeaderViewHolder_ViewBinding(EditCubeIngredientsAdapter.EditCubeHeaderViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the row has no such view. The string only names the field
    // in that error message.
    target.cubeImage = Utils.findRequiredViewAsType(source, R.id.cubeImage, "field 'cubeImage'", AppCompatImageView.class);
    // A single lookup serves as both the cubeTitle field and the click source, so both refer to
    // the same view.
    view = Utils.findRequiredView(source, R.id.cubeTitle, "field 'cubeTitle' and method 'onCubeTitleClicked'");
    target.cubeTitle = Utils.castView(view, R.id.cubeTitle, "field 'cubeTitle'", TextView.class);
    view2131296417 = view;
    // The debouncing listener ignores a click that follows too closely on one it has just handled,
    // so a quick double tap calls onCubeTitleClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCubeTitleClicked();
      }
    });
    target.cubeTitleEdit = Utils.findRequiredViewAsType(source, R.id.cubeTitleEdit, "field 'cubeTitleEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cubeSubTitle, "field 'cubeSubtitle' and method 'onCubeSubtitleClicked'");
    target.cubeSubtitle = Utils.castView(view, R.id.cubeSubTitle, "field 'cubeSubtitle'", TextView.class);
    view2131296414 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCubeSubtitleClicked();
      }
    });
    target.cubeSubtitleEdit = Utils.findRequiredViewAsType(source, R.id.cubeSubTitleEdit, "field 'cubeSubtitleEdit'", EditText.class);
    // selectCubeImage and selectCubeImageTitle are bound only for clicks and have no holder field.
    // Both lead to the same onSelectCubeImageClicked.
    view = Utils.findRequiredView(source, R.id.selectCubeImage, "method 'onSelectCubeImageClicked'");
    view2131296637 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCubeImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectCubeImageTitle, "method 'onSelectCubeImageClicked'");
    view2131296638 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCubeImageClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCubeIngredientsAdapter.EditCubeHeaderViewHolder target = this.target;
    // A second unbind throws here instead of failing later on a view field that is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that the guard above trips on any later call.
    this.target = null;

    target.cubeImage = null;
    target.cubeTitle = null;
    target.cubeTitleEdit = null;
    target.cubeSubtitle = null;
    target.cubeSubtitleEdit = null;

    // The anonymous listener holds target, so it is removed to stop the view from keeping the
    // holder reachable.
    view2131296417.setOnClickListener(null);
    view2131296417 = null;
    view2131296414.setOnClickListener(null);
    view2131296414 = null;
    view2131296637.setOnClickListener(null);
    view2131296637 = null;
    view2131296638.setOnClickListener(null);
    view2131296638 = null;
  }
}
