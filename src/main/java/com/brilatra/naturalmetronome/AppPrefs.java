/*
 * Keeps the metronome's five settings in one preferences file, through a single instance: a
 * purchase flag, tempo, beats per bar, subdivisions per beat and a visualization switch. The
 * static block creates that instance, binds one delegate per setting to its stored key, and wraps
 * each setting's getter in a LiveData so observers can follow it. Every getter and setter hands
 * its delegate the matching entry of the properties array, so each index and its setting must stay
 * in step.
 */
package com.brilatra.naturalmetronome;

import F1.l_2;
import F1.n_2;
import F1.u_2;

import G1.a_2;

import K1.i_2;

import V.d_2;

import androidx.lifecycle.LiveData;

public final class AppPrefs extends d_2 {

	/**
	 * Index order is 0 purchasedSounds, 1 bpm, 2 beatsPerBar, 3 subdivisionsPerBeat, 4
	 * visualizationOn. The accessors below and the static block refer to these indexes by number,
	 * so inserting or reordering an entry shifts every later one.
	 */
	static final i_2[] properties = {
		u_2.e(new n_2(AppPrefs.class, "purchasedSounds", "getPurchasedSounds()Z", 0)),
		u_2.e(new n_2(AppPrefs.class, "bpm", "getBpm()F", 0)),
		u_2.e(new n_2(AppPrefs.class, "beatsPerBar", "getBeatsPerBar()I", 0)),
		u_2.e(new n_2(AppPrefs.class, "subdivisionsPerBeat", "getSubdivisionsPerBeat()I", 0)),
		u_2.e(new n_2(AppPrefs.class, "visualizationOn", "getVisualizationOn()Z", 0))
	};
	/**
	 * Set once in the static block. The constructor is private, so this is the only instance.
	 */
	public static final AppPrefs INSTANCE;
	private static final a_2 beatsPerBarPref;
	private static final LiveData beatsPerBarLiveData;
	private static final a_2 bpmPref;
	private static final LiveData bpmLiveData;
	private static final a_2 purchasedSoundsPref;
	private static final LiveData purchasedSoundsLiveData;
	private static final a_2 subdivisionsPerBeatPref;
	private static final LiveData subdivisionsPerBeatLiveData;
	private static final a_2 visualizationOnPref;
	private static final LiveData visualizationOnLiveData;

	public final int getBeatsPerBar() {
		// The delegate returns an Object, so the value goes through Number before intValue.
		return ((Number)beatsPerBarPref.c(this, properties[2])).intValue();
	}

	public final LiveData getBeatsPerBarLiveData() {
		return beatsPerBarLiveData;
	}

	public final float getBpm() {
		// bpm is kept as a float, so a tempo such as 60.5 survives a read.
		return ((Number)bpmPref.c(this, properties[1])).floatValue();
	}

	public final LiveData getBpmLiveData() {
		return bpmLiveData;
	}

	public final boolean getPurchasedSounds() {
		// Unboxing the returned Boolean throws NullPointerException if the delegate ever yields
		// null.
		return (Boolean)purchasedSoundsPref.c(this, properties[0]);
	}

	public final LiveData getPurchasedSoundsLiveData() {
		return purchasedSoundsLiveData;
	}

	public final int getSubdivisionsPerBeat() {
		return ((Number)subdivisionsPerBeatPref.c(this, properties[3])).intValue();
	}

	public final LiveData getSubdivisionsPerBeatLiveData() {
		return subdivisionsPerBeatLiveData;
	}

	public final boolean getVisualizationOn() {
		return (Boolean)visualizationOnPref.c(this, properties[4]);
	}

	public final LiveData getVisualizationOnLiveData() {
		return visualizationOnLiveData;
	}

	public final void setBeatsPerBar(int beatsPerBar) {
		// The int is boxed before it reaches the delegate, and the delegate receives property
		// index 2, the same one the getter reads.
		beatsPerBarPref.a(this, properties[2], beatsPerBar);
	}

	public final void setBpm(float bpm) {
		bpmPref.a(this, properties[1], bpm);
	}

	public final void setPurchasedSounds(boolean purchasedSounds) {
		purchasedSoundsPref.a(this, properties[0], purchasedSounds);
	}

	public final void setSubdivisionsPerBeat(int subdivisionsPerBeat) {
		subdivisionsPerBeatPref.a(this, properties[3], subdivisionsPerBeat);
	}

	public final void setVisualizationOn(boolean visualizationOn) {
		visualizationOnPref.a(this, properties[4], visualizationOn);
	}

	// Stores the values in the app's default shared preferences file
	@Override
	public String k() {
		// With this package name the file is "com.brilatra.naturalmetronome_preferences".
		return this.g().getPackageName() + "_preferences";
	}

	static {
		// The properties array is a static field declared earlier in the class, so it is already
		// filled when this block passes its entries to the delegates.
		AppPrefs prefs = new AppPrefs();
		INSTANCE = prefs;
		// Key strings identify values already saved on devices, so renaming one leaves the old
		// value unread and the default returns. This key does not follow the "com.brilatra.PREFS_"
		// style of the others. Keep it exactly as stored.
		purchasedSoundsPref = d_2.c(prefs, false, "purchased_sounds", false, 4, null).g(prefs, properties[0]);
		// The getter reads purchasedSoundsPref, which is assigned on the line above. Keep each
		// LiveData after its delegate so it never sees a null field.
		purchasedSoundsLiveData = W.a_2.a(prefs, new l_2(prefs, AppPrefs.class, "purchasedSounds", "getPurchasedSounds()Z", 0) {
			@Override
			public Object get() {
				return ((AppPrefs)this.e).getPurchasedSounds();
			}
		});
		// The tempo uses a float delegate, while the two counts that follow use an int one.
		bpmPref = d_2.e(prefs, 60.0F, "com.brilatra.PREFS_BPM", false, 4, null).g(prefs, properties[1]);
		beatsPerBarPref = d_2.r(prefs, 4, "com.brilatra.PREFS_BEATS_BAR", false, 4, null).g(prefs, properties[2]);
		subdivisionsPerBeatPref = d_2.r(prefs, 4, "com.brilatra.PREFS_SUBDIVISIONS", false, 4, null).g(prefs, properties[3]);
		visualizationOnPref = d_2.c(prefs, true, "com.brilatra.PREFS_VISUALIZATION", false, 4, null).g(prefs, properties[4]);
		visualizationOnLiveData = W.a_2.a(prefs, new l_2(prefs, AppPrefs.class, "visualizationOn", "getVisualizationOn()Z", 0) {
			@Override
			public Object get() {
				return ((AppPrefs)this.e).getVisualizationOn();
			}
		});
		// All five delegates are assigned by this point, so the remaining LiveData wrappers can be
		// created in any order.
		bpmLiveData = W.a_2.a(prefs, new l_2(prefs, AppPrefs.class, "bpm", "getBpm()F", 0) {
			@Override
			public Object get() {
				return ((AppPrefs)this.e).getBpm();
			}
		});
		beatsPerBarLiveData = W.a_2.a(prefs, new l_2(prefs, AppPrefs.class, "beatsPerBar", "getBeatsPerBar()I", 0) {
			@Override
			public Object get() {
				return ((AppPrefs)this.e).getBeatsPerBar();
			}
		});
		subdivisionsPerBeatLiveData = W.a_2.a(prefs, new l_2(prefs, AppPrefs.class, "subdivisionsPerBeat", "getSubdivisionsPerBeat()I", 0) {
			@Override
			public Object get() {
				return ((AppPrefs)this.e).getSubdivisionsPerBeat();
			}
		});
	}

	private AppPrefs() {
		// The three trailing arguments match the form of the d_2 factory calls in the static
		// block.
		super(null, null, 3, null);
	}
}
