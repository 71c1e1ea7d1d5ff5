/*
 * Connects CubeMenuController's annotated view fields and click handlers to the views in the
 * inflated layout, following the ButterKnife binding convention that ButterKnife.bind uses. The
 * constructor looks up each required view, casts the ones stored in fields, and attaches a
 * debounced click listener to each clickable view. Clickable views are kept in fields so unbind
 * can detach their listeners later. unbind clears the controller's view fields and those
 * listeners, and it can run only once.
 */
package com.tortedex.beqbe.controllers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;

public class CubeMenuController_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CubeMenuController target;

  /**
   * Kept only so unbind can remove the click listeners attached in the constructor.
   */
  private View openCubeView;
  private View addButtonView;
  private View backButtonView;
  private View alertsButtonView;
  private View msgsButtonView;
  private View closeButtonView;
  private View homeCenterButtonView;
  private View profileButtonView;
  private View searchButtonView;

  @UiThread
  public CubeMenuController_ViewBinding(final CubeMenuController target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type. The description string names the
    // field in that error.
    target.relLay = Utils.findRequiredViewAsType(source, R.id.buttons_parent_rel, "field 'relLay'", RelativeLayout.class);
    target.linLay = Utils.findRequiredViewAsType(source, R.id.buttons_parent, "field 'linLay'", LinearLayout.class);
    target.joystick = Utils.findRequiredViewAsType(source, R.id.img_newjoystick, "field 'joystick'", AppCompatImageView.class);
    // open_cube is both a bound field and a click target, so it is found once, then cast and given
    // a listener.
    view = Utils.findRequiredView(source, R.id.open_cube, "field 'cubeBtn' and method 'onBtnOpenCLicked'");
    target.cubeBtn = Utils.castView(view, R.id.open_cube, "field 'cubeBtn'", AppCompatImageButton.class);
    openCubeView = view;
    // The debouncing wrapper drops rapid repeat clicks, so a quick double tap does not run a
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnOpenCLicked();
      }
    });
    target.msgsBadge = Utils.findRequiredViewAsType(source, R.id.messages_badge, "field 'msgsBadge'", TextView.class);
    target.alertsBadge = Utils.findRequiredViewAsType(source, R.id.alerts_badge, "field 'alertsBadge'", TextView.class);
    target.messagesBadgeParent = Utils.findRequiredViewAsType(source, R.id.messagesBadgeParent, "field 'messagesBadgeParent'", LinearLayout.class);
    target.alertsBadgeParent = Utils.findRequiredViewAsType(source, R.id.alertsBadgeParent, "field 'alertsBadgeParent'", LinearLayout.class);
    // These buttons are bound only as click targets; the controller has no fields for them.
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'onBtnAddCLicked'");
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnAddCLicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBtnBackCLicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBackCLicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_alerts, "method 'startActivityAlerts'");
    alertsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startActivityAlerts();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_msgs, "method 'startActivityConvs'");
    msgsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startActivityConvs();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onBtnCloseCLicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCloseCLicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home_center, "method 'onBtnHomeCenterCLicked'");
    homeCenterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnHomeCenterCLicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_profile, "method 'onBtnProfileCLicked'");
    profileButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnProfileCLicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onBtnSearchCLicked'");
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSearchCLicked();
      }
    });
  }

  /**
   * Releases the bindings after the views are no longer needed, so the views stop referring to the
   * controller.
   */
  @Override
  @CallSuper
  public void unbind() {
    CubeMenuController target = this.target;
    // A second call fails here instead of touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relLay = null;
    target.linLay = null;
    target.joystick = null;
    target.cubeBtn = null;
    target.msgsBadge = null;
    target.alertsBadge = null;
    target.messagesBadgeParent = null;
    target.alertsBadgeParent = null;

    // Removing the listeners breaks the link from each view back to the controller captured in its
    // listener.
    openCubeView.setOnClickListener(null);
    openCubeView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    alertsButtonView.setOnClickListener(null);
    alertsButtonView = null;
    msgsButtonView.setOnClickListener(null);
    msgsButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    homeCenterButtonView.setOnClickListener(null);
    homeCenterButtonView = null;
    profileButtonView.setOnClickListener(null);
    profileButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
