/*
 * Reads and writes two settings in the default shared preferences: the chosen sound as an integer,
 * and whether extra sounds were bought.
 */
package com.brilatra.naturalmetronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UtilityMethods {

	public static int getSoundPref(Context context) {
		String defaultValue = context.getString(R.string.default_preference_sound);
		// The sound is stored as a string, so a non-numeric stored or default value makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("preferences_sound", defaultValue));
	}

	public static boolean hasPurchasedSounds(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("purchased_sounds", false);
	}

	public static void putPurchasedSounds(Context context, boolean hasPurchased) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = prefs.edit();

		prefEditor.putBoolean("purchased_sounds", hasPurchased);
		// apply updates the in-memory values at once and writes to disk in the background.
		prefEditor.apply();
	}
}
