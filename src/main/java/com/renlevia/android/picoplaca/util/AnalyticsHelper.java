/*
 * Sends Firebase Analytics events and screen names on behalf of an Activity. Each call reaches the
 * FirebaseAnalytics instance held by the Activity's PicoPlacaApplication, so the Activity must
 * belong to that application class or the cast fails. The event helpers build a Bundle whose
 * "value" key carries the action, add one context key where they have one, and hand it to a single
 * private logger.
 */
package com.renlevia.android.picoplaca.util;

import android.app.Activity;
import android.os.Bundle;

import com.renlevia.android.picoplaca.PicoPlacaApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
  public static void logAdEvent(Activity activity, String action, String adName) {
    Bundle bundle = new Bundle();
    bundle.putString("value", action);
    bundle.putString("ad_name", adName);
    logEvent(activity, "Ads", bundle);
  }

  private static void logEvent(Activity activity, String name, Bundle bundle) {
    PicoPlacaApplication application = (PicoPlacaApplication) activity.getApplication();
    FirebaseAnalytics analytics = application.getAnalytics();
    analytics.logEvent(name, bundle);
  }

  public static void trackScreen(Activity activity, String screenName) {
    PicoPlacaApplication application = (PicoPlacaApplication) activity.getApplication();
    FirebaseAnalytics analytics = application.getAnalytics();
    // The null class override means the Activity's own class is recorded with the screen name.
    analytics.setCurrentScreen(activity, screenName, null);
  }

  public static void logSettingsEvent(Activity activity, String action, String category) {

    Bundle bundle = new Bundle();
    bundle.putString("value", action);
    bundle.putString("option", category);
    logEvent(activity, "Settings", bundle);
  }

  public static void logCustomEvent(Activity activity, String name, String action) {
    Bundle bundle = new Bundle();
    bundle.putString("value", action);
    logEvent(activity, name, bundle);
  }
}
