package com.brilatra.naturalmetronome;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Settings screen. The sound list shows the selected entry as its summary and opens a purchase
 * dialog until sounds are bought.
 */
public class SettingsFragment extends PreferenceFragment {

    private BillingProcessor bp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        // Must follow addPreferencesFromResource, because findPreference needs the inflated
        // hierarchy.
        handlePurchased();

        bindPreferenceSummaryToValue(findPreference("preferences_sound"));

    }

    private void handlePurchased() {
        boolean purchased = UtilityMethods.hasPurchasedSounds(getActivity());
        final ListPreference sound = (ListPreference) findPreference("preferences_sound");

        if(!purchased) {
            sound.setIcon(R.drawable.ic_monetization_on_white_24dp);
            // A ListPreference shows its dialog before this listener runs, so the listener
            // dismisses it before showing the purchase dialog.
            sound.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //Dismiss dialog
                    sound.getDialog().dismiss();
                    //Show pop ups allowing user to make purchases
                    SoundsDialogFragment sf = new SoundsDialogFragment();
                    sf.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(),
                            "SoundsFrag");
                    return true;
                }
            });
        }
    }

    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * A field initializer, so it is already set when onCreate calls bindPreferenceSummaryToValue.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // An unmatched value, such as the "" default for an unset key, gives -1 and a null
                // summary.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be stored.
            return true;
        }
    };
}
