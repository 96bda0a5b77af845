/*
 * Maps an AlgorithmType to a new layout algorithm instance. Both virtual types build
 * VirtualTaskStackLayoutAlgorithm, differing only in the boolean passed (true for top, false for
 * bottom), and NORMAL or any other value builds TaskStackLayoutAlgorithm.
 */
package com.android.quickstep.recents.layoutalg;

import android.content.Context;

import com.android.launcher3.util.LogUtils;

public class TaskStackLayoutAlgorithmFactory {
    private static final String TAG = "TaskStackLayoutAlgorithmFactory";
    public enum AlgorithmType {
        NORMAL,
        VIRTUAL_TOP,
        VIRTUAL_BOTTOM
    }

    public static ITaskStackLayoutAlgorithm create(Context context, AlgorithmType algorithmType) {
        LogUtils.d(TAG, "create - algorithmType: " + algorithmType);
        ITaskStackLayoutAlgorithm algorithm = null;
        // Switching on a null enum throws NullPointerException, so algorithmType must be non-null.
        switch (algorithmType) {
            case VIRTUAL_TOP:
                algorithm = new VirtualTaskStackLayoutAlgorithm(context, true);
                break;
            case VIRTUAL_BOTTOM:
                algorithm = new VirtualTaskStackLayoutAlgorithm(context, false);
                break;
            case NORMAL:
                algorithm = new TaskStackLayoutAlgorithm(context);
                break;
            // The default branch repeats the NORMAL case, so every non-null type yields a non-null
            // algorithm.
            default:
                algorithm = new TaskStackLayoutAlgorithm(context);
                break;
        }

        return algorithm;
    }
}
