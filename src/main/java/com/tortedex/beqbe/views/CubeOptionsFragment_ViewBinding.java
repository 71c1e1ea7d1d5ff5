/*
 * Connects a CubeOptionsFragment to its inflated view: eleven views go into its fields, and nine
 * views get debounced click listeners that call the fragment's click methods. Views that are both
 * a field and a click target are found once, cast to the field's type and kept for unbind. unbind
 * nulls every field, removes all nine listeners and throws if called again, so the fragment calls
 * it once per binding from onDestroyView.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

import me.kaede.tagview.TagView;

public class CubeOptionsFragment_ViewBinding implements Unbinder {
  private CubeOptionsFragment target;

  /**
   * Each view field holds a view with a click listener so unbind can remove it.
   */
  private View view2131296354;

  private View view2131296347;

  private View view2131296417;

  private View view2131296414;

  private View view2131296314;

  private View view2131296637;

  private View view2131296638;

  private View view2131296337;

  private View view2131296607;

  /**
   * A required id missing from source ends binding with an exception that quotes the description
   * string.
   */
  @UiThread
  public CubeOptionsFragment_ViewBinding(final CubeOptionsFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tagView = Utils.findRequiredViewAsType(source, R.id.tagview, "field 'tagView'", TagView.class);
    // castView checks that the found view is a CheckedTextView; the same object then gets the
    // listener.
    view = Utils.findRequiredView(source, R.id.categoryCheck, "field 'categoryCheck' and method 'onCheckedChanged'");
    target.categoryCheck = Utils.castView(view, R.id.categoryCheck, "field 'categoryCheck'", CheckedTextView.class);
    view2131296354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckedChanged();
      }
    });
    target.cubeImage = Utils.findRequiredViewAsType(source, R.id.cubeImage, "field 'cubeImage'", AppCompatImageView.class);
    target.cardCubeTitle = Utils.findRequiredViewAsType(source, R.id.cardCubeTitle, "field 'cardCubeTitle'", CardView.class);
    view = Utils.findRequiredView(source, R.id.cardDeleteCube, "field 'cardDeleteCube' and method 'onDeleteCubeClicked'");
    target.cardDeleteCube = Utils.castView(view, R.id.cardDeleteCube, "field 'cardDeleteCube'", CardView.class);
    view2131296347 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteCubeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cubeTitle, "field 'cubeTitle' and method 'onCubeTitleClicked'");
    target.cubeTitle = Utils.castView(view, R.id.cubeTitle, "field 'cubeTitle'", TextView.class);
    view2131296417 = view;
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
    target.cubeTagsEdit = Utils.findRequiredViewAsType(source, R.id.cubeTagsEdit, "field 'cubeTagsEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bodyParent, "method 'closeKyBoardInput'");
    view2131296314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through, since closeKyBoardInput needs it for the window token.
        target.closeKyBoardInput(p0);
      }
    });
    // selectCubeImage and selectCubeImageTitle both open the image picker through
    // onSelectCubeImageClicked.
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
    view = Utils.findRequiredView(source, R.id.cancelBtn, "method 'onCancelOptionsButtonClicked'");
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelOptionsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveBtn, "method 'onSaveOptionsButtonClicked'");
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveOptionsButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is read into a local before being nulled so the fields can still be cleared after the
    // double-unbind guard.
    CubeOptionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tagView = null;
    target.categoryCheck = null;
    target.cubeImage = null;
    target.cardCubeTitle = null;
    target.cardDeleteCube = null;
    target.cubeTitle = null;
    target.cubeTitleEdit = null;
    target.cubeSubtitle = null;
    target.cubeSubtitleEdit = null;
    target.cubeTagsEdit = null;

    // Listeners are removed so the views no longer call into the fragment after unbind.
    view2131296354.setOnClickListener(null);
    view2131296354 = null;
    view2131296347.setOnClickListener(null);
    view2131296347 = null;
    view2131296417.setOnClickListener(null);
    view2131296417 = null;
    view2131296414.setOnClickListener(null);
    view2131296414 = null;
    view2131296314.setOnClickListener(null);
    view2131296314 = null;
    view2131296637.setOnClickListener(null);
    view2131296637 = null;
    view2131296638.setOnClickListener(null);
    view2131296638 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
  }
}
