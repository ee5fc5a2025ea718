package com.renlevia.android.picoplaca;

import android.util.Log;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.m;
import com.google.android.gms.ads.n;

/**
 * Forwards results to an optional callback: f() reports true, h() reports false. A null callback
 * is allowed and skipped.
 */
class DefaultAdListener extends c_2 {

    private final m interstitialAd;
    private final f_2 adRequest;
    private final AdClosedCallback callback;

    DefaultAdListener(m interstitialAd, AdClosedCallback callback) {
        this.interstitialAd = interstitialAd;
        this.callback = callback;
        // Built once and reused on every f() call, while m() builds a new request each time.
        this.adRequest = new f_2.a().d();
    }

    @Override
    public void f() {
        super.f();
        Log.d("DefaultAdListener", "onAdClosed");
        // This runs before the callback, so the callback sees interstitialAd after c has been
        // given the request.
        interstitialAd.c(adRequest);
        if (callback != null) callback.onResult(true);
    }

    @Override
    public void h(n error) {
        super.h(error);
        Log.d("DefaultAdListener", "onAdFailedToLoad: " + error.f());
        if (callback != null) callback.onResult(false);
    }

    @Override
    public void l() {
        Log.d("DefaultAdListener", "onAdLoaded");
        super.l();
    }

    @Override
    public void m() {
        super.m();
        Log.d("DefaultAdListener", "onAdOpened");
        interstitialAd.c(new f_2.a().d());
    }

    public interface AdClosedCallback {
        void onResult(boolean isAdClosed);
    }
}
