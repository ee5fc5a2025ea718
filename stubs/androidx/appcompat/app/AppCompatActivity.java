// Stand-in for androidx.appcompat's AppCompatActivity (the AndroidX AARs can't be linked in this
// build): a platform Activity whose support action bar wraps the platform one.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * The platform action bar, wrapped; null when the window has none.
     */
    public ActionBar getSupportActionBar() {
        return ActionBar.wrap(getActionBar());
    }
}
