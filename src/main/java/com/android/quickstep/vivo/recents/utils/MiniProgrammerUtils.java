/*
 * Keeps a shared table that maps activity class names of the host package in MINI_PACKAGE_NAME to
 * mini-app IDs. A content provider under AUTHORITIES fills that table and supplies each app's icon
 * and name. The singleton's constructor registers an observer for ID changes and, on the
 * background thread, seeds the table from the provider when a task of the host is already running.
 * Task helpers then look a task up by its component class name to get its ID or entry, and
 * replayceTaskIconAndName fills an entry's icon and name on demand. Access to the static list is
 * synchronized on the list itself.
 */
package com.android.quickstep.vivo.recents.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.os.BackgroundThread;
import com.android.launcher3.util.LogUtils;
import com.android.systemui.shared.recents.model.Task;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.vivo.content.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A class to do mini programmer's functions
 */
public class MiniProgrammerUtils {
    private static String TAG = "MiniProgrammerUtils";

    private static final String AUTHORITIES = "com.vivo.hybrid.hybridData";
    private static final String CONTENT = "content://";
    private static final int RUNNING_ITEM_MAX_NUM = 100;

    private static String MINI_PACKAGE_NAME = "com.vivo.hybrid";

    private static MiniProgrammerUtils miniProgrammerUtils;

    private ActivityManager mAm;
    private Context mContext;

    /**
     * Static and shared by all callers; the code below reads and writes it while holding this
     * list's lock, and entries are matched by activity name, with the first match winning.
     */
    private static List<Hybrid> hybrids = new ArrayList<>();

    private MiniProgrammerUtils(Context context) {
        mContext = context.getApplicationContext();
        mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean packageExist = RecentUtils.isPackageExist(
                context, MINI_PACKAGE_NAME);

        // When the host package is not installed, the constructor returns before registering the
        // observer or seeding the table, so the table stays empty.
        if (!packageExist) {
            LogUtils.e(TAG, MINI_PACKAGE_NAME + " not PackageExist");
            return;
        }

        try {
            // Passing true also delivers changes on descendant URIs, which carry an activity name
            // and an app ID as their last two path segments; see HybridObserver.
            context.getContentResolver().registerContentObserver(
                    Uri.parse(CONTENT + AUTHORITIES + "/appIdChange"), true,
                    new HybridObserver());
        } catch (Exception e) {
            LogUtils.i(TAG, "MiniProgrammerUtils, e = " + e);
        }

        // Seeding runs on the background thread because it walks running tasks and calls the
        // provider, so entries may appear only after getInstance has returned.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (existHybridTask()) {
                    try {
                        Uri uri = Uri.parse(CONTENT + AUTHORITIES);
                        Bundle bundle = mContext.getContentResolver().call(uri,
                                "get_hybrid_running_app", null, null);
                        if (bundle != null) {
                            synchronized (hybrids) {
                                // Each bundle key is an activity class name and its string value
                                // is the app ID; keys are appended without checking whether they
                                // are already in the table.
                                Set<String> keys = bundle.keySet();
                                for (String key : keys) {
                                    String value = bundle.getString(key);
                                    hybrids.add(new Hybrid(key, value));
                                    LogUtils.e(TAG, "MiniProgrammerUtils tasks:"
                                            + key + "  " + value);
                                }
                            }
                        }
                        LogUtils.e(TAG, "MiniProgrammerUtils hydrids:" + hybrids.size());
                    } catch (Exception e) {
                        LogUtils.i(TAG, "MiniProgrammerUtils, e = " + e);
                    }
                }
            }
        });

    }

    /**
     * Synchronized lazy creation; a null context creates nothing and returns the existing
     * instance, which may still be null.
     */
    public static synchronized MiniProgrammerUtils getInstance(Context context) {
        if (context != null && miniProgrammerUtils == null) {
            miniProgrammerUtils = new MiniProgrammerUtils(context);
        }
        return miniProgrammerUtils;
    }

    /**
     * One table entry: activityName and appID come from the provider or the observer, while
     * appName and appIcon stay empty until replayceTaskIconAndName fills them.
     */
    public class Hybrid {
        private String activityName;
        public String appID;
        public String appName;
        public Drawable appIcon;

        public Hybrid(String activityName, String appID) {
            this.activityName = activityName;
            this.appID = appID;
        }

        public String getActivityName() {
            return activityName;
        }
    }

    public static String getAppID(Task task) {
        // Uses task.key.getComponent() with no null checks, unlike getHybrid, so the task and its
        // key must be non-null.
        String topActivityOrFromIntent = task.key.getComponent().getClassName();
        return getAppID(topActivityOrFromIntent);
    }

    public static String getAppID(String topActivityOrFromIntent) {
        Hybrid node = getTargetNode(topActivityOrFromIntent);
        // Returns the empty string rather than null when no entry matches, which callers can test
        // with TextUtils.isEmpty.
        if (node == null) {
            LogUtils.e(TAG, "getAppID null");
            return "";
        }
        return node.appID;
    }

    private static Hybrid getTargetNode(String className) {
        Hybrid targetNode = null;
        synchronized (hybrids) {
            for (Hybrid hybridNode : hybrids) {
                if (hybridNode.getActivityName().equals(className)) {
                    targetNode = hybridNode;
                    break;
                }
            }
        }
        return targetNode;
    }

    /**
     * Makes two provider calls keyed by the entry's app ID. The icon is read under icon_<id> (for
     * ID 42, icon_42), redrawn through ImageUtil and stored before the name call, so a later false
     * return can still leave a new icon in place. False comes from a missing bundle, a missing
     * icon or any exception; a missing name is only logged, and the method then returns true with
     * appName null.
     */
    public boolean replayceTaskIconAndName(Hybrid hybridNode) {
        try {
            Uri uri = Uri.parse(CONTENT + AUTHORITIES);
            Bundle bundleResult = mContext.getContentResolver().call(
                    uri, "get_hybrid_icon", hybridNode.appID, null);
            if (bundleResult == null) {
                LogUtils.i(TAG, "icon, bundleResult is null. hybridNode.appID = "
                        + hybridNode.appID);
                return false;
            }
            Bitmap icon = bundleResult.getParcelable("icon_" + hybridNode.appID);
            if (icon == null) {
                LogUtils.i(TAG, "icon, icon is null. hybridNode.appID = " + hybridNode.appID);
                return false;
            }
            ImageUtil iu = ImageUtil.getInstance(mContext);
            Bitmap bitmap = iu.createRedrawIconBitmap(
                    new BitmapIconDrawable(mContext.getResources(), icon));
            hybridNode.appIcon = new BitmapIconDrawable(mContext.getResources(), bitmap);

            Uri uriName = Uri.parse(CONTENT + AUTHORITIES);
            Bundle bundleResultName = mContext.getContentResolver().call(
                    uriName, "get_hybrid_name", hybridNode.appID, null);
            if (bundleResultName == null) {
                LogUtils.i(TAG, "title, bundleResult is null hybridNode.appID = "
                        + hybridNode.appID);
                return false;
            }
            String title = bundleResultName.getString("name_" + hybridNode.appID);
            if (title == null) {
                LogUtils.i(TAG, "title, title is null. hybridNode.appID = " + hybridNode.appID);
            }
            hybridNode.appName = bundleResultName.getString("name_" + hybridNode.appID);
            LogUtils.d(TAG, "replayceTaskIconAndName - hybridNode.appIcon: " + hybridNode.appIcon);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "replayceTaskIconAndName  uri e :" + e);
            return false;
        }

        return true;
    }

    private static String getAppIdFromExtra(Intent intent) {
        try {
            // An intent with no extras makes this throw, which is caught and gives the empty
            // string; extras without the key give null.
            return intent.getExtras().getString("EXTRA_APP");
        } catch (Exception e) {
            LogUtils.e(TAG, "getAppIdFromExtra e:" + e);
        }
        return "";
    }

    public static Hybrid getHybrid(Task task) {
        ComponentName componentName;
        // A null task, key, base intent or component all give null, the same result as no matching
        // entry.
        if (task == null || task.key == null || task.key.baseIntent == null
                || ((componentName = task.key.baseIntent.getComponent()) == null)) {
            return null;
        }
        return getTargetNode(componentName.getClassName());
    }

    /**
     * A task counts here when it belongs to the host package and its base intent has no EXTRA_APP
     * value, whether the value is empty or absent; the task itself must be non-null.
     */
    public static boolean isMiniProgrammerMainPro(Task task) {
        Intent intent = task.key.baseIntent;
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        if (!isMiniProgrammer(intent.getComponent().getPackageName())) {
            return false;
        }
        if (!TextUtils.isEmpty(getAppIdFromExtra(intent))) {
            return false;
        }
        return true;
    }

    public static boolean isMiniProgrammer(Task task) {
        if (task == null) {
            return false;
        }
        return isMiniProgrammer(task.key.baseIntent);
    }

    public static boolean isMiniProgrammer(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        return isMiniProgrammer(intent.getComponent().getPackageName());
    }

    public static boolean isMiniProgrammer(String packageName) {
        if (MINI_PACKAGE_NAME.equals(packageName)) {
            return true;
        }
        return false;
    }

    public boolean existHybridTask() {
        // Looks at no more than 100 running tasks and checks each one by the package of its base
        // activity.
        for (ActivityManager.RunningTaskInfo runningTaskInfo : mAm.getRunningTasks(100)) {
            String str = runningTaskInfo.baseActivity.getPackageName();
            if (isMiniProgrammer(str)) {
                return true;
            }
        }
        return false;
    }

    private class HybridObserver extends ContentObserver {

        public HybridObserver() {
            super(BackgroundThread.getHandler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                // For a path like appIdChange/Foo/42, the last segment gives ID 42 and the one
                // before it gives activity Foo; a path with fewer than two segments is ignored. A
                // known activity gets the new ID and loses its cached name and icon, and an
                // unknown one is added as a new entry.
                String appID = uri.getLastPathSegment();
                if (uri.getPathSegments().size() < 2) {
                    return;
                }
                String activityName = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
                Hybrid node = getTargetNode(activityName);
                if (node != null) {
                    node.appID = appID;
                    node.appName = "";
                    node.appIcon = null;
                } else {
                    synchronized (hybrids) {
                        hybrids.add(new Hybrid(activityName, appID));
                    }
                }
                LogUtils.i(TAG, "uriOrigin:   ID:" + appID + " activity:" + activityName + " ");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, "replayceTaskIconAndName  uri e :" + e);
            }
        }
    }

    /**
     * Clears only the cached icons; the IDs and names of the entries are kept.
     */
    public void redrawAllHybridIcon() {
        if (hybrids != null) {
            synchronized (hybrids) {
                for (Hybrid hybrid : hybrids) {
                    hybrid.appIcon = null;
                }
            }
        }
    }
}
