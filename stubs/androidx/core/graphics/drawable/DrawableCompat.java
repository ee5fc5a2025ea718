// Stand-in for androidx.core's DrawableCompat (the AndroidX AARs can't be linked in this build):
// hands on to the platform Drawable.
package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
