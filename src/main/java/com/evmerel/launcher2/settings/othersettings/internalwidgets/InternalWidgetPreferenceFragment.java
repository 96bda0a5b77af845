/*
 * Lists the bundled widget APKs as preference rows. When the list is empty, onResume starts a
 * background scan through loadWidgets. The scan's results are filtered in addWidgets, appended to
 * the shared copy-on-write list, and buildPreferenceList is posted to the main-thread handler.
 * That method rebuilds the rows and tells the listener to hide loading. When the list is already
 * filled, onResume rebuilds directly, which re-checks each package's installed state. onDestroy
 * drops pending posts and nulls the handler, so a scan that finishes late is not shown.
 */
package com.evmerel.launcher2.settings.othersettings.internalwidgets;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceScreen;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.PackageFileInfo;
import com.evmerel.launcher2.settings.BasePreferenceFragment;

import app.uninstall2.AppExecutors;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import sysutil.SystemServices;
import log2.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class InternalWidgetPreferenceFragment extends BasePreferenceFragment {
    private static final String TAG = "InternalWidgetPreferenceFragment";

    public PreferenceScreen preferenceScreen;
    /**
     * Copy-on-write because the scan thread appends while the main thread iterates during
     * rebuilds.
     */
    public CopyOnWriteArrayList<PackageFileInfo> widgets = new CopyOnWriteArrayList<>();
    public WidgetLoadListener listener;
    public Handler handler = null;

    public void clearWidgets() {
        widgets.clear();
    }

    public interface WidgetLoadListener {
        void hideLoading();
    }

    public void setListener(WidgetLoadListener widgetLoadListener) {
        listener = widgetLoadListener;
    }

    /**
     * Returns true only when the package manager resolves the name. A null manager or an empty
     * name gives false. An unknown package throws NameNotFoundException, which is logged and
     * leaves the result false.
     */
    public final boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = SystemServices.getPackageManager();
        boolean isInstalled = false;

        if (packageManager != null && !TextUtils.isEmpty(packageName)) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.errorWithThrowable(TAG, "", e);
            }
            isInstalled = applicationInfo != null;
        }
        return isInstalled;
    }

    public final void loadWidgets() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // traceBegin and traceEnd bracket the whole scan so it appears as one named
                // section in system traces.
                Trace.traceBegin(8L, "loadInternalWidget");
                ArrayList<String> expandedPaths = AppWidgetUtils.expandAppPaths(LauncherSpecialConstants.mSystemAppPaths);
                ArrayList<PackageFileInfo> newWidgets = AppWidgetUtils.loadPackageFileInfos(expandedPaths, LauncherSpecialConstants.mWidgetApkNames, new WeakReference<>(InternalWidgetPreferenceFragment.this));
                addWidgets(newWidgets);
                Trace.traceEnd(8L);
            }
        });

    }

    public void addWidgets(ArrayList<PackageFileInfo> newWidgets) {
        // Filters newWidgets in place: an entry is kept only if it is non-null, has a package
        // name, is an SDK widget package and is not already in widgets by equals. Every other
        // entry is removed through the iterator; for example, a rescan returning two entries that
        // are already listed adds nothing.
        Iterator<PackageFileInfo> iterator = newWidgets.iterator();
        while (iterator.hasNext()) {
            PackageFileInfo apkInfo = iterator.next();
            if (null != apkInfo && apkInfo.getPackageName() != null && LauncherSpecialConstants.isSdkWidgetPackage(apkInfo.getPackageName()) && !widgets.contains(apkInfo)) {
                continue;
            }
            iterator.remove();
        }
        widgets.addAll(newWidgets);

        // Called from a worker thread; read the handler once since onDestroy may clear it.
        Handler mainHandler = handler;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    InternalWidgetPreferenceFragment.this.buildPreferenceList();
                }
            });
        }
    }

    /**
     * Must run on the main thread because it edits the preference screen. Installed flags are
     * refreshed before any row is created because each SingleWidgetPreference copies isInstalled
     * in its constructor.
     */
    public final void buildPreferenceList() {
        preferenceScreen.removeAll();
        for (PackageFileInfo widget : widgets) {
            widget.setInstalled(isPackageInstalled(widget.getPackageName()));
        }
        for (PackageFileInfo apkInfo : widgets) {
            SingleWidgetPreference preference = new SingleWidgetPreference(apkInfo);
            preferenceScreen.addPreference(preference);
        }
        if (null != listener) {
            listener.hideLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.single_widget_list_preference);
        preferenceScreen = (PreferenceScreen) findPreference("pref_internal_widget_list");

        // Bound to the main looper so posts from the scan thread run buildPreferenceList on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback, including a queued rebuild.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        clearWidgets();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empty means a first show or a list cleared by onStop or onDestroy, so a fresh scan is
        // needed. Otherwise the cached entries are rebuilt, picking up installs made while the
        // screen was hidden.
        if (widgets.size() == 0) {
            loadWidgets();
        } else {
            buildPreferenceList();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.d(TAG, "onViewCreated");
    }


}
