package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads AdListener (not rebuilt): the app overrides what it needs.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
