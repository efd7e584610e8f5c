package com.velbelix.telescope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives NVApplication.showAdAction and shows an interstitial ad when one may show.
 */
class ShowAdReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ShowAdReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.maybeShowInterstitialAd();
    }
}
