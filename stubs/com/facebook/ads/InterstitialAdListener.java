/*
 * Stand-in for the Facebook Audience Network interstitial ad's listener (an ad service).
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(InterstitialAd ad);

    void onInterstitialDisplayed(InterstitialAd ad);
}
