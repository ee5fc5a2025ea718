// Stand-in for the Google Mobile Ads SDK's AdListener (an ad service that can't be had here): ad events, all ignored by default.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    // Every load here fails with "no fill", told later on the main thread as the SDK answers. The
    // listener is read then, so one set after loadAd still hears it; a null one is skipped.
    static void failLater(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }
}
