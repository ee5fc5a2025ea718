package com.renlevia.android.picoplaca;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * Forwards results to an optional callback: onAdClosed() reports true, onAdFailedToLoad()
 * reports false. A null callback
 * is allowed and skipped.
 */
class DefaultAdListener extends AdListener {

    private final InterstitialAd interstitialAd;
    private final AdRequest adRequest;
    private final AdClosedCallback callback;

    DefaultAdListener(InterstitialAd interstitialAd, AdClosedCallback callback) {
        this.interstitialAd = interstitialAd;
        this.callback = callback;
        // Built once and reused on every onAdClosed() call, while onAdOpened() builds a new request each time.
        this.adRequest = new AdRequest.Builder().build();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Log.d("DefaultAdListener", "onAdClosed");
        // This runs before the callback, so the callback sees interstitialAd after loadAd has been
        // given the request.
        interstitialAd.loadAd(adRequest);
        if (callback != null) callback.onResult(true);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        Log.d("DefaultAdListener", "onAdFailedToLoad: " + error.getMessage());
        if (callback != null) callback.onResult(false);
    }

    @Override
    public void onAdLoaded() {
        Log.d("DefaultAdListener", "onAdLoaded");
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        Log.d("DefaultAdListener", "onAdOpened");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public interface AdClosedCallback {
        void onResult(boolean isAdClosed);
    }
}
