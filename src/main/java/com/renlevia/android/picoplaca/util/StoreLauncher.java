/*
 * Opens the memory game app if it is installed, and otherwise its store listing, logging an
 * analytics event tagged with the caller's place string. The store is first tried through a
 * market: link. When no app handles that link, the Play Store web page is opened instead.
 */
package com.renlevia.android.picoplaca.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renlevia.android.picoplaca.R;

@SuppressWarnings("CyclicClassDependency")
public class StoreLauncher {
  private static void openMemoryGameStore(Activity activity, String place) {
    AnalyticsHelper.logAdEvent(activity, "Open", "Download Memory Game 2 | " + place);

    String packageName = activity.getString(R.string.memory_package_name);

    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException ignored) {
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  private static boolean tryLaunchMemoryGame(Activity activity, String place) {
    String packageName = activity.getString(R.string.memory_package_name);
    // getLaunchIntentForPackage returns null when the package is not installed or has no launcher
    // activity, which sends the caller to the store.
    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);

    if (intent != null) {
      AnalyticsHelper.logAdEvent(activity, "Open", "Play Memory Game 2 | " + place);
      activity.startActivity(intent);
      return true;
    }

    return false;
  }

  public static void openMemoryGame(Activity activity, String place) {
    boolean launched = tryLaunchMemoryGame(activity, place);

    if (!launched) {
      openMemoryGameStore(activity, place);
    }
  }
}
