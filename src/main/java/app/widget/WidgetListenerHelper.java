/*
 * Forwards launcher events to workspace widgets through LauncherWidgetHost.updateAppWidgetActive.
 * dispatchActiveUpdate targets one provider with ids the caller supplies. notifyWidgetListeners
 * walks the model's widget list, keeps the entries subscribed to the given event type, groups
 * their ids by provider and sends one update per provider on a background executor. Both methods
 * return silently when no Launcher exists or when its host is not a LauncherWidgetHost.
 */
package app.widget;

import android.content.ComponentName;
import android.os.Bundle;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.uninstall2.AppExecutors;
import log2.Logger;

public final class WidgetListenerHelper {
    public static volatile WidgetListenerHelper sInstance;

    public WidgetListenerHelper() {
    }

    public static WidgetListenerHelper getInstance() {
        if (sInstance == null) {
            synchronized (WidgetListenerHelper.class) {
                if (sInstance == null) {
                    sInstance = new WidgetListenerHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stops at the first list entry whose provider equals widgetInfo, whether or not that entry
     * passes the notify check. It sends the caller's appWidgetIds rather than the entry's own id.
     * widgetInfo must be non-null because equals is called on it.
     */
    public void dispatchActiveUpdate(Bundle extras, int[] appWidgetIds, ComponentName widgetInfo) {
        if (Launcher.getInstance() == null || !(Launcher.getInstance().getAppWidgetHost() instanceof LauncherWidgetHost)) {
            return;
        }
        LauncherWidgetHost host = (LauncherWidgetHost) Launcher.getInstance().getAppWidgetHost();
        VersionedList<LauncherAppWidgetInfo> versionedList = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        for (int i = 0; i < versionedList.size(); i++) {
            LauncherAppWidgetInfo curPos = versionedList.get(i);
            if (curPos != null && widgetInfo.equals(curPos.getProvider())) {
                if (curPos.isVivoNotifyWidget(widgetInfo)) {
                    Logger.d("WidgetListenerHelper", "onUpdateAppWidgetActiveUpdate componentName=" + widgetInfo + "extras=" + extras);
                    host.updateAppWidgetActive(widgetInfo, appWidgetIds, extras);
                    return;
                }
                return;
            }
        }
    }

    public void notifyWidgetListeners(Bundle extras, int type) {
        Logger.d("WidgetListenerHelper", "notifyWidgetUpdate type: " + type);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || !(launcher.getAppWidgetHost() instanceof LauncherWidgetHost)) {
            return;
        }
        LauncherWidgetHost host = (LauncherWidgetHost) launcher.getAppWidgetHost();
        VersionedList<LauncherAppWidgetInfo> versionedList = LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        final HashMap<ComponentName, ArrayList<Integer>> widgetListeners = new HashMap<>();
        for (int i = 0; i < versionedList.size(); i++) {
            LauncherAppWidgetInfo curPos = versionedList.get(i);
            // Types 1, 4, 5 and 6 reach every qualifying widget. Types 2 and 3 reach only widgets
            // that opted into wallpaper changes or color-style changes, and any other type reaches
            // none.
            boolean isSubscribed = true;
            switch (type) {
                case 1:
                case 4:
                case 5:
                case 6:
                    break;
                case 2:
                    isSubscribed = curPos.isWallpaperChangeNotified();
                    break;
                case 3:
                    isSubscribed = curPos.isWallpaperColorStyleNotified();
                    break;
                default:
                    isSubscribed = false;
                    break;
            }
            // Entries without a provider are skipped, as are entries that fail the notify check.
            if (curPos.getProvider() != null) {
                ComponentName provider = curPos.getProvider();
                if (curPos.isVivoNotifyWidget(provider) && isSubscribed) {
                    // Reuses the provider's existing list when there is one, so ids gather per
                    // provider; for example, two widgets of one provider with ids 7 and 9 produce
                    // a single entry [7, 9].
                    ArrayList<Integer> list = new ArrayList<>();
                    if (widgetListeners.containsKey(provider)) {
                        list = widgetListeners.get(provider);
                    }
                    list.add(curPos.getWidgetId());
                    widgetListeners.put(provider, list);
                }
            }
        }
        Logger.d("WidgetListenerHelper", "launcher widget list size " + widgetListeners.size());
        // The map is complete before it is handed over and is only read afterwards, so the host
        // calls run off the caller's thread in one batch.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<ComponentName, ArrayList<Integer>> entry : widgetListeners.entrySet()) {
                    ComponentName key = entry.getKey();
                    ArrayList<Integer> value = entry.getValue();
                    // The ids are unboxed into an int array because updateAppWidgetActive takes an
                    // int[].
                    int[] widgetIds = new int[value.size()];
                    for (int i = 0; i < widgetIds.length; i++) {
                        widgetIds[i] = value.get(i).intValue();
                    }
                    host.updateAppWidgetActive(key, widgetIds, extras);
                }
            }
        });
    }
}
