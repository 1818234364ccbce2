/*
 * Holds the process-wide playing flag that MetronomeFragment toggles and reads.
 */
package com.brilatra.naturalmetronome;

public class SharedState {

    public static boolean playing = false;

    public SharedState() {
    }
}
