package com.brilatra.naturalmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetronomeServiceTest {

    private ActivityController<MetronomeActivity> activity;
    private ServiceController<MetronomeService> service;
    private final List<Integer> beats = new ArrayList<>();

    @Subscribe
    public void onBeatEvent(BeatEvent event) {
        beats.add(event.beat);
    }

    @Before
    public void setUp() {
        // Frames of the pendulum animation would otherwise move the clock on, tick after tick.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (!activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        service = null;
        }
        SharedState.playing = false;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Opens the screen at the given tempo and creates the service that it asks Android to start.
     */
    private MetronomeFragment open(float bpm, int beatsPerBar) {
        prefs().edit().putFloat("com.brilatra.PREFS_BPM", bpm)
                .putInt("com.brilatra.PREFS_BEATS_BAR", beatsPerBar).commit();
        return open();
    }

    private MetronomeFragment open() {
        activity = Robolectric.buildActivity(MetronomeActivity.class).setup();
        idle(350);
        Intent intent = shadowOf(activity.get()).getNextStartedService();
        assertEquals(MetronomeService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(MetronomeService.class, intent).create().startCommand(0, 1);
        return (MetronomeFragment) activity.get().getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Presses play. The first tick runs after the frame that the button's change asks for.
     */
    private static void play(MetronomeFragment fragment) {
        fragment.playButton.performClick();
        idle(1);
    }

    private int clicks(int sound) {
        SoundPool soundPool = ReflectionHelpers.getField(service.get(), "soundPool");
        return shadowOf(soundPool).getResourcePlaybacks(sound).size();
    }

    private static int light(MetronomeFragment fragment, int beat) {
        ViewGroup wrapper = (ViewGroup) fragment.topLightsLayout.getChildAt(beat);
        return ((ViewFlipper) wrapper.getChildAt(0)).getDisplayedChild();
    }

    @Test
    public void playLightsEachBeatAndClicks() {
        MetronomeFragment fragment = open(120, 3);
        play(fragment);
        assertEquals(0, light(fragment, 0)); // ACCENT_SELECTED
        assertNotNull(fragment.pendulum.getAnimation());
        assertEquals(1, clicks(R.raw.click_accent));

        idle(500);
        assertEquals(1, light(fragment, 0)); // ACCENT_UNSELECTED
        assertEquals(2, light(fragment, 1)); // NORMAL_SELECTED
        idle(500);
        assertEquals(3, light(fragment, 1)); // NORMAL_UNSELECTED
        assertEquals(2, light(fragment, 2));
        idle(500);
        assertEquals(0, light(fragment, 0));
        assertEquals(3, light(fragment, 2));
        assertEquals(2, clicks(R.raw.click_accent));
        assertEquals(2, clicks(R.raw.click_normal));

        fragment.playButton.performClick();
        idle(2000);
        assertEquals(1, light(fragment, 0));
        assertEquals(4, beats.size());
    }

    @Test
    public void subdivisionsAddClicksAndBeatsWrap() {
        MetronomeFragment fragment = open(60, 2);
        shadowOf(fragment.subdivisionPicker).getOnValueChangeListener()
                .onValueChange(fragment.subdivisionPicker, 1, 2);
        play(fragment);
        idle(500);
        assertEquals(1, clicks(R.raw.click_accent));
        assertEquals(1, clicks(R.raw.click_normal));
        idle(1500);
        assertEquals(3, clicks(R.raw.click_normal));
        assertEquals(2, clicks(R.raw.click_accent));
        assertEquals("[0, 1, 0]", beats.toString());
    }

    @Test
    public void tempoChangesApplyFromTheNextTick() throws InterruptedException {
        MetronomeFragment fragment = open(60, 4);
        play(fragment);
        shadowOf(fragment.bpmSeekBar).getOnSeekBarChangeListener()
                .onProgressChanged(fragment.bpmSeekBar, 120, true);
        idle(999);
        assertEquals(1, beats.size());
        idle(1);
        idle(500);
        assertEquals(3, beats.size());

        shadowOf(fragment.bpmPicker).getOnValueChangeListener()
                .onValueChange(fragment.bpmPicker, 120, 240);
        idle(500);
        idle(250);
        assertEquals(5, beats.size());

        // TempoTapper reads the real clock.
        fragment.tapButton.performClick();
        Thread.sleep(400);
        fragment.tapButton.performClick();
        int interval = 60000 / fragment.bpmPicker.getValue();
        assertTrue(interval >= 400);
        idle(250);
        idle(interval - 1);
        assertEquals(6, beats.size());
        idle(1);
        assertEquals(7, beats.size());
    }

    @Test
    public void pausingSavesSettingsAndStopsIdleService() {
        MetronomeFragment fragment = open(60, 4);
        shadowOf(fragment.bpmPicker).getOnValueChangeListener().onValueChange(fragment.bpmPicker, 60, 90);
        shadowOf(fragment.beatsPicker).getOnValueChangeListener().onValueChange(fragment.beatsPicker, 4, 7);
        shadowOf(fragment.subdivisionPicker).getOnValueChangeListener()
                .onValueChange(fragment.subdivisionPicker, 1, 3);
        activity.pause().stop().destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MetronomeService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        service = null;

        fragment = open();
        assertEquals("90 BPM", fragment.bpmText.getText().toString());
        assertEquals(7, fragment.topLightsLayout.getChildCount());
        assertEquals(3, fragment.subdivisionPicker.getValue());
    }

    @Test
    public void playingInBackgroundShowsStopNotification() {
        play(open(120, 4));
        activity.pause();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Metronome", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(service.get().getString(R.string.notification_content),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stop", notification.actions[0].title.toString());
        assertEquals(MetronomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        activity.resume();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void stopActionEndsPlaybackInBackground() throws Exception {
        MetronomeFragment fragment = open(120, 4);
        play(fragment);
        activity.pause();
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        idle(2000);
        assertEquals(1, beats.size());
        assertEquals(1, clicks(R.raw.click_accent) + clicks(R.raw.click_normal));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(SharedState.playing);

        activity.resume();
        assertEquals(R.mipmap.ic_play_arrow_white_24dp,
                shadowOf(fragment.playButton.getDrawable()).getCreatedFromResId());
        assertEquals(0, fragment.controlsFlipper.getDisplayedChild()); // CONTROLS_ON
    }
}
