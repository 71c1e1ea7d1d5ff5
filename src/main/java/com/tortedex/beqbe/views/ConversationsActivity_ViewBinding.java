/*
 * Connects the two tab text views in ConversationsActivity to its goToContactsView and
 * goToConvsView methods through ButterKnife's debounced click listeners, and keeps those views so
 * unbind can detach them.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class ConversationsActivity_ViewBinding implements Unbinder {
  private ConversationsActivity target;

  private View viewContacts;

  private View viewConvs;

  @UiThread
  public ConversationsActivity_ViewBinding(ConversationsActivity target) {
    // Searches the window's whole decor view for the bound views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConversationsActivity_ViewBinding(final ConversationsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description names the
    // method in that error.
    view = Utils.findRequiredView(source, R.id.textViewContacts, "method 'goToContactsView'");
    viewContacts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToContactsView();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewConvs, "method 'goToConvsView'");
    viewConvs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToConvsView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed so the views no longer call back into the activity.
    viewContacts.setOnClickListener(null);
    viewContacts = null;
    viewConvs.setOnClickListener(null);
    viewConvs = null;
  }
}
