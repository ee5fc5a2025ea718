/*
 * Shows a splash screen with the app version while an interstitial ad loads, then opens
 * MainActivity. A 3-second timeout, a load failure and an ad dismissal all lead to closeSplash,
 * and the closed flag makes only the first one open MainActivity. adShown stops the timeout from
 * closing the splash while an ad is on screen. Below API 26 the older InterstitialAd with an
 * AdListener is used, and otherwise the static load with callbacks.
 */
package com.renlevia.android.picoplaca;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlevia.android.picoplaca.util.AnalyticsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashActivity extends AppCompatActivity {

    /**
     * Carries only the timeout task. Both onPause and closeSplash clear it.
     */
    private final Handler handler = new Handler();
    /**
     * Set when an ad is shown, and cleared again in onRestart.
     */
    private boolean adShown = false;
    /**
     * Set once closeSplash has opened MainActivity, so an ad that answers later neither shows nor
     * opens it again.
     */
    private boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        versionTextView.setText(getVersionName());
        initAds();
        startTimeout();
    }

    private void closeSplash(){
        Log.i("Splash","closeSplashActivity");
        // A load failure that comes after the timeout must not open MainActivity again.
        if (closed) {
            return;
        }
        closed = true;
        try{
            // Cancels a pending timeout so it cannot call closeSplash again.
            handler.removeCallbacksAndMessages(null);
            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // The finish is posted on a separate Handler, so clearing the timeout handler in
            // onPause does not cancel it.
            new Handler().postDelayed(this::finish, 1000);
        }
    }


    private String getVersionName(){
        // Stays empty when the package lookup fails, so the version label is blank.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    private void initAds(){
        Log.i("Splash", "initAds");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_interstitial_splash));
            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
            // This path has no failure handler, so if no ad is shown the timeout is what closes
            // the splash.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.i("Splash", "onAdLoaded < API26");
                    // If the timeout already opened MainActivity, the late ad is dropped and not
                    // shown.
                    if (closed) {
                        return;
                    }
                    adShown = true;
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("Splash", "onAdClosed  < API26");
                    closeSplash();
                }
            });
        }
        else{
            AdRequest request = new AdRequest.Builder().build();
            // Fully qualified because the imported InterstitialAd is the older class with the same
            // name.
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this,getString(R.string.ad_interstitial_splash), request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Log.e("Splash", "onAdFailedToLoad");
                    AnalyticsHelper.logAdEvent(SplashActivity.this,"Failed To Load","Splash interstitial: "+ adError.getMessage());
                    // A failed load closes the splash at once instead of waiting for the timeout.
                    closeSplash();
                }

                @Override
                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    Log.i("Splash", "onAdLoaded");
                    if (closed) {
                        return;
                    }
                    // The callback is attached before show so that the dismissal is caught.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            Log.e("Splash", "Dismiss");
                            closeSplash();
                        }
                    });
                    adShown = true;
                    interstitialAd.show(SplashActivity.this);
                }
            });
        }
    }

    private void closeIfNotShown(){
        if(!adShown){
            closeSplash();
        }
    }

    private void startTimeout(){
        handler.removeCallbacksAndMessages(null);
        // Worked example: an ad loading at 1 s sets adShown, so the check at 3 s does nothing and
        // closing the ad calls closeSplash. An ad loading at 4 s finds closed already set and is
        // not shown.
        handler.postDelayed(() -> closeIfNotShown(), 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timeout while the activity is paused, for example when the interstitial covers
        // it.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After the user comes back to a stopped splash, a fresh 3-second timeout is started so
        // the screen still closes.
        adShown = false;
        startTimeout();
    }
}
