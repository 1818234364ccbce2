package com.brilatra.naturalmetronome;

/**
 * A command from MetronomeFragment to MetronomeService: 0 play/pause, 1 save state, 4 bpm,
 * 5 beats per bar, 6 subdivisions per beat, 7 go to the foreground, 8 leave the foreground.
 */
public class CommandEvent {

    public final int command;
    public final float value;

    public CommandEvent(int command) {
        this(command, 0f);
    }

    public CommandEvent(int command, float value) {
        this.command = command;
        this.value = value;
    }
}
