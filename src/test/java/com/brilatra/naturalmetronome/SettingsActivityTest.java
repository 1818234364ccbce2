package com.brilatra.naturalmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ActivityController<SettingsActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private PreferenceFragment settings() {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private ListPreference soundList() {
        return (ListPreference) settings().findPreference("preferences_sound");
    }

    /**
     * Taps the list as the settings screen does.
     */
    private void tapSoundList() {
        soundList().performClick(settings().getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuOpensSettingsWithChosenSound() {
        ActivityController<MetronomeActivity> main = Robolectric.buildActivity(MetronomeActivity.class).setup();
        RoboMenu menu = new RoboMenu(main.get());
        main.get().onCreateOptionsMenu(menu);
        main.get().onOptionsItemSelected(menu.findItem(R.id.action_settings));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        assertEquals("Click", soundList().getSummary().toString());
        assertNotNull(soundList().getIcon());
    }

    @Test
    public void soundsAreBoughtOnlyWhenBillingSaysSo() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        final SettingsActivity activity = controller.get();
        final List<String> requests = new ArrayList<>();
        activity.bp.release();
        activity.bp = new BillingProcessor(activity, null, activity) {
            @Override
            public boolean purchase(Activity a, String productId) {
                requests.add(productId);
                return super.purchase(a, productId);
            }
        };

        ListPreference sound = soundList();
        tapSoundList();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SoundsFrag");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.PRODUCT_SOUNDS, requests.get(0));
        assertFalse(UtilityMethods.hasPurchasedSounds(activity));

        // Google Play's answer, which only a test can give here.
        activity.onProductPurchased(SettingsActivity.PRODUCT_SOUNDS, null);
        assertTrue(UtilityMethods.hasPurchasedSounds(activity));
        ListPreference reloaded = soundList();
        assertNotSame(sound, reloaded);
        assertNull(reloaded.getIcon());

        tapSoundList();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        list.clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beep", reloaded.getSummary().toString());

        ServiceController<MetronomeService> service = Robolectric.buildService(MetronomeService.class).create();
        EventBus.getDefault().post(new CommandEvent(0));
        shadowOf(Looper.getMainLooper()).idle();
        SoundPool soundPool = ReflectionHelpers.getField(service.get(), "soundPool");
        service.destroy();
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.beep_accent));
    }
}
