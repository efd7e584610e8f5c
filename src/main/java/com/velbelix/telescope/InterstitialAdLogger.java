/*
 * Writes the interstitial ad's load and display events to the debug log under the InterstitialAd
 * tag, one line for each event.
 */
package com.velbelix.telescope;

import android.util.Log;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Logs what the interstitial ad reports.
 */
class InterstitialAdLogger implements InterstitialAdListener {
    final MainActivity activity;

    InterstitialAdLogger(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        Log.d("InterstitialAd", "ad loaded");
    }

    @Override
    public void onInterstitialDisplayed(InterstitialAd ad) {
        Log.d("InterstitialAd", "ad displayed");
    }
}
