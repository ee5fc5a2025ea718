// Stand-in for androidx.core's NavUtils (the AndroidX AARs can't be linked in this build): goes up
// to the parent activity that the manifest names.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {

    public static void navigateUpFromSameTask(Activity activity) {
        // No parent named leaves upIntent null, so the next line throws NullPointerException;
        // AndroidX throws IllegalArgumentException.
        Intent upIntent = activity.getParentActivityIntent();
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.navigateUpTo(upIntent);
    }
}
