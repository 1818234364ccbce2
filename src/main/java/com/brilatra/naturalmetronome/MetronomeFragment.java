/*
 * Drives the metronome screen, where the user sets tempo, beats per bar and subdivision with
 * pickers, a seek bar or tapping. Each change is posted on EventBus as a CommandEvent, and the
 * other views are updated to match. BeatEvents arrive on the main thread, light one lamp per beat
 * and swing the pendulum. Play state lives in SharedState.playing. The play button and the
 * lifecycle callbacks read it to choose between showing the controls or the visualization, and to
 * decide whether pausing stops the service. Saved settings are restored when the view is built,
 * and the visualization choice is saved on pause.
 */
package com.brilatra.naturalmetronome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.transition.AutoTransition;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MetronomeFragment extends Fragment {

    /**
     * Child indexes inside each light flipper, in the order given by the comment on accentedLight;
     * createLights, updateLights and handleLastLight switch lights between them with
     * setDisplayedChild.
     */
    private static final int ACCENT_SELECTED = 0;
    private static final int ACCENT_UNSELECTED = 1;
    private static final int NORMAL_SELECTED = 2;
    private static final int NORMAL_UNSELECTED = 3;

    /**
     * Child indexes of visualizationFlipper and controlsFlipper; playing with visualization on
     * shows CONTROLS_OFF, so the two flippers never both show their content.
     */
    private static final int VISUALIZATION_ON = 0;
    private static final int VISUALIZATION_OFF = 1;
    private static final int CONTROLS_ON = 0;
    private static final int CONTROLS_OFF = 1;

    /**
     * Lights per row: beats 0 to 7 go in the top row and beat 8 onwards in the bottom row, in both
     * createLights and updateLights.
     */
    private static final int MAX_LIGHTS_ROW = 8;

    /**
     * Not private, because MetronomeFragment_ViewBinding assigns these fields directly when
     * ButterKnife.bind runs in onCreateView.
     */
    FloatingActionButton playButton;
    ColorChangableNumberPicker bpmPicker;
    ColorChangableNumberPicker beatsPicker;
    ColorChangableNumberPicker subdivisionPicker;
    SeekBar bpmSeekBar;
    LinearLayout topLightsLayout;
    LinearLayout bottomLightsLayout;
    TextView bpmText;
    TextView classicalText;
    ImageButton tapButton;
    ViewFlipper controlsFlipper;
    ViewFlipper visualizationFlipper;
    View pendulum;
    ImageButton visibilityOnButton;
    ImageButton visibilityOffButton;

    /**
     * Unit label loaded in setupUI and appended after the number by setBpmText.
     */
    private String bpmString;
    private Animation pendulumAnimationLeft;
    private Animation pendulumAnimationRight;
    /**
     * Which swing nextPendulumAnimation plays next; handlePendulum resets it to false on stop, so
     * a new run starts with the right swing.
     */
    private boolean leftAnimate;

    //Children of each light flipper: accent selected, accent unselected, normal selected, normal unselected
    private ViewFlipper accentedLight;
    /**
     * Light lit by the previous beat, or null; updateLights and handleLastLight restore it to its
     * unselected child, using the accent form when it is accentedLight.
     */
    private ViewFlipper lastLitLight;

    /**
     * Rebuilt in setupUI, so the tap history starts fresh whenever the view is recreated.
     */
    private TempoTapper tempotapper;

    /**
     * Ends the short blink in the one-beat case of updateLights; it sets ACCENT_UNSELECTED because
     * the only light is then the accent light.
     */
    private Runnable flashCallback = new Runnable() {
        @Override
        public void run() {
            if (lastLitLight != null) {
                //Turn off any active lights
                lastLitLight.setDisplayedChild(ACCENT_UNSELECTED);
            }
        }
    };

    /**
     * Holds the delayed service start from onResume; onPause removes it so a queued start never
     * runs after the fragment has paused.
     */
    private Handler handler = new Handler();
    private Runnable startServiceRunnable = new Runnable() {
        public void run() {
            // getActivity() is read when the runnable runs, not when it is posted.
            Intent intent = new Intent(getActivity(), MetronomeService.class);
            getActivity().startService(intent);
        }
    };

    public MetronomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy, together with setRetainInstance, keeps
        // one subscriber across configuration changes while only the view is rebuilt.
        EventBus.getDefault().register(this);
        setRetainInstance(true);

        // Loaded once per fragment instance; nextPendulumAnimation only changes their duration on
        // each beat.
        pendulumAnimationRight = AnimationUtils.loadAnimation(getActivity(),R.anim.swinging_right);
        pendulumAnimationLeft = AnimationUtils.loadAnimation(getActivity(),R.anim.swinging_left);
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metronome, container, false);
        // Fills the view fields that setupUI and readFromPrefs use, so it must run before them.
        ButterKnife.bind(this, view);

        setupUI();
        // Runs after setupUI so picker ranges exist before saved values are applied and clamped to
        // them.
        readFromPrefs();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Get metronome service up and running
        Intent intent = new Intent(getActivity(), MetronomeService.class);

        //On newer versions the service start is delayed slightly
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            // Posted on handler so onPause can cancel it with removeCallbacks.
            handler.postDelayed(startServiceRunnable, 350);
        } else {
            getActivity().startService(intent);
        }

        // Posts a command with no argument, then redraws the play or stop state from
        // SharedState.playing, since the fragment may resume while the metronome is already
        // running.
        EventBus.getDefault().post(new CommandEvent(8));
        onPlayPressed(SharedState.playing);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().post(new CommandEvent(1));
        // Cancels a service start still waiting from onResume.
        handler.removeCallbacks(startServiceRunnable);
        // When stopped, the service is stopped outright; when still playing, it keeps running and
        // gets another command instead.
        if(!SharedState.playing) {
            getActivity().stopService(new Intent(getActivity(), MetronomeService.class));
        } else {
            EventBus.getDefault().post(new CommandEvent(7));
        }

        // Read back by readFromPrefs the next time the view is built.
        saveVisualizationState();

        if (lastLitLight != null) {
            // Cancels a pending blink so flashCallback does not change the light after pause.
            lastLitLight.removeCallbacks(flashCallback);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN delivery lets this handler touch views directly even when the event is posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBeatEvent(BeatEvent event) {
        //Check that activity hasn't started stopping while event was being posted from service
        if(SharedState.playing) {
            updateLights(event.beat);
            nextPendulumAnimation();
        }
    }

    private void saveVisualizationState() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores true exactly when the visualization child is shown.
        boolean on = visualizationFlipper.getDisplayedChild() == VISUALIZATION_ON;
        editor.putBoolean("com.brilatra.PREFS_VISUALIZATION", on);
        editor.apply();
    }

    private void setupUI() {
        bpmString = getActivity().getResources().getString(R.string.bpm);
        tempotapper = new TempoTapper(6, 300);

        //Set listener to turn visualization on / off
        View.OnClickListener onOffListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both visibility buttons share this toggle, and showNext moves to the flipper's
                // next child, wrapping at the end. While playing, the controls flipper is set to
                // the opposite state so visualization and controls do not show together; while
                // stopped the controls are left alone.
                visualizationFlipper.showNext();
                if(SharedState.playing) {
                    // Must begin before setDisplayedChild so the transition captures the change.
                    startControlsFlipperAnimation();
                    if(visualizationFlipper.getDisplayedChild() == VISUALIZATION_ON) {
                        controlsFlipper.setDisplayedChild(CONTROLS_OFF);
                    } else {
                        controlsFlipper.setDisplayedChild(CONTROLS_ON);
                    }
                }

            }
        };
        visibilityOnButton.setOnClickListener(onOffListener);
        visibilityOffButton.setOnClickListener(onOffListener);

        tapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempotapper.onTap();
                int result = tempotapper.getCurrentBpm();
                // TEMPO_NOT_SET is skipped. Only a real estimate is posted and mirrored into the
                // seek bar, picker and text.
                if (result != TempoTapper.TEMPO_NOT_SET) {
                    // Uses the same command code and tempo argument as the bpm picker and seek
                    // bar; the views below are set from code, so they post nothing themselves.
                    EventBus.getDefault().post(new CommandEvent(4, result));

                    //Update views
                    bpmSeekBar.setProgress(result);
                    bpmPicker.setValue(result);
                    setBpmText(result);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command is posted before the flag flips, then the new state drives the UI.
                EventBus.getDefault().post(new CommandEvent(0));
                SharedState.playing = !SharedState.playing;
                onPlayPressed(SharedState.playing);
            }
        });

        // 1 to 300 bpm with no wrapping; the lower bound keeps msFromBpm from dividing by zero.
        bpmPicker.setMinValue(1);
        bpmPicker.setMaxValue(300);
        bpmPicker.setWrapSelectorWheel(false);
        bpmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Each scroll step posts the new tempo and copies it to the seek bar and labels.
                EventBus.getDefault().post(new CommandEvent(4, newVal));
                bpmSeekBar.setProgress(newVal);
                setBpmText(newVal);
            }
        });
        bpmPicker.setDividerColor(getResources().getColor(R.color.colorDivider));

        // 1 to 16 beats per bar; beyond MAX_LIGHTS_ROW the extra lights go to the bottom row.
        beatsPicker.setMinValue(1);
        beatsPicker.setMaxValue(16);
        beatsPicker.setWrapSelectorWheel(false);
        beatsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                EventBus.getDefault().post(new CommandEvent(5, newVal));
                // Resizes the light rows to the new beat count.
                createLights(newVal);
            }
        });
        beatsPicker.setDividerColor(getResources().getColor(R.color.colorDivider));

        subdivisionPicker.setMinValue(1);
        subdivisionPicker.setMaxValue(16);
        subdivisionPicker.setWrapSelectorWheel(false);
        subdivisionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Subdivision is only posted; nothing on screen depends on it.
                EventBus.getDefault().post(new CommandEvent(6, newVal));
            }
        });
        subdivisionPicker.setDividerColor(getResources().getColor(R.color.colorDivider));

        bpmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so setProgress calls from the pickers and tap
                // button do not post the tempo a second time.
                if (fromUser) {
                    // Progress 0 is raised to 1 to match the picker minimum.
                    if (progress == 0)
                        progress = 1;
                    //Sync with number picker
                    bpmPicker.setValue(progress);
                    EventBus.getDefault().post(new CommandEvent(4, progress));
                    setBpmText(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Grows or shrinks the two rows to hold beatsPerBar lights, keeping the existing views. For 12
     * beats the bottom row gets 12 - 8 = 4 and the top row keeps 8; for 5 beats the top row has 5
     * and the bottom none. Lights are only added or removed at the end of a row.
     */
    private void createLights(int beatsPerBar) {
        //Decide how many lights go in the top layout, and how many go in the bottom
        int finalTopSize, finalBottomSize = 0;
        if (beatsPerBar < MAX_LIGHTS_ROW)
            finalBottomSize = 0;
        else
            finalBottomSize = beatsPerBar - MAX_LIGHTS_ROW;

        finalTopSize = beatsPerBar - finalBottomSize;

        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Add item until desired size
        while (finalTopSize > topLightsLayout.getChildCount()) {
            // Inflated with no parent, so layout params are given in addView; a weight of 1
            // spreads the lights evenly across the row.
            View view = inflater.inflate(R.layout.lights_layout, null);
            ViewFlipper light = view.findViewById(R.id.light_view);
            // Only the first light of the top row is the accent light; accentedLight is pointed at
            // it so later resets use the accent child.
            if (topLightsLayout.getChildCount() == 0) {
                light.setDisplayedChild(ACCENT_UNSELECTED);
                accentedLight = light;
            } else {
                light.setDisplayedChild(NORMAL_UNSELECTED);
            }
            topLightsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f));
        }

        //Remove item until desired size
        while (finalTopSize < topLightsLayout.getChildCount()) {
            // Removes from the end, so the first light and accentedLight stay as long as at least
            // one beat remains.
            topLightsLayout.removeViewAt(topLightsLayout.getChildCount() - 1);
        }

        //Add item until desired size
        while (finalBottomSize > bottomLightsLayout.getChildCount()) {
            View view = inflater.inflate(R.layout.lights_layout, null);
            ViewFlipper light = view.findViewById(R.id.light_view);
            light.setDisplayedChild(NORMAL_UNSELECTED);
            bottomLightsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f));
        }

        //Remove item until desired size
        while (finalBottomSize < bottomLightsLayout.getChildCount()) {
            bottomLightsLayout.removeViewAt(bottomLightsLayout.getChildCount() - 1);
        }
    }

    /**
     * Redraws the play or stop state: it starts the controls transition, picks the controls child,
     * swaps the button icon and, on stop, turns off the last lit light. The play button and
     * onResume call it.
     */
    private void onPlayPressed(boolean pressed) {
        //Turn controls on / off
        startControlsFlipperAnimation();
        //Turn pendulum on / off
        handlePendulum(pressed);
        if (!pressed) {
            playButton.setImageResource(R.mipmap.ic_play_arrow_white_24dp);
            handleLastLight();

        } else {
            playButton.setImageResource(R.mipmap.ic_pause_white_24dp);
        }
    }

    /**
     * Begins a transition on controlsFlipper that animates its next child change. Lollipop and
     * newer slide from the left, KitKat uses an AutoTransition, and older versions switch without
     * animation. Callers must call this before setDisplayedChild.
     */
    private void startControlsFlipperAnimation() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Transition transition;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                transition = new Slide(Gravity.LEFT);
            } else {
                transition = new AutoTransition();
            }

            TransitionManager.beginDelayedTransition(controlsFlipper, transition);

        }
    }


    /**
     * The controls are hidden only while playing with visualization on; every other case shows
     * them.
     */
    private void handlePendulum(boolean pressed) {
        if (pressed && visualizationFlipper.getDisplayedChild() == VISUALIZATION_ON) {
            controlsFlipper.setDisplayedChild(CONTROLS_OFF);
        } else {
            leftAnimate = false;
            controlsFlipper.setDisplayedChild(CONTROLS_ON);
        }
    }

    /**
     * Resets the last lit light to its unselected child and forgets it, so stopping does not leave
     * a light on.
     */
    private void handleLastLight() {
        if (lastLitLight != null) {
            if(lastLitLight == accentedLight) {
                lastLitLight.setDisplayedChild(ACCENT_UNSELECTED);
            } else {
                lastLitLight.setDisplayedChild(NORMAL_UNSELECTED);
            }
            lastLitLight = null;
        }
    }


    /**
     * Alternates the left and right swing on each beat, each lasting one beat at the picker's
     * tempo; clearAnimation stops the previous swing first.
     */
    private void nextPendulumAnimation() {
        pendulum.clearAnimation();
        if(leftAnimate) {
            pendulumAnimationLeft.setDuration(msFromBpm(bpmPicker.getValue()));
            pendulum.startAnimation(pendulumAnimationLeft);
        } else {
            pendulumAnimationRight.setDuration(msFromBpm(bpmPicker.getValue()));
            pendulum.startAnimation(pendulumAnimationRight);
        }
        leftAnimate = !leftAnimate;
    }

    /**
     * Milliseconds per beat, truncated: 120 bpm gives 60 / 120 * 1000 = 500, and 7 bpm gives 8571.
     */
    private int msFromBpm(int bpm) {
        return (int) (60./bpm * 1000);
    }

    /**
     * Lights the light for a zero-based beat index and turns off the one lit before; beat 10, for
     * example, maps to bottom child 2. Each row child is an inflated light layout whose first
     * child is the flipper. An index with no view leaves light null, so nothing is lit and
     * lastLitLight becomes null.
     */
    private void updateLights(int beat) {
        // Negative beats are ignored and leave the current light on.
        if (beat < 0)
            return;
        ViewGroup layout;
        ViewFlipper light = null;
        if (beat >= MAX_LIGHTS_ROW) {
            layout = (ViewGroup) bottomLightsLayout.getChildAt(beat - MAX_LIGHTS_ROW);
            if (layout != null) {
                light = (ViewFlipper) layout.getChildAt(0);
                light.setDisplayedChild(NORMAL_SELECTED);
            }
        } else {
            layout = (ViewGroup) topLightsLayout.getChildAt(beat);
            if (layout != null) {
                light = (ViewFlipper) layout.getChildAt(0);
                if(beat == 0) {
                    light.setDisplayedChild(ACCENT_SELECTED);
                } else {
                    light.setDisplayedChild(NORMAL_SELECTED);
                }
            }
        }

        // This runs after the new light is set, so when the new and previous lights are the same
        // view it is turned straight back off.
        if (lastLitLight != null) {
            //Turn off any active lights
            if(lastLitLight == accentedLight) {
                lastLitLight.setDisplayedChild(ACCENT_UNSELECTED);
            } else {
                lastLitLight.setDisplayedChild(NORMAL_UNSELECTED);
            }
        }
        lastLitLight = light;

        //Flash for a quick blink of selected
        if (beatsPicker.getValue() == 1 && light != null) { //Special case when only 1 beat
            light.setDisplayedChild(ACCENT_SELECTED);
            light.postDelayed(flashCallback, 100);
        }

    }


    //Method for initial values / restoring from instance
    private void readFromPrefs() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Tempo is stored as a float and truncated for the picker and seek bar; the defaults are
        // 60 bpm, 4 beats, 1 subdivision and visualization on.
        float bpm = sharedPreferences.getFloat("com.brilatra.PREFS_BPM", 60f);
        int beatsBar = sharedPreferences.getInt("com.brilatra.PREFS_BEATS_BAR", 4);
        int subdivisions = sharedPreferences.getInt("com.brilatra.PREFS_SUBDIVISIONS", 1);
        boolean visualization = sharedPreferences.getBoolean("com.brilatra.PREFS_VISUALIZATION", true);

        if(visualization) {
            visualizationFlipper.setDisplayedChild(VISUALIZATION_ON);
        } else {
            visualizationFlipper.setDisplayedChild(VISUALIZATION_OFF);
        }

        // Values set from code here post no commands, and createLights builds the rows directly
        // for the saved beat count.
        setBpmText(bpm);
        bpmPicker.setValue((int) bpm);
        bpmSeekBar.setProgress((int) bpm);
        beatsPicker.setValue(beatsBar);
        subdivisionPicker.setValue(subdivisions);

        createLights(beatsBar);
    }

    private void setBpmText(float bpm) {
        // The truncated tempo, a space and the unit label, so 60.0 gives 60 followed by bpmString.
        bpmText.setText(Integer.toString((int) bpm) + " " + bpmString);
        classicalText.setText(bpmClassical(bpm));
    }

    /**
     * Returns the first name whose exclusive upper bound is above bpm, so 60 gives Larghetto, 100
     * gives Andante and 200 gives Prestissimo.
     */
    private String bpmClassical(float bpm) {
        if (bpm < 20)
            return "Larghissimo";
        else if (bpm < 40)
            return "Grave";
        else if (bpm < 60)
            return "Lento/Largo";
        else if (bpm < 66)
            return "Larghetto";
        else if (bpm < 76)
            return "Adagio";
        else if (bpm < 108)
            return "Andante";
        else if (bpm < 120)
            return "Moderato";
        else if (bpm < 140)
            return "Allegro";
        else if (bpm < 168)
            return "Vivace";
        else if (bpm < 200)
            return "Presto";
        else return "Prestissimo";
    }

}
