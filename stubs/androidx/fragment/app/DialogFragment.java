// Stand-in for androidx.fragment's DialogFragment (the AndroidX AARs can't be linked in this
// build): the platform DialogFragment does the work.
package androidx.fragment.app;

/**
 * Unlike the AndroidX class, this is the platform DialogFragment, so show() takes a platform
 * FragmentManager.
 */
public class DialogFragment extends android.app.DialogFragment {
}
