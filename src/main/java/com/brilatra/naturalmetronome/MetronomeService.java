package com.brilatra.naturalmetronome;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays the clicks and posts a BeatEvent on each beat, driven by the CommandEvents that
 * MetronomeFragment posts. While the screen is away it can run in the foreground with the
 * notification of NotificationHelper, whose Stop action ends it.
 */
public class MetronomeService extends Service {

    private static final int NOTIFICATION_ID = 1;

    /**
     * Accent and normal click of each sound set, indexed by the value of the sound preference.
     */
    private static final int[][] SOUNDS = {
            {R.raw.click_accent, R.raw.click_normal},
            {R.raw.wood_accent, R.raw.wood_normal},
            {R.raw.beep_accent, R.raw.beep_normal}
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SoundPool soundPool;
    private int soundSet = -1;
    private int accentSound;
    private int normalSound;

    private float bpm;
    private int beatsPerBar;
    private int subdivisions;

    private boolean playing;
    /**
     * The current beat and its next subdivision. tick() moves to the next beat once the
     * subdivisions of this one are played.
     */
    private int beat;
    private int subdivision;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, (long) (60000 / (bpm * subdivisions)));
        }
    };

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopPlaying();
            SharedState.playing = false;
            stopForeground(true);
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Same keys and defaults as MetronomeFragment.readFromPrefs.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bpm = prefs.getFloat("com.brilatra.PREFS_BPM", 60f);
        beatsPerBar = prefs.getInt("com.brilatra.PREFS_BEATS_BAR", 4);
        subdivisions = prefs.getInt("com.brilatra.PREFS_SUBDIVISIONS", 1);

        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        loadSounds();

        registerReceiver(stopReceiver, new IntentFilter(NotificationHelper.ACTION_STOP));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        stopPlaying();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(stopReceiver);
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommandEvent(CommandEvent event) {
        switch (event.command) {
            case 0:
                if (playing) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
                break;
            case 1:
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putFloat("com.brilatra.PREFS_BPM", bpm)
                        .putInt("com.brilatra.PREFS_BEATS_BAR", beatsPerBar)
                        .putInt("com.brilatra.PREFS_SUBDIVISIONS", subdivisions)
                        .apply();
                break;
            case 4:
                bpm = event.value;
                break;
            case 5:
                beatsPerBar = (int) event.value;
                break;
            case 6:
                subdivisions = (int) event.value;
                break;
            case 7:
                startForeground(NOTIFICATION_ID, NotificationHelper.generateNotification(this));
                break;
            case 8:
                stopForeground(true);
                break;
        }
    }

    private void startPlaying() {
        loadSounds();
        playing = true;
        beat = 0;
        subdivision = 0;
        // Posted rather than run here: the fragment sets SharedState.playing only after this
        // command returns, and it ignores beats that come before.
        handler.post(tickRunnable);
    }

    private void stopPlaying() {
        playing = false;
        handler.removeCallbacks(tickRunnable);
    }

    private void tick() {
        // Values changed since the last tick apply here.
        if (subdivision >= subdivisions) {
            subdivision = 0;
            beat++;
        }
        if (beat >= beatsPerBar) {
            beat = 0;
        }
        if (subdivision == 0) {
            EventBus.getDefault().post(new BeatEvent(beat));
        }
        int sound = beat == 0 && subdivision == 0 ? accentSound : normalSound;
        soundPool.play(sound, 1f, 1f, 1, 0, 1f);
        subdivision++;
    }

    /**
     * Loads the clicks of the chosen sound set, unless they are loaded already.
     */
    private void loadSounds() {
        int set = UtilityMethods.getSoundPref(this);
        if (set != soundSet) {
            soundPool.unload(accentSound);
            soundPool.unload(normalSound);
            accentSound = soundPool.load(this, SOUNDS[set][0], 1);
            normalSound = soundPool.load(this, SOUNDS[set][1], 1);
            soundSet = set;
        }
    }
}
