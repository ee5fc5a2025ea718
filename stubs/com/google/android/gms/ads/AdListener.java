// Stand-in for the Google Mobile Ads SDK's AdListener (an ad service that can't be had here): ad events, all ignored by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
