/*
 * Keeps a process-wide list of Hybrid entries, each mapping an activity class name to a
 * mini-program app id for tasks of MINI_PACKAGE_NAME. The singleton's constructor seeds the list
 * on the background thread from a content provider call and registers an observer that adds or
 * updates entries as the provider reports id changes. Static lookups match a task's base activity
 * class name against the list, and replayceTaskIconAndName fills an entry's icon and name from
 * further provider calls. Reads and writes of the list lock on it, because the background thread
 * writes while callers read.
 */
package com.android.quickstep.recents.utils;

import android.app.ActivityManager;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util3.CopyableBitmapDrawable;

public class MiniProgrammerUtils {
    private static final int RUNNING_ITEM_MAX_NUM = 100;
    private static final String CONTENT = "content://";
    private static final String AUTHORITIES = "com.vivo.hybrid.hybridData";
    // 从对应的ActivityName获取AppID
    private static List<Hybrid> hybrids = new ArrayList<Hybrid>();
    /**
     * Only this exact package counts as a host; if it is not installed the constructor registers
     * nothing and the list stays empty, so lookups give null or an empty id.
     */
    private static String MINI_PACKAGE_NAME = "com.vivo.hybrid";
    private static String TAG = "MiniProgrammerUtils";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile MiniProgrammerUtils sMiniProgrammerUtils;
    private ActivityManager mAm;
    private Context mContext;

    private MiniProgrammerUtils(Context context) {
        mContext = context.getApplicationContext();
        mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (!RecentsUtils.isPackageExist(context, MINI_PACKAGE_NAME)) {
            LogUtils.e(TAG, MINI_PACKAGE_NAME + " not PackageExist");
            return;
        }
        // 监听 小程序任务变化的通知
        try {
            // Descendant notifications are on, so change URIs below appIdChange that carry
            // activity and id segments reach HybridObserver.
            context.getContentResolver()
                    .registerContentObserver(Uri.parse(CONTENT + AUTHORITIES + "/appIdChange"), true, new HybridObserver());
        } catch (Exception e) {
            LogUtils.i(TAG, "MiniProgrammerUtils, e = " + e);
        }

        // 初始化 小程序任务
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Seeding runs only when a running task belongs to the host package. Each key of
                // the returned Bundle is an activity class name and its string value is the app
                // id; entries are appended without checking for ones the observer already added,
                // and lookups take the first match.
                if (existHybridTask()) {
                    try {
                        Uri uri = Uri.parse(CONTENT + AUTHORITIES);
                        Bundle bundleResult = mContext.getContentResolver()
                                .call(uri, "get_hybrid_running_app", null, null);
                        if (bundleResult != null) {
                            synchronized (hybrids) {
                                for (String key : bundleResult.keySet()) {
                                    String value = bundleResult.getString(key);
                                    hybrids.add(new Hybrid(key, value));
                                    LogUtils.e(TAG, "MiniProgrammerUtils" + " tasks:" + key + "  " + value);
                                }
                            }
                        }
                        LogUtils.e(TAG, "MiniProgrammerUtils" + " hydrids:" + hybrids.size());

                    } catch (Exception e) {
                        LogUtils.i(TAG, "MiniProgrammerUtils, e = " + e);
                    }

                }
            }
        });
    }

    /**
     * Needs a non-null task with a component; gives an empty string when no entry matches the
     * class name.
     */
    public static String getAppID(Task task) {
        return getAppID(task.key.getComponent().getClassName());
    }

    /**
     * A missing extras Bundle throws a NullPointerException, which is caught and gives an empty
     * string; a Bundle without EXTRA_APP gives null.
     */
    private static String getAppIdFromExtra(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            String value = bundle.getString("EXTRA_APP");
            return value;
        } catch (Exception e) {
            LogUtils.e(TAG, "getAppIdFromExtra e:" + e);
            return "";
        }
    }

    /**
     * A null task, key, base intent or component gives null instead of an exception; otherwise the
     * first entry for the base activity class is returned.
     */
    public static Hybrid getHybrid(Task task) {

        Intent intent = null;
        if (null != task && null != task.key && null != task.key.baseIntent) {
            intent = task.key.baseIntent;
        } else {
            return null;
        }
        if (null == intent.getComponent()) {
            return null;
        }
        String activityClassName = task.key.baseIntent.getComponent().getClassName();
        return getTargetNode(activityClassName);
    }

    /**
     * With a null context the existing instance, possibly null, is returned; once an instance
     * exists, later contexts are ignored.
     */
    public static synchronized MiniProgrammerUtils getInstance(Context context) {
        if (context != null && sMiniProgrammerUtils == null) {
            synchronized (MiniProgrammerUtils.class) {
                if (sMiniProgrammerUtils == null) {
                    sMiniProgrammerUtils = new MiniProgrammerUtils(context);
                }
            }
        }

        return sMiniProgrammerUtils;
    }

    private static Hybrid getTargetNode(String className) {
        synchronized (hybrids) {
            Iterator<Hybrid> it = hybrids.iterator();
            while (it.hasNext()) {
                Hybrid hybridNode = it.next();
                if (hybridNode.getActivityName().equals(className)) {
                    return hybridNode;
                }
            }
        }
        return null;
    }

    public static boolean isMiniProgrammer(Task task) {
        if (task == null) {
            return false;
        }
        return isMiniProgrammer(task.key.baseIntent);
    }

    /**
     * True for the host's own main task: its component is in the host package and EXTRA_APP is
     * null or empty, which also covers missing extras. The task must not be null.
     */
    public static boolean isMiniProgrammerMainPro(Task task) {
        Intent intent = task.key.baseIntent;
        return intent != null && intent.getComponent() != null && isMiniProgrammer(intent.getComponent().getPackageName()) && TextUtils
                .isEmpty(getAppIdFromExtra(intent));
    }

    public boolean existHybridTask() {
        List<ActivityManager.RunningTaskInfo> appTasks = mAm.getRunningTasks(RUNNING_ITEM_MAX_NUM);
        for (ActivityManager.RunningTaskInfo task : appTasks) {
            if (isMiniProgrammer(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every cached icon so the next replayceTaskIconAndName call fetches a fresh one; ids
     * and names stay.
     */
    public void redrawAllHybridIcon() {
        if (hybrids != null) {
            synchronized (hybrids) {
                Iterator<Hybrid> it = hybrids.iterator();
                while (it.hasNext()) {
                    Hybrid hybridNode = it.next();
                    hybridNode.appIcon = null;
                }
            }
        }
    }

    /**
     * Makes two provider calls for the entry's id and reads the keys "icon_" and "name_" plus that
     * id; for id 42 it reads icon_42, then name_42. Returns false if either Bundle or the icon is
     * missing or a call throws. The icon is stored before the name call, so a failed name call
     * leaves the new icon beside the old name. A missing title still returns true, with appName
     * set to null.
     */
    public boolean replayceTaskIconAndName(Hybrid hybridNode) {
        try {
            Uri uri = Uri.parse(CONTENT + AUTHORITIES);
            Bundle bundleResult = mContext.getContentResolver().call(uri, "get_hybrid_icon", hybridNode.appID, null);
            if (bundleResult == null) {
                LogUtils.i(TAG, "icon" + ", bundleResult is null. hybridNode.appID = " + hybridNode.appID);
                return false;
            }
            final Bitmap icon = bundleResult.getParcelable("icon_" + hybridNode.appID);
            if (icon == null) {
                LogUtils.i(TAG, "icon" + ", icon is null. hybridNode.appID = " + hybridNode.appID);
                return false;
            }
            hybridNode.appIcon = new CopyableBitmapDrawable(mContext.getResources(), icon);

            Uri uri1 = Uri.parse(CONTENT + AUTHORITIES);
            bundleResult = mContext.getContentResolver().call(uri1, "get_hybrid_name", hybridNode.appID, null);
            if (bundleResult == null) {
                LogUtils.i(TAG, "title" + ", bundleResult is null " + "hybridNode.appID = " + hybridNode.appID);
                return false;
            }

            final String title = bundleResult.getString("name_" + hybridNode.appID);
            if (title == null) {
                LogUtils.i(TAG, "title" + ", title is null. hybridNode.appID = " + hybridNode.appID);
            }
            hybridNode.appName = bundleResult.getString("name_" + hybridNode.appID);
            LogUtils.d(TAG, "replayceTaskIconAndName - hybridNode.appIcon: " + hybridNode.appIcon);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "replayceTaskIconAndName  uri e :" + e);
            return false;
        }

        return true;

    }

    public static String getAppID(String activityName) {
        Hybrid node = getTargetNode(activityName);
        if (node == null) {
            LogUtils.e(TAG, "getAppID null");
            return "";
        }
        return node.appID;
    }

    public static boolean isMiniProgrammer(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        return isMiniProgrammer(intent.getComponent().getPackageName());
    }

    public static boolean isMiniProgrammer(String pkg) {
        return MINI_PACKAGE_NAME.equals(pkg);
    }

    /**
     * As an inner class, each entry holds a reference to the singleton; activityName is fixed,
     * while id, name and icon change in place.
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
            return this.activityName;
        }
    }

    public class HybridObserver extends ContentObserver {
        public HybridObserver() {
            // handle the content change in the background thread
            super(BackgroundThread.getHandler());
        }

        @Override
        public void onChange(boolean arg0, Uri uri) {
            super.onChange(arg0, uri);
            try {
                // A change URI ends in the activity class and then the app id; for example,
                // segments appIdChange, a.b.MainActivity, 42 give activity a.b.MainActivity and id
                // 42. A URI with fewer than two segments is ignored.
                String appId = uri.getLastPathSegment();
                if (uri.getPathSegments().size() < 2) {
                    return;
                }
                String activityName = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
                Hybrid hybridNode = getTargetNode(activityName);
                // A known activity takes the new id and has its name and icon cleared so they are
                // fetched again; an unknown activity is appended.
                if (hybridNode != null) {
                    hybridNode.appID = appId;
                    hybridNode.appName = "";
                    hybridNode.appIcon = null;
                } else {
                    synchronized (hybrids) {
                        hybrids.add(new Hybrid(activityName, appId));
                    }
                }
                LogUtils.i(TAG, "uriOrigin: " + "  ID:" + appId + " activity:" + activityName + " ");

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, "replayceTaskIconAndName  uri e :" + e);
            }
        }
    }
}
