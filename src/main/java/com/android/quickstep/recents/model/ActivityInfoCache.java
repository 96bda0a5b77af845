package com.android.quickstep.recents.model;

import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.RemoteException;

import com.android.launcher3.util.LogUtils;
import com.android.systemui.shared.recents.model.Task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches the activity info of the tasks' components, per user, so that icons and labels of a task
 * do not ask the package manager each time.
 */
public class ActivityInfoCache {
    private static final String TAG = "ActivityInfoCache";

    private final Map<String, ActivityInfo> mCache = new HashMap<>();

    private static String keyOf(ComponentName component, int userId) {
        // The user id is part of the key, so the same component for two users keeps two entries
        // and never returns the other user's info.
        return component.flattenToString() + "#" + userId;
    }

    /**
     * @return the activity info of the task's component, loaded once and then taken from the
     * cache; null when the component is not installed for the task's user.
     */
    public synchronized ActivityInfo getAndUpdateActivityInfo(Task.TaskKey key) {
        ComponentName component = key.getComponent();
        if (component == null) {
            return null;
        }
        String cacheKey = keyOf(component, key.userId);
        ActivityInfo info = mCache.get(cacheKey);
        if (info == null) {
            try {
                info = AppGlobals.getPackageManager().getActivityInfo(component, 0, key.userId);
            } catch (RemoteException | RuntimeException e) {
                LogUtils.w(TAG, "getAndUpdateActivityInfo: " + component, e);
            }
            // A failed or empty lookup is not cached, so the next call asks the package manager
            // again, for example once the package is installed.
            if (info != null) {
                mCache.put(cacheKey, info);
            }
        }
        return info;
    }

    /**
     * Forgets the activities of a package that was changed or removed.
     */
    public synchronized void removeByPackageName(String packageName) {
        Iterator<Map.Entry<String, ActivityInfo>> it = mCache.entrySet().iterator();
        while (it.hasNext()) {
            // Matches on the cached info's package, so every component and every user of that
            // package is dropped.
            if (it.next().getValue().packageName.equals(packageName)) {
                it.remove();
            }
        }
    }
}
