/*
 * Binds ConversationActivity's views in a ButterKnife Unbinder. The constructor looks up each
 * required view in source, stores it in the activity's fields, and attaches debouncing click
 * listeners that call goBack and sendMessage. unbind undoes all of it and may run only once.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

/**
 * Binds ConversationActivity's title, message list and text field, and its back and send buttons.
 */
public class ConversationActivity_ViewBinding implements Unbinder {
  private ConversationActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View cancelImageView;

  private View sendButtonView;

  @UiThread
  public ConversationActivity_ViewBinding(ConversationActivity target) {
    // Uses the window's decor view as the source, so the activity's content must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConversationActivity_ViewBinding(final ConversationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has the wrong type; the quoted text
    // names the field in that error.
    target.titleConv = Utils.findRequiredViewAsType(source, R.id.textView, "field 'titleConv'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.alertsRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.messageEditTxt = Utils.findRequiredViewAsType(source, R.id.messageEditText, "field 'messageEditTxt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'goBack'");
    cancelImageView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap runs goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.sendButton, "method 'sendMessage'");
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationActivity target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleConv = null;
    target.recyclerView = null;
    target.messageEditTxt = null;

    // Detaching the listeners means the views no longer point back at this binding or the
    // activity.
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
