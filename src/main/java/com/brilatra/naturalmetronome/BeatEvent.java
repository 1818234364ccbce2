package com.brilatra.naturalmetronome;

/**
 * Posted by MetronomeService on the first tick of each beat.
 */
public class BeatEvent {

    /**
     * Zero-based beat in the bar.
     */
    public final int beat;

    public BeatEvent(int beat) {
        this.beat = beat;
    }
}
