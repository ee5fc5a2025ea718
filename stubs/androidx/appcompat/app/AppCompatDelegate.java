// Stand-in for androidx.appcompat's AppCompatDelegate (the AndroidX AARs can't be linked in this
// build): works on the activity's own window, so a PreferenceActivity keeps its list and title.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class AppCompatDelegate {

    private final Activity activity;

    private AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public static AppCompatDelegate create(Activity activity, AppCompatCallback callback) {
        // Ignores the callback, which AppCompat's delegate uses for action-mode events.
        return new AppCompatDelegate(activity);
    }

    // The activity routes its own content and menu calls here, so these go to the window.
    public void setContentView(int layoutResID) {
        activity.getWindow().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        activity.getWindow().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        activity.getWindow().setContentView(view, layoutParams);
    }

    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        activity.getWindow().addContentView(view, layoutParams);
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(activity);
    }

    public void invalidateOptionsMenu() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    public ActionBar getSupportActionBar() {
        return ActionBar.wrap(activity.getActionBar());
    }

    // The platform activity already does this work itself.
    public void installViewFactory() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onPostResume() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Ignores the title, which AppCompat's delegate shows on its own action bar.
     */
    public void setTitle(CharSequence title) {
    }
}
