/*
 * Binds ConversationsFragment's refresh layout and list by id into its fields, and unbind clears
 * them again, once only.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

/**
 * Binds ConversationsFragment's refresh layout and list from the fragment's own view.
 */
public class ConversationsFragment_ViewBinding implements Unbinder {
  private ConversationsFragment target;

  @UiThread
  public ConversationsFragment_ViewBinding(ConversationsFragment target, View source) {
    this.target = target;

    target.mySwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.alertsSwipe, "field 'mySwipeRefreshLayout'", SwipeRefreshLayout.class);
    // ConversationActivity's binding uses the same alertsRecyclerView id, which only works because
    // each looks inside its own source view.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.alertsRecyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationsFragment target = this.target;
    // Throws if the bindings are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mySwipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
