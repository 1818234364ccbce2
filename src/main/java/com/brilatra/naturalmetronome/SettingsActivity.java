package com.brilatra.naturalmetronome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts SettingsFragment and buys the extra sounds through Google Play's billing service.
 */
public class SettingsActivity extends AppCompatActivity
        implements SoundsDialogFragment.SoundsPurchaseListener, BillingProcessor.IBillingHandler {

    static final String PRODUCT_SOUNDS = "extra_sounds";

    /**
     * The publisher's Google Play licence key is not in this repository.
     */
    private static final String LICENSE_KEY = null;

    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bp = new BillingProcessor(this, LICENSE_KEY, this);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            showSettings();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        bp.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showSettings() {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchasedSoundsEvent(PurchasedSoundsEvent event) {
        // Reloads the list, which no longer opens the purchase dialog.
        showSettings();
    }

    @Override
    public void onSoundsPurchaseRequest() {
        bp.purchase(this, PRODUCT_SOUNDS);
    }

    private void onSoundsPurchased() {
        UtilityMethods.putPurchasedSounds(this, true);
        EventBus.getDefault().post(new PurchasedSoundsEvent());
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (PRODUCT_SOUNDS.equals(productId)) {
            onSoundsPurchased();
        }
    }

    @Override
    public void onBillingInitialized() {
        if (bp.isPurchased(PRODUCT_SOUNDS)) {
            onSoundsPurchased();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }
}
