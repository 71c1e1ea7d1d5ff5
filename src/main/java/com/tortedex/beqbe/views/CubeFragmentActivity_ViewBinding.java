/*
 * Connects CubeFragmentActivity's fields to views in its layout by id, and routes clicks on the
 * four media switches and the accept button to activity methods, through ButterKnife's Utils and
 * Unbinder. The constructor fills the fields and sets the listeners. unbind reverses both and may
 * be called only once.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class CubeFragmentActivity_ViewBinding implements Unbinder {
  private CubeFragmentActivity target;

  /**
   * Holds the view whose click listener is set in the constructor so unbind can clear it; the same
   * holds for the next four fields.
   */
  private View view2131296680;

  private View view2131296682;

  private View view2131296679;

  private View view2131296681;

  private View view2131296265;

  @UiThread
  public CubeFragmentActivity_ViewBinding(CubeFragmentActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CubeFragmentActivity_ViewBinding(final CubeFragmentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // text names the field in that error.
    target.gridIngsParent = Utils.findRequiredViewAsType(source, R.id.gridIngsParent, "field 'gridIngsParent'", RelativeLayout.class);
    target.footerParent = Utils.findRequiredViewAsType(source, R.id.footer_parent, "field 'footerParent'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gridIngs, "field 'recyclerView'", RecyclerView.class);
    // The view is fetched once and serves both as the field, after castView checks its type, and
    // as the click target.
    view = Utils.findRequiredView(source, R.id.switchToFoto, "field 'switchToFoto' and method 'switchToFoto'");
    target.switchToFoto = Utils.castView(view, R.id.switchToFoto, "field 'switchToFoto'", TextView.class);
    view2131296680 = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap calls switchToFoto
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToFoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchToVideo, "field 'switchToVideo' and method 'switchToVideo'");
    target.switchToVideo = Utils.castView(view, R.id.switchToVideo, "field 'switchToVideo'", TextView.class);
    view2131296682 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchToAudio, "field 'switchToAudio' and method 'switchToAudio'");
    target.switchToAudio = Utils.castView(view, R.id.switchToAudio, "field 'switchToAudio'", TextView.class);
    view2131296679 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchToText, "field 'switchToText' and method 'switchToText'");
    target.switchToText = Utils.castView(view, R.id.switchToText, "field 'switchToText'", TextView.class);
    view2131296681 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToText();
      }
    });
    // The accept button is routed to openCategoriesFragment rather than to a method of its own
    // name.
    view = Utils.findRequiredView(source, R.id.acceptCubeBtn, "field 'acceptCubeBtn' and method 'openCategoriesFragment'");
    target.acceptCubeBtn = Utils.castView(view, R.id.acceptCubeBtn, "field 'acceptCubeBtn'", AppCompatImageButton.class);
    view2131296265 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCategoriesFragment();
      }
    });
    // The separators are kept as plain View with no cast.
    target.firstSeparator = Utils.findRequiredView(source, R.id.first_separator, "field 'firstSeparator'");
    target.secondSeparator = Utils.findRequiredView(source, R.id.second_separator, "field 'secondSeparator'");
    target.thirdSeparator = Utils.findRequiredView(source, R.id.third_separator, "field 'thirdSeparator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CubeFragmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridIngsParent = null;
    target.footerParent = null;
    target.recyclerView = null;
    target.switchToFoto = null;
    target.switchToVideo = null;
    target.switchToAudio = null;
    target.switchToText = null;
    target.acceptCubeBtn = null;
    target.firstSeparator = null;
    target.secondSeparator = null;
    target.thirdSeparator = null;

    // Listeners are removed through the stored views, since the activity's fields were already
    // nulled above.
    view2131296680.setOnClickListener(null);
    view2131296680 = null;
    view2131296682.setOnClickListener(null);
    view2131296682 = null;
    view2131296679.setOnClickListener(null);
    view2131296679 = null;
    view2131296681.setOnClickListener(null);
    view2131296681 = null;
    view2131296265.setOnClickListener(null);
    view2131296265 = null;
  }
}
