package com.renlevia.android.picoplaca;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.c_2;

import com.renlevia.android.picoplaca.util.AnalyticsHelper;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;
import com.google.android.gms.ads.n;

/**
 * Shows the version and a splash ad, then opens MainActivity. If adShown is still false after 3
 * seconds, it closes on its own.
 */
public class SplashActivity extends c_2 {

    private final Handler handler = new Handler();
    /**
     * Once true, the timeout no longer closes the splash, and closing is left to the ad callbacks
     * that call closeSplash.
     */
    private boolean adShown = false;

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
        try{
            // Drops the pending timeout so closeSplash cannot run a second time from it.
            handler.removeCallbacksAndMessages(null);
            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // finish is posted on a new Handler, so removeCallbacksAndMessages on the field
            // handler never cancels it.
            new Handler().postDelayed(this::finish, 1000);
        }
    }


    private String getVersionName(){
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
        // Below API 26 no failure callback is overridden, so a load that never completes is closed
        // by the 3-second timeout.
        if(Build.VERSION.SDK_INT < 26) {
            m interstitialAd = new m(this);
            interstitialAd.f(getString(R.string.ad_interstitial_splash));
            f_2 request = new f_2.a().d();
            interstitialAd.c(request);
            interstitialAd.d(new com.google.android.gms.ads.c_2() {
                @Override
                public void l() {
                    super.l();
                    Log.i("Splash", "onAdLoaded < API26");
                    adShown = true;
                    interstitialAd.i();
                }

                @Override
                public void f() {
                    super.f();
                    Log.e("Splash", "onAdClosed  < API26");
                    closeSplash();
                }
            });
        }
        else{
            f_2 request = new f_2.a().d();
            com.google.android.gms.ads.b0.a.a(this,getString(R.string.ad_interstitial_splash), request, new com.google.android.gms.ads.b0.b_2() {
                @Override
                public void a(n adError) {
                    super.a(adError);
                    Log.e("Splash", "onAdFailedToLoad");
                    AnalyticsHelper.logAdEvent(SplashActivity.this,"Failed To Load","Splash interstitial: "+ adError.c());
                    closeSplash();
                }

                @Override
                public void b(com.google.android.gms.ads.b0.a interstitialAd) {
                    super.b(interstitialAd);
                    Log.i("Splash", "onAdLoaded");
                    interstitialAd.b(new l() {
                        @Override
                        public void a() {
                            super.a();
                            Log.e("Splash", "Dismiss");
                            closeSplash();
                        }
                    });
                    adShown = true;
                    interstitialAd.c(SplashActivity.this);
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
        handler.postDelayed(() -> closeIfNotShown(), 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels the timeout; onRestart arms a new one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reset so that returning to the activity gets a fresh 3-second timeout that can close it.
        adShown = false;
        startTimeout();
    }
}
