/*
 * Connects an EditIngredientAudioFragment to the fragment's view tree. It fills the fragment's
 * marker, waveform, time text, play-button and title fields with views found under the given root.
 * It also wires debounced click listeners that call the fragment's handler methods. The start
 * marker, end marker and play button serve both as a field and as a click target, while the
 * goBack, delIngredient, cancelBtn and saveBtn views only trigger methods. unbind nulls every
 * field and detaches every listener, and it throws if called a second time.
 */
package com.tortedex.beqbe.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.MarkerView;
import com.tortedex.beqbe.customviews.WaveformView;

public class EditIngredientAudioFragment_ViewBinding implements Unbinder {
  private EditIngredientAudioFragment target;

  private View view2131296448;

  private View view2131296670;

  private View view2131296490;

  private View view2131296473;

  private View view2131296429;

  private View view2131296337;

  private View view2131296607;

  /**
   * Only this two-argument form exists, so the caller must pass the fragment's inflated root as
   * source.
   */
  @UiThread
  public EditIngredientAudioFragment_ViewBinding(final EditIngredientAudioFragment target,
      View source) {
    this.target = target;

    View view;
    // The view is looked up once and used twice: castView stores it in mEndMarker, throwing if it
    // is not a MarkerView, and the same view gets the endMarkerClicked listener.
    view = Utils.findRequiredView(source, R.id.endmarker, "field 'mEndMarker' and method 'endMarkerClicked'");
    target.mEndMarker = Utils.castView(view, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    view2131296448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endMarkerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.startmarker, "field 'mStartMarker' and method 'startMarkerClicked'");
    target.mStartMarker = Utils.castView(view, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    view2131296670 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startMarkerClicked();
      }
    });
    // Two separate WaveformView instances are bound from different ids, one for mWaveformView and
    // one for mWaveformViewPlay.
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    target.mWaveformViewPlay = Utils.findRequiredViewAsType(source, R.id.waveform_play, "field 'mWaveformViewPlay'", WaveformView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.textTime, "field 'mInfo'", TextView.class);
    target.textTimeSelection = Utils.findRequiredViewAsType(source, R.id.textTimeSelection, "field 'textTimeSelection'", TextView.class);
    view = Utils.findRequiredView(source, R.id.icon_video_play, "field 'mPlayButton' and method 'onPlayClicked'");
    target.mPlayButton = Utils.castView(view, R.id.icon_video_play, "field 'mPlayButton'", AppCompatImageView.class);
    view2131296490 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClicked();
      }
    });
    target.ingTitleEdit = Utils.findRequiredViewAsType(source, R.id.ingTitleEdit, "field 'ingTitleEdit'", EditText.class);
    // From here on, each button has no matching fragment field and is kept only in its private
    // view field for unbind.
    view = Utils.findRequiredView(source, R.id.goBack, "method 'goBack'");
    view2131296473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.delIngredient, "method 'delIngredient'");
    view2131296429 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delIngredient();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelBtn, "method 'cancelEdit'");
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveBtn, "method 'saveTrimmedAudio'");
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTrimmedAudio();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditIngredientAudioFragment target = this.target;
    // Setting target to null first makes a repeated unbind fail fast instead of touching fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so it no longer holds these views after unbinding.
    target.mEndMarker = null;
    target.mStartMarker = null;
    target.mWaveformView = null;
    target.mWaveformViewPlay = null;
    target.mInfo = null;
    target.textTimeSelection = null;
    target.mPlayButton = null;
    target.ingTitleEdit = null;

    // Listeners are detached in the same order in which they were attached, and each field is
    // cleared right after its listener is removed.
    view2131296448.setOnClickListener(null);
    view2131296448 = null;
    view2131296670.setOnClickListener(null);
    view2131296670 = null;
    view2131296490.setOnClickListener(null);
    view2131296490 = null;
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
    view2131296429.setOnClickListener(null);
    view2131296429 = null;
    view2131296337.setOnClickListener(null);
    view2131296337 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
  }
}
