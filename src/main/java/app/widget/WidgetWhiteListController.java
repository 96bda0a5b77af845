/*
 * Keeps the launcher's widget white list in step with the pkgName column of the widgets table at
 * WIDGETS_URI. The constructor schedules observer registration and an initial load on the
 * HeavyWorker thread, and each later change notification reloads after a short debounce.
 * loadWhiteListFromDb reads on the worker thread and then posts the result to the Launcher
 * handler. That handler replaces mWhiteListPackages and pushes the set into LauncherWidgetHost's
 * customer and upgrade white lists.
 */
package app.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Trace;

import com.evmerel.launcher2.Launcher;

import java.io.Closeable;
import java.util.HashSet;

import app.launcher.util.HeavyWorker;
import log2.Logger;

public final class WidgetWhiteListController extends ContentObserver {
    public static final Uri WIDGETS_URI = Uri.parse("content://com.evmerel.launcher2.settings/widgets");
    public static volatile WidgetWhiteListController sController;
    public ContentResolver mContentResolver;
    public HashSet<String> mWhiteListPackages = new HashSet<>();
    /**
     * A single shared instance, so that onChange can remove a pending load before posting a new
     * one.
     */
    public Runnable mWhiteListRunnable = new Runnable() {
        @Override
        public void run() {
            Trace.traceBegin(8, "loadWidgetWhiteListFromDb");
            WidgetWhiteListController.this.loadWhiteListFromDb();
            Trace.traceEnd(8);
        }
    };

    /**
     * Observer callbacks are delivered on HeavyWorker's handler. A null context leaves the
     * resolver null, in which case registerObserver only logs.
     */
    public WidgetWhiteListController(Context context) {
        super(HeavyWorker.getHandler());
        if (context != null) {
            this.mContentResolver = context.getContentResolver();
        }
        registerObserver();
    }

    public static Uri getWidgetsUri() {
        return WIDGETS_URI;
    }

    public static WidgetWhiteListController getInstance(Context context) {
        if (sController == null) {
            synchronized (WidgetWhiteListController.class) {
                if (sController == null) {
                    sController = new WidgetWhiteListController(context);
                }
            }
        }
        return sController;
    }

    /**
     * Errors while closing are swallowed so that cleanup in the finally block cannot throw.
     */
    public final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public final void loadWhiteListFromDb() {
        if (this.mContentResolver != null) {
            Cursor cursor = null;
            // Built locally and handed to the Launcher-handler runnable only once complete, so
            // mWhiteListPackages is replaced in a single step.
            final HashSet hashSet = new HashSet();
            try {
                cursor = this.mContentResolver.query(WIDGETS_URI, new String[]{"pkgName"}, null, null, null);
                StringBuilder sb = new StringBuilder();
                // An empty or failed query changes nothing, and the previous white list stays in
                // place.
                if (cursor == null || !cursor.moveToFirst()) {
                    Logger.e("WidgetWhiteListController", "cursor " + (cursor == null ? "null" : Integer.valueOf(cursor.getCount())));
                } else {
                    Logger.d("WidgetWhiteListController", sb, "loadWidgetWhiteListFromDb count " + cursor.getCount(), false);
                    do {
                        String string = cursor.getString(0);
                        if (!hashSet.contains(string)) {
                            hashSet.add(string);
                        }
                        Logger.d("WidgetWhiteListController", sb, "loadWidgetWhiteListFromDb item, widgetName:" + string, false);
                    } while (cursor.moveToNext());
                    Logger.d("WidgetWhiteListController", sb, "", true);
                    // Only a non-empty result replaces the list. If no Launcher or handler exists,
                    // the result is dropped until the next change notification.
                    if (hashSet.size() > 0) {
                        if (!(Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null)) {
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The clear and addAll run on the Launcher handler, and the
                                    // host then receives the same set.
                                    WidgetWhiteListController.this.mWhiteListPackages.clear();
                                    WidgetWhiteListController.this.mWhiteListPackages.addAll(hashSet);
                                    LauncherWidgetHost appWidgetHost = (LauncherWidgetHost) Launcher.getInstance().getAppWidgetHost();
                                    if (appWidgetHost != null) {
                                        appWidgetHost.updateCustomerWhiteList(hashSet, true);
                                        appWidgetHost.updateCustomerUpgradeWhiteList(hashSet, true);
                                        return;
                                    }
                                    Logger.d("WidgetWhiteListController", "appWidgetHost is null");
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("WidgetWhiteListController", "loadWidgetWhiteListFromDb error ", e);
            } finally {
                // Runs after both success and exceptions, so the cursor is released either way.
                closeQuietly(cursor);
            }
        }
    }

    public void registerObserver() {
        if (this.mContentResolver != null) {
            // Registration is delayed by 100 ms while the first load is posted without delay, so
            // the initial list does not wait for the observer.
            HeavyWorker.postDelayed2(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.d("WidgetWhiteListController", "registerObserver");
                        ContentResolver contentResolver = WidgetWhiteListController.this.mContentResolver;
                        Uri widgetsUri = WidgetWhiteListController.getWidgetsUri();
                        // Passing true for descendants means changes to any URI under the widgets
                        // path also trigger onChange.
                        contentResolver.registerContentObserver(widgetsUri, true, WidgetWhiteListController.this);
                    } catch (Exception e) {
                        Logger.e("WidgetWhiteListController", "registerObserver error ", e);
                    }
                }
            }, 100);
            HeavyWorker.post2(this.mWhiteListRunnable);
            return;
        }
        Logger.d("WidgetWhiteListController", "registerObserver error, mContentResolver is null");
    }

    public void unregisterObserver() {
        if (this.mContentResolver != null) {
            this.mContentResolver.unregisterContentObserver(this);
        }
        // With the resolver cleared, later loads return early and a further registerObserver call
        // only logs.
        this.mContentResolver = null;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.d("WidgetWhiteListController", "onChange uri=" + uri);
        // Debounces notifications: each change pushes the reload back to 10 ms after it, so a
        // burst of changes collapses into a single reload.
        HeavyWorker.getHandler().removeCallbacks(this.mWhiteListRunnable);
        HeavyWorker.getHandler().postDelayed(this.mWhiteListRunnable, 10);
    }
}
