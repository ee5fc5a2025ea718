// Stand-in for androidx.appcompat's AppCompatCallback (the AndroidX AARs can't be linked in this
// build): nothing here calls it back.
package androidx.appcompat.app;

/**
 * Declares none of the action-mode callbacks that AppCompat's interface has.
 */
public interface AppCompatCallback {
}
