// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (an ad service that can't be had here): full-screen ad events, ignored by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
