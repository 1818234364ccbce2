package com.brilatra.naturalmetronome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MetronomeActivityTest {

    private ActivityController<MetronomeActivity> controller;

    private MetronomeFragment open() {
        controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        return (MetronomeFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void opensWithStoredValues() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("com.brilatra.PREFS_BPM", 72f)
                .putInt("com.brilatra.PREFS_BEATS_BAR", 12)
                .commit();
        MetronomeFragment fragment = open();

        assertEquals("72 BPM", fragment.bpmText.getText().toString());
        assertEquals("Adagio", fragment.classicalText.getText().toString());
        assertEquals(72, fragment.bpmSeekBar.getProgress());
        assertEquals(8, fragment.topLightsLayout.getChildCount());
        assertEquals(4, fragment.bottomLightsLayout.getChildCount());
    }

    @Test
    public void turningBeatsPickerRebuildsLights() {
        MetronomeFragment fragment = open();
        assertEquals(4, fragment.topLightsLayout.getChildCount());

        shadowOf(fragment.beatsPicker).getOnValueChangeListener()
                .onValueChange(fragment.beatsPicker, 4, 10);
        assertEquals(8, fragment.topLightsLayout.getChildCount());
        assertEquals(2, fragment.bottomLightsLayout.getChildCount());

        shadowOf(fragment.beatsPicker).getOnValueChangeListener()
                .onValueChange(fragment.beatsPicker, 10, 3);
        assertEquals(3, fragment.topLightsLayout.getChildCount());
        assertEquals(0, fragment.bottomLightsLayout.getChildCount());
    }

    @Test
    public void visualizationChoiceSurvivesReopening() {
        MetronomeFragment fragment = open();
        assertEquals(0, fragment.visualizationFlipper.getDisplayedChild());
        fragment.visibilityOnButton.performClick();
        assertEquals(1, fragment.visualizationFlipper.getDisplayedChild());
        controller.pause().stop().destroy();

        fragment = open();
        assertEquals(1, fragment.visualizationFlipper.getDisplayedChild());
        fragment.visibilityOffButton.performClick();
        assertEquals(0, fragment.visualizationFlipper.getDisplayedChild());
    }
}
