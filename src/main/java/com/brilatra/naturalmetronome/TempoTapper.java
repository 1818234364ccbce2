/*
 * Turns the gap between two taps into beats per minute, drops tempos below the minimum and caps
 * tempos above the maximum.
 */
package com.brilatra.naturalmetronome;

public class TempoTapper {

	static final int TEMPO_NOT_SET = -1;

	private final int maxTempo;
	private final int minTempo;

	private long lastTime;
	private int currentBpm;

	TempoTapper(int minTempo, int maxTempo) {
		this.maxTempo = maxTempo;
		this.minTempo = minTempo;

		this.lastTime = -1;
		this.currentBpm = TEMPO_NOT_SET;
	}

	void onTap() {
		long time = System.nanoTime();
		currentBpm = nanoTimeToBpm(time - lastTime);

		// A too-slow gap leaves the tempo unset instead of clamping it up to the minimum.
		if (currentBpm < minTempo) {
			currentBpm = TEMPO_NOT_SET;
        }

		if (currentBpm > maxTempo) {
			currentBpm = maxTempo;
        }

		lastTime = time;
	}

	int getCurrentBpm() {
		return currentBpm;
	}

	private int nanoTimeToBpm(long deltaTime) {
		// Converts nanoseconds to milliseconds, then to bpm: a 500,000,000 ns gap is 500 ms, and
		// 60 / 500 * 1000 = 120.
		return (int) ((60 / (deltaTime/1000000.0)) * 1000);
	}
}
