/*
 * Remembers when certain apps come to the foreground and lets a later widget call consume that
 * event once, marking the widget's bundle with a sync suggestion. Two static maps drive this: one
 * redirects a widget package to its app package, and the other holds a foreground timestamp per
 * app, where -1 means nothing is pending. recordForeground sets the timestamp, and
 * consumeForegroundReset sets it back to -1 when it reports true.
 */
package app.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

import log2.Logger;

public final class WidgetInteractionStrategyManager {
    /**
     * Only apps seeded in the static block are ever tracked, because recordForeground updates
     * existing keys only.
     */
    public static HashMap<String, Long> sForegroundTimeMap = new HashMap<>();
    public static volatile WidgetInteractionStrategyManager sInteractionStrategyManager;
    public static HashMap<String, String> sPackageRedirectMap = new HashMap<>();
    public Context mContext;

    static {
        sPackageRedirectMap.put("com.youku.widget.vivo", "com.youku.phone");
        sPackageRedirectMap.put("com.example.tjktest.widgetdemoapp", "com.evmerel.widget.myapplication");
        sForegroundTimeMap.put("com.youku.phone", -1L);
        sForegroundTimeMap.put("com.evmerel.widget.myapplication", -1L);
    }

    public WidgetInteractionStrategyManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            this.mContext = applicationContext;
        } else {
            this.mContext = context;
        }
    }

    public static WidgetInteractionStrategyManager getInstance(Context context) {
        if (sInteractionStrategyManager == null) {
            synchronized (WidgetInteractionStrategyManager.class) {
                if (sInteractionStrategyManager == null) {
                    sInteractionStrategyManager = new WidgetInteractionStrategyManager(context);
                }
            }
        }
        return sInteractionStrategyManager;
    }

    public void recordForeground(boolean isForeground, String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            // Going to the background leaves the recorded time untouched.
            if (isForeground && sForegroundTimeMap.containsKey(pkgName)) {
                // The elapsed-realtime value is later compared against 0 to decide whether an
                // event is pending.
                sForegroundTimeMap.put(pkgName, Long.valueOf(SystemClock.elapsedRealtime()));
                Logger.d("WidgetInteractionStrategyManager", "PkgForeRecord put pkg:" + pkgName + ";isFore:" + isForeground);
            }
        }
    }

    public void markSyncData(String widgetPkgName, String callerMsg, Bundle bundle) {
        // The bundle is touched only when a pending foreground event was consumed, and it must be
        // non-null in that case.
        if (consumeForegroundReset(widgetPkgName, callerMsg)) {
            bundle.putString("interactiveSuggest", "syncData");
        }
    }

    public boolean consumeForegroundReset(String widgetPkgName, String callerMsg) {
        if (TextUtils.isEmpty(widgetPkgName)) {
            return false;
        }
        // A widget package with no redirect entry returns false without touching any timestamp.
        String appPkgName = sPackageRedirectMap.containsKey(widgetPkgName) ? sPackageRedirectMap.get(widgetPkgName) : null;
        if (TextUtils.isEmpty(appPkgName)) {
            return false;
        }
        // Returns true at most once per recorded foreground, because the timestamp is reset to -1
        // before returning. Example: with a foreground recorded at 50000 ms, the first widget call
        // gets true and a second call gets false until the app comes to the foreground again.
        if (sForegroundTimeMap.containsKey(appPkgName) && sForegroundTimeMap.get(appPkgName).longValue() > 0) {
            sForegroundTimeMap.put(appPkgName, Long.valueOf(-1));
            Logger.d("WidgetInteractionStrategyManager", "PkgForeRecord matched do reset: " + appPkgName + ";caller msg:" + callerMsg);
            return true;
        }
        return false;
    }
}
