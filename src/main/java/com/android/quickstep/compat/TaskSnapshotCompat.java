/*
 * Reads a task snapshot's rotation. The public getRotation always delegates to Api30Impl, which
 * calls getRotation reflectively and unboxes the result to an int. Api29Impl returns a fixed
 * answer.
 */
package com.android.quickstep.compat;

import android.view.Surface;

import com.android.quickstep.recents.utils.MethodKey;
import com.android.quickstep.recents.utils.ReflectUtils;

public class TaskSnapshotCompat {

    private TaskSnapshotCompat() {
    }

    public static int getRotation(Object snapshot) {
        return Api30Impl.getRotation(snapshot);
    }

    public static class Api30Impl {
        static final MethodKey METHOD_GET_ROTATION = new MethodKey("getRotation");

        private Api30Impl() {
        }

        public static int getRotation(Object snapshot) {
            return (int) ReflectUtils.invokeMethod(snapshot, (String) null, METHOD_GET_ROTATION, (Object[]) null);
        }
    }

    public static class Api29Impl {
        private Api29Impl() {
        }

        /**
         * Ignores the snapshot and returns ROTATION_0 every time.
         */
        public static int getRotation(Object snapshot) {
            return Surface.ROTATION_0;
        }
    }
}
