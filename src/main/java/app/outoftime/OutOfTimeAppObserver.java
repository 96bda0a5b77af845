/*
 * Watches the out-of-time data and reports it through two callbacks. A background HandlerThread is
 * started, and every content observer here is dispatched on its looper, so the callbacks run on
 * that thread rather than the main thread. The constructor watches only the secure-settings
 * switch. When the switch turns on, observers for the app and/or widget list URIs are registered
 * according to the mode; when it turns off, they are unregistered and empty lists are sent. Each
 * list change re-runs the matching AppListHelper query and passes the full result to its callback.
 */
package app.outoftime;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class OutOfTimeAppObserver {
    public static final String[] PACKAGE_PROJECTION = new String[]{"package"};
    public Context context;
    /**
     * This is the last switch value read. It is written on the handler thread when the setting
     * changes and read by refreshObservers.
     */
    public boolean functionEnabled = false;
    public ObserverHandler handler;
    public ContentChangeObserver observer;
    public HandlerThread thread;
    /**
     * 1 watches apps, 2 watches widgets and 3 watches both; the constructor sets 3.
     */
    public int switchMode = 0;

    /**
     * Only the switch observer is registered here, so list updates begin after refreshObservers is
     * called or after the switch is turned on.
     */
    public OutOfTimeAppObserver(Context context, AppListCallback appListCallback, WidgetListCallback widgetListCallback) {
        this.context = context;
        HandlerThread handlerThread = new HandlerThread("OutOfTimeAppObserver");
        this.thread = handlerThread;
        handlerThread.start();
        ObserverHandler observerHandler = new ObserverHandler(this.thread.getLooper());
        this.handler = observerHandler;
        this.observer = new ContentChangeObserver(observerHandler, appListCallback, widgetListCallback);
        registerSwitchObserver(3);
        this.switchMode = 3;
    }

    /**
     * Registers the list observers chosen by switchMode, but only if the cached switch value is
     * on. When the switch is already on at construction, this call is what starts list updates.
     * Failures are only printed.
     */
    public void refreshObservers() {
        try {
            if (this.functionEnabled) {
                int i = this.switchMode;
                if (i == 1) {
                    this.observer.registerAppObserver();
                } else if (i == 2) {
                    this.observer.registerWidgetObserver();
                } else if (i == 3) {
                    this.observer.registerAppObserver();
                    this.observer.registerWidgetObserver();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the switch now, then watches its setting URI, including descendants. On each change it
     * re-reads the value and either registers the list observers for the given mode or unregisters
     * them and sends empty lists.
     */
    public final void registerSwitchObserver(final int mode) {
        this.functionEnabled = AppListHelper.isFunctionEnabled(this.context);
        final ContentResolver contentResolver = this.context.getContentResolver();
        final Uri functionUri = Settings.Secure.getUriFor("key_time_manager_function_switch");
        if (functionUri != null) {
            contentResolver.registerContentObserver(functionUri, true, new ContentObserver(this.handler) {
                @Override
                public void onChange(boolean z, Uri uri) {
                    super.onChange(z);
                    // Comparing the string forms limits the reaction to notifications for the
                    // switch URI itself.
                    if (TextUtils.equals(uri.toString(), functionUri.toString())) {
                        OutOfTimeAppObserver.this.functionEnabled = AppListHelper.isFunctionEnabled(OutOfTimeAppObserver.this.context);
                        if (OutOfTimeAppObserver.this.functionEnabled) {
                            if (mode == 1) {
                                OutOfTimeAppObserver.this.observer.registerAppObserver();
                            } else if (mode == 2) {
                                OutOfTimeAppObserver.this.observer.registerWidgetObserver();
                            } else if (mode == 3) {
                                OutOfTimeAppObserver.this.observer.registerAppObserver();
                                OutOfTimeAppObserver.this.observer.registerWidgetObserver();
                            }
                        } else if (mode == 1) {
                            OutOfTimeAppObserver.this.observer.unregisterAndNotifyApps();
                        } else if (mode == 2) {
                            OutOfTimeAppObserver.this.observer.unregisterAndNotifyWidgets();
                        } else if (mode == 3) {
                            OutOfTimeAppObserver.this.observer.unregisterAndNotifyApps();
                            OutOfTimeAppObserver.this.observer.unregisterAndNotifyWidgets();
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds no behaviour of its own; it only binds the observers' callbacks to the background
     * thread's looper.
     */
    public class ObserverHandler extends Handler {
        public ObserverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    }

    /**
     * A single observer instance serves both the app and widget URIs, and onChange tells them
     * apart by URI.
     */
    public class ContentChangeObserver extends ContentObserver {
        public AppListCallback appListCallback;
        public WidgetListCallback widgetListCallback;

        public ContentChangeObserver(Handler handler, AppListCallback appListCallback2, WidgetListCallback widgetListCallback2) {
            super(handler);
            this.appListCallback = appListCallback2;
            this.widgetListCallback = widgetListCallback2;
        }

        /**
         * Uses the same provider choice as queryOutOfTimePackages, and with notifyForDescendants
         * false only the exact list URI triggers onChange.
         */
        public void registerAppObserver() {
            ContentResolver contentResolver = OutOfTimeAppObserver.this.context.getContentResolver();
            if (AppListHelper.isPackageInstalled(OutOfTimeAppObserver.this.context, "com.vivo.familycare.local")) {
                contentResolver.registerContentObserver(AppListHelper.FAMILYCARE_APP_LIST_URI, false, this);
            } else {
                contentResolver.registerContentObserver(AppListHelper.APP_LIST_URI, false, this);
            }
        }

        /**
         * Widgets are watched only when the companion package is installed, matching the early
         * return in queryOutOfTimeWidgets.
         */
        public void registerWidgetObserver() {
            ContentResolver contentResolver = OutOfTimeAppObserver.this.context.getContentResolver();
            if (AppListHelper.isPackageInstalled(OutOfTimeAppObserver.this.context, "com.vivo.familycare.local")) {
                contentResolver.registerContentObserver(AppListHelper.FAMILYCARE_WIDGET_LIST_URI, false, this);
            }
        }

        /**
         * unregisterContentObserver detaches this observer from every URI it is registered on, so
         * widget notifications stop as well. An empty list is then sent so the receiver clears its
         * state.
         */
        public void unregisterAndNotifyApps() {
            try {
                OutOfTimeAppObserver.this.context.getContentResolver().unregisterContentObserver(this);
                if (this.appListCallback != null) {
                    this.appListCallback.onAppListLoaded(new ArrayList<>());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Like unregisterAndNotifyApps, this also stops app-list notifications, because the same
         * observer serves both lists.
         */
        public void unregisterAndNotifyWidgets() {
            try {
                OutOfTimeAppObserver.this.context.getContentResolver().unregisterContentObserver(this);
                if (this.widgetListCallback != null) {
                    this.widgetListCallback.onWidgetListLoaded(new ArrayList<>());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onChange(boolean z, Uri uri) {
            super.onChange(z, uri);
            if (AppListHelper.APP_LIST_URI.equals(uri) || AppListHelper.FAMILYCARE_APP_LIST_URI.equals(uri)) {
                List<String> queryOutOfTimePackages = AppListHelper.queryOutOfTimePackages(OutOfTimeAppObserver.this.context);
                if (this.appListCallback != null) {
                    this.appListCallback.onAppListLoaded(queryOutOfTimePackages);
                }
            } else if (AppListHelper.FAMILYCARE_WIDGET_LIST_URI.equals(uri)) {
                List<AppWidgetPair> queryOutOfTimeWidgets = AppListHelper.queryOutOfTimeWidgets(OutOfTimeAppObserver.this.context);
                if (this.widgetListCallback != null) {
                    this.widgetListCallback.onWidgetListLoaded(queryOutOfTimeWidgets);
                }
            }
        }
    }

    public interface AppListCallback {
        void onAppListLoaded(List<String> list);
    }

    public interface WidgetListCallback {
        void onWidgetListLoaded(List<AppWidgetPair> list);
    }
}
