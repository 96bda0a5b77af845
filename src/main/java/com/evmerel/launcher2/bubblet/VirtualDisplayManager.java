package com.evmerel.launcher2.bubblet;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import launcher.event.IComponentEventProcessCallback;
import log2.Logger;

/**
 * The launcher side of the activity widgets that run in virtual displays (bubblets). It binds the
 * launcher activity to ActivityViewManager, keeps the shared display container, and passes the
 * widget server's requests and lifecycle events, touches, colours and commands between the
 * widget apps (WidgetServerManager) and the launcher's activity views (ActivityViewManager).
 */
public class VirtualDisplayManager {
    private static final String TAG = "Launcher.VirtualDisplayManager";

    /** The lifecycle events a widget activity reports; ActivityViewManager names them alike. */
    public enum EventType {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED,
        NEW_INTENT,
        SHOW_WIDGET
    }

    private static volatile VirtualDisplayManager sInstance;

    private Launcher launcher;

    public static VirtualDisplayManager getInstance() {
        if (sInstance == null) {
            synchronized (VirtualDisplayManager.class) {
                if (sInstance == null) {
                    sInstance = new VirtualDisplayManager();
                }
            }
        }
        return sInstance;
    }

    /** The launcher activity is created: its activity views are set up for it. */
    public void attach(Launcher launcher) {
        this.launcher = launcher;
        ActivityViewManager.getInstance().init(launcher);
    }

    /** The launcher activity is destroyed: its activity views go with it. */
    public void onDestroy(Launcher launcher) {
        ActivityViewManager.getInstance().destroy(launcher);
        if (this.launcher == launcher) {
            this.launcher = null;
        }
    }

    /** The display container shared by the window views, or null when none was registered. */
    public VirtualDisplayContainer acquireContainer() {
        return ActivityViewManager.getInstance().getSharedContainer();
    }

    public void registerContainer(VirtualDisplayContainer container) {
        ActivityViewManager.getInstance().setSharedContainer(container);
    }

    public void release() {
        ActivityViewManager.getInstance().releaseSharedContainer();
    }

    /** Shows or hides the virtual displays (hidden while the unlock animation runs). */
    public void setVisible(boolean visible) {
        ActivityViewManager.getInstance().setVirtualDisplay(visible);
    }

    public void dispatchTouch(ComponentName provider, MotionEvent event, int widgetId) {
        ActivityViewManager.getInstance().pushMotionEvent(provider, event, widgetId);
    }

    public void dispatchEvent(EventType type, ComponentName activity, int widgetId, ComponentName provider) {
        ActivityViewManager.getInstance().onWidgetActivityLifeCycleChanged(
                ActivityViewManager.WidgetLifecycleEvent.valueOf(type.name()), activity, widgetId, provider);
    }

    public void requestShowWindow(ComponentName activity, int widgetId, ComponentName provider, Bundle extras) {
        ActivityViewManager.getInstance().requestShowWindowIfAllowed(activity, widgetId, provider, extras);
    }

    public void requestCloseWindow(ComponentName activity, int widgetId, ComponentName provider, Bundle extras) {
        ActivityViewManager.getInstance().requestCloseWindowIfAllowed(activity, widgetId, provider, extras);
    }

    public boolean requestBindAppWidgetId(int containerId, ComponentName component, int appWidgetId,
            ComponentName provider) {
        return ActivityViewManager.getInstance().requestBindAppWidgetIdIfAllowed(containerId, component,
                appWidgetId, provider);
    }

    /** Options a widget app sets for one of its widgets; the widget id travels in the options. */
    public void bindWidgetOptions(int userId, ComponentName provider, Bundle options) {
        if (options == null) {
            return;
        }
        int widgetId = options.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Logger.debug(TAG, "bindWidgetOptions user " + userId + "; " + provider + "; " + widgetId);
        ActivityViewManager.getInstance().setWidgetExtraData(widgetId, provider, options);
    }

    /** A widget app reports a new size (and colour) for its widget; the values go to the view. */
    public void updateWidgetSize(int widgetId, int color, ComponentName provider, Bundle extras) {
        Bundle data = extras != null ? new Bundle(extras) : new Bundle();
        data.putInt("color", color);
        ActivityViewManager.getInstance().setWidgetExtraData(widgetId, provider, data);
    }

    public void updateWidgetColors(LauncherActivityViewInfo info, HashMap<Integer, String> colors, Bundle extras) {
        ActivityViewManager.getInstance().updateWidgetColor(info, colors, extras);
    }

    public void setAnimWidgetActive(LauncherActivityViewInfo info, boolean active, int motion, int direction) {
        ActivityViewManager.getInstance().setAnimWidgetActive(info, active, motion, direction);
    }

    /** Sends a message code to the widget app behind the activity view. */
    public void sendMessage(LauncherActivityViewInfo info, int what) {
        if (info == null || info.getProvider() == null) {
            return;
        }
        WidgetServerManager.WidgetCommand command = new WidgetServerManager.WidgetCommand();
        command.commandType = what;
        command.componentWidgets = new HashMap<>();
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(info.getAppWidgetId());
        command.componentWidgets.put(info.getProvider(), ids);
        command.extras = new Bundle();
        WidgetServerManager.getInstance().pushWidgetCommand(command);
    }

    /** The shortcuts the widget app offers for one widget, as it lists them. */
    public List<String> getWidgetShortcuts(ComponentName activity, int widgetId, ComponentName provider) {
        if (provider == null) {
            return null;
        }
        IComponentEventProcessCallback callback =
                WidgetServerManager.getInstance().callbacks.get(provider.getPackageName());
        if (callback == null) {
            return null;
        }
        try {
            return callback.getCallbackList(activity, widgetId, provider);
        } catch (RemoteException e) {
            Logger.debugWithThrowable(TAG, "getWidgetShortcuts", e);
            return null;
        }
    }
}
