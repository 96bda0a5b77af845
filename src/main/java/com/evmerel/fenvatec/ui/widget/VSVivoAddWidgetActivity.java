/*
 * Reads a caller component and a widget provider component from the launching intent and checks
 * both against the allow rules in AppConstants. It then looks up the matching installed provider
 * through AppWidgetManager. When exactly one provider matches, it is wrapped as a WidgetItemInfo,
 * copied into an AllWidgetInfo and handed to the launcher's widget manager. The activity has no
 * screen of its own: every path, including errors and early returns, ends in finish().
 */
package com.evmerel.fenvatec.ui.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.log.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class VSVivoAddWidgetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null intent is handled before the try block, so this path needs its own finish() call.
        if (intent == null) {
            LogUtils2.warning("Launcher.VivoAddWidgetActivity", "intent is null ,finish activity.");
            finish();
            return;
        }
        // Every return inside this block still passes through the finally clause, which closes the
        // activity.
        try {
            String pn = intent.getStringExtra("packageName");
            String cn = intent.getStringExtra("className");
            LogUtils2.info("Launcher.VivoAddWidgetActivity",
                    "onReceive packageName = " + pn + ", className = " + cn);
            String widgetPn = intent
                    .getStringExtra("widgetPackageName");
            String widgetCn = intent
                    .getStringExtra("widgetClassName");
            LogUtils2.info("Launcher.VivoAddWidgetActivity",
                    "onReceive widgetPackageName = " + widgetPn + ", widgetClassName = " + widgetCn);
            // Only empty strings are rejected here; a missing extra gives null, which passes this
            // check and reaches the ComponentName constructors below.
            if ("".equals(pn) || "".equals(cn) || "".equals(widgetPn) || "".equals(widgetCn)) {
                if (LogUtils2.debugEnabled) {
                    LogUtils2.info("Launcher.VivoAddWidgetActivity", " the argument of ACTION_WIDGET_ADD intent is illegal !");
                }
                return;
            }
            ComponentName mComponentName = new ComponentName(pn, cn);
            ComponentName mWidgetComponentName = new ComponentName(widgetPn, widgetCn);
            // The caller is checked by its full component, while the provider check below uses
            // only the widget class name.
            if (!AppConstants.isWidgetAllowedForLauncher(mComponentName)) {
                if (LogUtils2.debugEnabled) {
                    LogUtils2.info("Launcher.VivoAddWidgetActivity", pn + " can not add widget to launcher !");
                }
                return;
            }
            if (!AppConstants.isWidgetProviderAllowed(widgetCn)) {
                LogUtils2.info("Launcher.VivoAddWidgetActivity", widgetCn + " can not add widget to launcher ");
                return;
            }
            // Matches are gathered into a list so they can be counted; for example, two matching
            // providers or none both stop at the size check.
            List<AppWidgetProviderInfo> widgets = new ArrayList<AppWidgetProviderInfo>();
            AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
            List<AppWidgetProviderInfo> providers = manager.getInstalledProviders();
            // ComponentName equality compares both package and class, so only the exact requested
            // provider is kept.
            for (AppWidgetProviderInfo info : providers) {
                if (info.provider.equals(mWidgetComponentName)) {
                    if (!widgets.contains(info)) {
                        widgets.add(info);
                    }
                }
            }
            // Any count other than exactly one ends here, including zero matches.
            if (widgets.size() != 1) {
                LogUtils2.warning("Launcher.VivoAddWidgetActivity",
                        "size > 1, return.");
                return;
            }
            AppWidgetProviderInfo appWidgetProviderInfo = widgets.get(0);
            if (appWidgetProviderInfo == null) {
                LogUtils2.warning("Launcher.VivoAddWidgetActivity",
                        "appWidgetProviderInfo is null.");
                return;
            }
            WidgetItemInfo widgetItemInfo = new WidgetItemInfo(appWidgetProviderInfo, null, null);
            // The new AllWidgetInfo takes its component and key from the wrapped provider item
            // before fillFromItem is called.
            AllWidgetInfo widgetInfo = new AllWidgetInfo();
            widgetInfo.setComponent(widgetItemInfo.getComponent());
            widgetInfo.setKey(widgetItemInfo.getKey());
            widgetInfo.fillFromItem(widgetInfo, widgetItemInfo);
            // If the launcher instance or its widget manager is absent, the request is dropped
            // without a log entry.
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWidgetManager() != null) {
                FenvaTecLauncher.getInstance().getWidgetManager().addItem(widgetInfo);
            }
        } catch (Exception e) {
            // Any exception, such as one from a null extra reaching ComponentName, is logged at
            // debug level, and the activity still finishes.
            LogUtils2.debug("Launcher.VivoAddWidgetActivity", " Exception :", e);
        } finally {
            finish();
        }
    }
}
