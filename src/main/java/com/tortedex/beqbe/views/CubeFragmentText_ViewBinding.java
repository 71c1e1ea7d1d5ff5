/*
 * Looks up the title text, body text and footer container in a CubeFragmentText's inflated view
 * and stores them in its fields, then attaches debounced click listeners that call createIngText
 * on the save button and closeActivity on the cancel button. The bound fragment is kept until
 * unbind, which nulls those fields, removes both listeners and can run only once.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class CubeFragmentText_ViewBinding implements Unbinder {
  private CubeFragmentText target;

  private View view2131296611;

  private View view2131296339;

  @UiThread
  public CubeFragmentText_ViewBinding(final CubeFragmentText target, View source) {
    this.target = target;

    // Each required lookup fails with an exception quoting its description string when the id is
    // missing from source, so a layout without these ids stops binding here.
    View view;
    target.ingTitle = Utils.findRequiredViewAsType(source, R.id.ingTextTitle, "field 'ingTitle'", TextView.class);
    target.ingText = Utils.findRequiredViewAsType(source, R.id.ingTextCont, "field 'ingText'", TextView.class);
    target.footerParent = Utils.findRequiredViewAsType(source, R.id.footer_parent, "field 'footerParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.saveTextBtn, "method 'createIngText'");
    view2131296611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createIngText();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelTextBtn, "method 'closeActivity'");
    view2131296339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CubeFragmentText target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ingTitle = null;
    target.ingText = null;
    target.footerParent = null;

    view2131296611.setOnClickListener(null);
    view2131296611 = null;
    view2131296339.setOnClickListener(null);
    view2131296339 = null;
  }
}
