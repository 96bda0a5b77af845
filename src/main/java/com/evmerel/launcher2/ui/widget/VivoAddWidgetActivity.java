/*
 * Handles a request to add one widget, given as an intent with the requester's package and class,
 * the widget provider's package and class, and an optional uuid. onCreate refuses in simple style
 * or on empty names, then resolves exactly one installed provider matching the widget component.
 * It builds the launcher's widget info from that provider and, when a Launcher with a widget
 * manager exists, hands it to one of three add paths. Every path ends in finish, whether or not
 * anything was added. postAddWidgetResult sends an outcome code for the uuid as a broadcast
 * through AppExecutors.
 */
package com.evmerel.launcher2.ui.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.uninstall2.AppExecutors;
import log2.Logger;
import compat.reflection.IntentReflection;
import app.suggest.util.OblaLinUtils;
import app.toast.ToastUtil;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.widget.PendingAddWidgetInfo;

import java.util.ArrayList;
import java.util.List;

public class VivoAddWidgetActivity extends Activity {

    private static final String TAG = "Launcher.VivoAddWidgetActivity";

    /**
     * 广播通知添加卡片的结果
     */
    public static void postAddWidgetResult(String requestUuid, int resultCode) {
        // The broadcast is built and sent inside the executor task. An empty uuid, which onCreate
        // substitutes for a missing one, sends nothing.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(requestUuid)) {
                    return;
                }
                Intent intent = new Intent("com.evmerel.launcher2.intent.action.ADD_WIDGET_RESULT");
                intent.putExtra("uuid", requestUuid);
                intent.putExtra("resultCode", resultCode);
                // FLAG_RECEIVER_INCLUDE_BACKGROUND is read by name through IntentReflection rather
                // than referenced directly. Adding 0 would leave the flags unchanged.
                intent.addFlags(IntentReflection.getIntConstant(Intent.class.getCanonicalName(),
                        "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0));
                LauncherApplication.getInstance().sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            Logger.e(TAG, "intent is null ,finish activity.");
            finish();
            return;
        }
        // Simple style refuses with a toast before any extra is read, and no result broadcast is
        // sent.
        if (LauncherEnvironmentManager.getInstance().isSimpleStyle()) { // 简化模式不加卡片
            ToastUtil.showToast(LauncherApplication.getContext(), R.string.simple_style_can_not_add_widget);
            Logger.d(TAG, "onReceive  SimpleStyle");
            finish();
            return;
        }
        try {
            String pkgName = intent.getStringExtra("packageName");
            String className = intent.getStringExtra("className");
            Logger.d(TAG, "onReceive packageName = " + pkgName + ", className = " + className);

            // 卡片包名和类名
            String widgetPkgName = intent.getStringExtra("widgetPackageName");
            String widgetClassName = intent.getStringExtra("widgetClassName");
            String requestUuid = intent.getStringExtra("uuid");
            // A missing uuid becomes empty, which turns every later postAddWidgetResult call for
            // this request into a no-op.
            if (requestUuid == null) {
                requestUuid = "";
            }
            Logger.d(TAG, "onReceive widgetPackageName = " + widgetPkgName
                    + ", widgetClassName = " + widgetClassName);
            // Only empty strings are rejected here. A null widget package or class reaches the
            // ComponentName constructor, which throws, and the catch below logs the exception
            // before the activity finishes. The requester's package and class are only logged.
            if ("".equals(pkgName) || "".equals(className)
                    || "".equals(widgetPkgName)
                    || "".equals(widgetClassName)) {
                if (Logger.isLoggable) {
                    Logger.d(TAG, " the argument of ACTION_WIDGET_ADD intent is illegal !");
                }
                finish();
                return;
            } else {
                ComponentName provider = new ComponentName(widgetPkgName, widgetClassName);
                List<AppWidgetProviderInfo> appWidgetProviderInfoList = new ArrayList<>();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                List<AppWidgetProviderInfo> providerInfoList = appWidgetManager.getInstalledProviders();
                // Collects installed providers whose component equals the requested one, skipping
                // repeated entries.
                for (AppWidgetProviderInfo appWidgetProviderInfo : providerInfoList) {
                    if (appWidgetProviderInfo.provider.equals(provider)) {
                        if (!appWidgetProviderInfoList.contains(appWidgetProviderInfo)) {
                            appWidgetProviderInfoList.add(appWidgetProviderInfo);
                        }
                    }
                }
                int size = appWidgetProviderInfoList.size();
                // Exactly one match is required. With no match or several, the activity finishes
                // without adding anything or posting a result.
                if (size != 1) {
                    Logger.e(TAG, "size > 1, return.");
                    finish();
                    return;
                }
                AppWidgetProviderInfo providerInfo = appWidgetProviderInfoList.get(0);
                if (providerInfo == null) {
                    Logger.e(TAG, "appWidgetProviderInfo is null.");
                    finish();
                    return;
                }
                //初始化控件的基本信息
                PendingAddWidgetInfo info = new PendingAddWidgetInfo(providerInfo, null, null);
                //控件本身信息的具体封装
                LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo();
                //设置widgetInfo的预览图
                widgetInfo.setPreviewBitmap(info.getPreviewBitmap());
                //设置widgetInfo的适配信息
                AppWidgetProviderInfo appWidgetProviderInfo = info.getProviderInfo();
                widgetInfo.setProviderInfo(appWidgetProviderInfo);
                //同步info与widgetInfo的数据
                widgetInfo.applyFrom(widgetInfo, info);
                Launcher mLauncher = Launcher.getInstance();
                // Without a Launcher or its widget manager, the request ends silently: nothing is
                // added and no result is broadcast.
                if (mLauncher != null && mLauncher.getLauncherAppWidgetManager() != null) {
                    //有数量上限的卡片，达到上限时不再添加
                    if (LauncherSpecialConstants.LIMITED_WIDGETS.contains(provider)) {
                        // Only providers in LIMITED_WIDGETS are checked against their maximum.
                        // Reaching it posts result code 1, shows a short toast and finishes.
                        boolean reachMaximum = LauncherUtilities.isWidgetBlocked(providerInfo);
                        Logger.d(TAG, "onCreate reachMaximum:" + reachMaximum + ",requestUuid:" + requestUuid);
                        if (reachMaximum) {
                            postAddWidgetResult(requestUuid, 1);
                            ToastUtil.showToastWithDuration(LauncherApplication.getInstance(),
                                    LauncherApplication.getInstance().getResources().getString(R.string.add_widget_toast_max),
                                    Toast.LENGTH_SHORT);
                            finish();
                            return;
                        }
                    }

                    // Three add paths. A provider accepted by OblaLinUtils.isCopilotProvider is
                    // added without the uuid and reported as code 0 at once. One accepted by
                    // AppWidgetUtils.isWidgetComponent passes the uuid on to handleAddItemClick.
                    // Any other provider is added as a new LauncherAppWidgetInfo built from
                    // widgetInfo, and no result is posted here.
                    if (OblaLinUtils.isCopilotProvider(appWidgetProviderInfo)) {
                        mLauncher.getLauncherAppWidgetManager().handleAddItemClick(info, appWidgetProviderInfo, "");
                        postAddWidgetResult(requestUuid, 0);
                    } else if (AppWidgetUtils.isWidgetComponent(appWidgetProviderInfo)) {
                        mLauncher.getLauncherAppWidgetManager().handleAddItemClick(info, appWidgetProviderInfo, requestUuid);
                    } else {
                        mLauncher.getLauncherAppWidgetManager().addAppWidget(new LauncherAppWidgetInfo(widgetInfo), "VivoAddWidgetActivity");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during parsing or dispatch is only logged, and control still reaches
            // finish.
            Logger.e(TAG, " Exception :", e);
        }
        finish();
    }

    /**
     * Passes the extras, the current Launcher instance and this class's simple name to the data
     * reporter, and returns the reporter's answer.
     */
    public boolean onTransparentWindowException(Bundle extras) {
        Logger.d(TAG, "onTransparentWindowException occur");
        VCodeDataReport dataReport = VCodeDataReport.getInstance(LauncherApplication.getInstance());
        return dataReport.reportTransparentWindowException(
                extras, Launcher.getInstance(), this.getClass().getSimpleName());
    }
}
