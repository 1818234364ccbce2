/*
 * Binds each view field of MetronomeFragment to the view with the matching id in the inflated
 * layout, and clears those fields again on unbind. ButterKnife.bind finds this class by the target
 * class name plus _ViewBinding. findRequiredViewAsType throws if an id is missing or the view has
 * another type, and its message names the field. A layout change that drops or retypes a view
 * therefore fails at bind time rather than later. The pendulum is fetched as a plain View because
 * its field is declared as View.
 */
package com.brilatra.naturalmetronome;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MetronomeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by the first unbind; null means the bindings are already
   * cleared.
   */
  private MetronomeFragment target;

  public MetronomeFragment_ViewBinding(MetronomeFragment target, View source) {
    this.target = target;

    target.playButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'playButton'", FloatingActionButton.class);
    target.bpmPicker = Utils.findRequiredViewAsType(source, R.id.picker_bpm, "field 'bpmPicker'", ColorChangableNumberPicker.class);
    target.beatsPicker = Utils.findRequiredViewAsType(source, R.id.picker_beats, "field 'beatsPicker'", ColorChangableNumberPicker.class);
    target.subdivisionPicker = Utils.findRequiredViewAsType(source, R.id.picker_subdivision, "field 'subdivisionPicker'", ColorChangableNumberPicker.class);
    target.bpmSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bpm, "field 'bpmSeekBar'", SeekBar.class);
    target.topLightsLayout = Utils.findRequiredViewAsType(source, R.id.top_lights, "field 'topLightsLayout'", LinearLayout.class);
    target.bottomLightsLayout = Utils.findRequiredViewAsType(source, R.id.bottom_lights, "field 'bottomLightsLayout'", LinearLayout.class);
    target.bpmText = Utils.findRequiredViewAsType(source, R.id.text_bpm, "field 'bpmText'", TextView.class);
    target.classicalText = Utils.findRequiredViewAsType(source, R.id.text_classical, "field 'classicalText'", TextView.class);
    target.tapButton = Utils.findRequiredViewAsType(source, R.id.button_tap, "field 'tapButton'", ImageButton.class);
    target.controlsFlipper = Utils.findRequiredViewAsType(source, R.id.flipper_controls, "field 'controlsFlipper'", ViewFlipper.class);
    target.visualizationFlipper = Utils.findRequiredViewAsType(source, R.id.flipper_animation, "field 'visualizationFlipper'", ViewFlipper.class);
    target.pendulum = Utils.findRequiredView(source, R.id.pendulum, "field 'pendulum'");
    target.visibilityOnButton = Utils.findRequiredViewAsType(source, R.id.visibility_on_button, "field 'visibilityOnButton'", ImageButton.class);
    target.visibilityOffButton = Utils.findRequiredViewAsType(source, R.id.visibility_off_button, "field 'visibilityOffButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MetronomeFragment target = this.target;
    // A second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so a new binding needs a matching line in
    // both places.
    target.playButton = null;
    target.bpmPicker = null;
    target.beatsPicker = null;
    target.subdivisionPicker = null;
    target.bpmSeekBar = null;
    target.topLightsLayout = null;
    target.bottomLightsLayout = null;
    target.bpmText = null;
    target.classicalText = null;
    target.tapButton = null;
    target.controlsFlipper = null;
    target.visualizationFlipper = null;
    target.pendulum = null;
    target.visibilityOnButton = null;
    target.visibilityOffButton = null;
  }
}
