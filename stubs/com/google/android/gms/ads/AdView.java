// Stand-in for the Google Mobile Ads SDK's AdView (an ad service that can't be had here): an empty view whose loads always fail with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        AdListener.failLater(() -> listener);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty, as are resume and destroy; in the SDK, pause stops ad refresh and destroy releases
     * the ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    // Nothing is ever shown, so the view takes no room.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
