// Stand-in for the Google ad service: a full-screen ad. An ad "loads" at once when requested (a
// listener already set hears onAdLoaded), and showing it shows nothing but a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing. The ad is used up, as a shown ad would be. */
    public void show() {
        Log.i(TAG, "Ad stand-in: interstitial " + adUnitId + " shown (nothing displayed)");
        loaded = false;
    }
}
