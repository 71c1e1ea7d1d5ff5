/*
 * Binds AlertsActivity's list, swipe layout and back button by id, and routes back-button clicks
 * to goBack through a debouncing listener. The one-argument constructor searches the window's
 * decor view. Required lookups fail at bind time when a view is missing. unbind clears the fields
 * and the listener, and throws if it is called a second time.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class AlertsActivity_ViewBinding implements Unbinder {
  private AlertsActivity target;

  private View backBtnView;

  @UiThread
  public AlertsActivity_ViewBinding(AlertsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlertsActivity_ViewBinding(final AlertsActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.alertsRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.mySwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.alertsSwipe, "field 'mySwipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'goBack'");
    backBtnView = view;
    // Debouncing drops a click that comes right after another, so a quick double tap does not run
    // goBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mySwipeRefreshLayout = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
