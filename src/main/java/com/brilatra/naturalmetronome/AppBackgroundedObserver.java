/*
 * Tracks whether the app is in the background and passes those transitions to the
 * PlaybackController instance it gets once from the constructor's context. The f and g callbacks
 * flip the flag and notify the controller, while a, b, c and e only delegate to b_2.
 */
package com.brilatra.naturalmetronome;

import android.content.Context;

import androidx.lifecycle.b_2;
import androidx.lifecycle.c_2;
import androidx.lifecycle.m_2;

public final class AppBackgroundedObserver implements c_2 {
    private final Context appContext;
    private final PlaybackController playbackController;
    /**
     * False until g first runs, so a new observer reports the foreground.
     */
    private boolean backgrounded;

    public final boolean isBackgrounded() {
        return this.backgrounded;
    }

    public AppBackgroundedObserver(Context context) {
        super();
        this.appContext = context;
        // Resolved once here, and every callback uses this same controller.
        this.playbackController = PlaybackController.Companion.getInstance(this.appContext);
    }

    @Override
    public void a(m_2 owner) {
        b_2.d(this, owner);
    }

    @Override
    public void b(m_2 owner) {
        b_2.b(this, owner);
    }

    @Override
    public void c(m_2 owner) {
        b_2.a(this, owner);
    }

    @Override
    public void e(m_2 owner) {
        b_2.c(this, owner);
    }

    // App moved to the foreground.
    @Override
    public void f(m_2 owner) {
        b_2.f(this, owner);
        this.backgrounded = false;
        // An idle controller is told about foregrounding, but a running one is left alone.
        if (!this.playbackController.isRunning()) this.playbackController.onAppForegrounded();
    }

    // App moved to the background.
    @Override
    public void g(m_2 owner) {
        b_2.e(this, owner);
        // Set before the controller call, so the flag is already true while onAppBackgrounded
        // runs.
        this.backgrounded = true;
        this.playbackController.onAppBackgrounded();
    }
}
