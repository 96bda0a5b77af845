package com.android.quickstep.gesture.otheractivity;

import com.android.quickstep.SwipeSharedState;

/**
 * Clears the gesture state that no listener tracks once the app-to-home transition has settled:
 * the shared "going to launcher" mark that the to-home gesture sets.
 */
public class UntrackedStateRecovery {

    public static void recoverApp() {
        // Only this mark is reset; the rest of the shared swipe state is left as it is.
        SwipeSharedState.getInstance().goingToLauncher = false;
    }
}
