/*
 * Binds InviteContactsActivity's annotated views and click methods for ButterKnife. The
 * constructor finds each required view under the given root, assigns the activity's fields, and
 * installs debouncing click listeners that call selectAll, startSendingInvites and
 * skipAddingFriends. The three clicked views are kept in fields so unbind can detach their
 * listeners and clear every reference.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class InviteContactsActivity_ViewBinding implements Unbinder {
  private InviteContactsActivity target;

  private View selectAllView;

  private View startSendingInvitesView;

  private View skipAddingFriendsView;

  @UiThread
  public InviteContactsActivity_ViewBinding(InviteContactsActivity target) {
    // Uses the window's decor view as the root, so it only finds the views after setContentView
    // has run, as in the activity's onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteContactsActivity_ViewBinding(final InviteContactsActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the quoted field if the id is missing from the layout or has
    // another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.contacts_recycler, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnSelect, "field 'btnSelect' and method 'selectAll'");
    target.btnSelect = Utils.castView(view, R.id.btnSelect, "field 'btnSelect'", AppCompatButton.class);
    selectAllView = view;
    // The debouncing listener drops a click that arrives while the previous one is still being
    // handled, so a fast double tap runs selectAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.sendInvites, "field 'sendInvites' and method 'startSendingInvites'");
    target.sendInvites = Utils.castView(view, R.id.sendInvites, "field 'sendInvites'", AppCompatImageButton.class);
    startSendingInvitesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startSendingInvites();
      }
    });
    target.noUsersFound = Utils.findRequiredViewAsType(source, R.id.no_users_found, "field 'noUsersFound'", TextView.class);
    // btnSaltar has no bound field; only its click method is wired.
    view = Utils.findRequiredView(source, R.id.btnSaltar, "method 'skipAddingFriends'");
    skipAddingFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipAddingFriends();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteContactsActivity target = this.target;
    // A second call throws, because target is cleared on the first call before the views are
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btnSelect = null;
    target.sendInvites = null;
    target.noUsersFound = null;

    selectAllView.setOnClickListener(null);
    selectAllView = null;
    startSendingInvitesView.setOnClickListener(null);
    startSendingInvitesView = null;
    skipAddingFriendsView.setOnClickListener(null);
    skipAddingFriendsView = null;
  }
}
