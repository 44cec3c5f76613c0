package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial, which is not rebuilt here. There is no ad service,
 * so no ad is ever loaded; show() only tells the listener that the ad closed.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
