/*
 * Connects the activity's annotated fields and click methods to its layout. The constructor looks
 * up each required view by id, stores it in the activity and, for the three buttons, keeps the
 * view so unbind can later detach its click listener. Each click listener calls one activity
 * method. unbind clears the activity fields and listeners and may run only once.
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

public class ContactsActivity_ViewBinding implements Unbinder {
  private ContactsActivity target;

  /**
   * Kept only so that unbind can remove the listeners.
   */
  private View btnSelectView;
  private View sendInvitesView;
  private View btnSaltarView;

  @UiThread
  public ContactsActivity_ViewBinding(ContactsActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactsActivity_ViewBinding(final ContactsActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.contacts_recycler, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnSelect, "field 'btnSelect' and method 'selectAll'");
    target.btnSelect = Utils.castView(view, R.id.btnSelect, "field 'btnSelect'", AppCompatButton.class);
    btnSelectView = view;
    // The debouncing listener drops a click that follows another one immediately, so a double tap
    // does not call selectAll twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.sendInvites, "field 'sendInvites' and method 'startFollowingUsers'");
    target.sendInvites = Utils.castView(view, R.id.sendInvites, "field 'sendInvites'", AppCompatImageButton.class);
    sendInvitesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startFollowingUsers();
      }
    });
    target.noUsersFound = Utils.findRequiredViewAsType(source, R.id.no_users_found, "field 'noUsersFound'", TextView.class);
    // btnSaltar is bound only to a method, so no field of the activity is set for it.
    view = Utils.findRequiredView(source, R.id.btnSaltar, "method 'skipAddingFriends'");
    btnSaltarView = view;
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
    ContactsActivity target = this.target;
    // A second unbind call throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.btnSelect = null;
    target.sendInvites = null;
    target.noUsersFound = null;

    btnSelectView.setOnClickListener(null);
    btnSelectView = null;
    sendInvitesView.setOnClickListener(null);
    sendInvitesView = null;
    btnSaltarView.setOnClickListener(null);
    btnSaltarView = null;
  }
}
