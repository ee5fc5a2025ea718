// Stand-in for the Google Mobile Ads SDK's LoadAdError (an ad service that can't be had here): the reason a load failed.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    // The code is not kept: no caller reads it.
    public LoadAdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
