// Stand-in for androidx.transition's TransitionManager (the AndroidX AARs can't be linked in this
// build): hands on to the platform TransitionManager.
package androidx.transition;

import android.view.ViewGroup;

public class TransitionManager {

    public static void beginDelayedTransition(ViewGroup sceneRoot) {
        android.transition.TransitionManager.beginDelayedTransition(sceneRoot);
    }
}
