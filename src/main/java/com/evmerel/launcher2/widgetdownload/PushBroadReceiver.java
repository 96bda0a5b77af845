/*
 * Receives push messages and turns their JSON payloads into launcher work: a batch icon download,
 * or plugin update checks for widget packages. Pass-through messages arrive in j and notifications
 * in q. Both parse the payload into PushData, require non-null area and scene, and act only when
 * area is "00". Every other callback defers to the superclass, only logs, or does nothing.
 */
package com.evmerel.launcher2.widgetdownload;

import android.content.Context;
import android.text.TextUtils;

import ba.NotificationArrivedResult;
import ba.UPSNotificationMessage;
import ba.UnvarnishedMessage;

import com.evmerel.launcher2.LauncherApplication;
import com.vivo.push.sdk.BasePushMessageReceiver;

import app.icon.download.IconServiceManager;
import app.push.PushData;
import app.util.JsonUtil;
import app.util3.LauncherUtilities;
import log2.Logger;
import widget2.WidgetsModel;

import java.util.List;

public class PushBroadReceiver extends BasePushMessageReceiver {
    private static final String TAG = "Launcher.PushBroadReceiver";

    /**
     * A null message or one with no payload is ignored. Parse errors and exceptions from the calls
     * below are caught and only logged, so they never leave this callback.
     */
    @Override
    public void j(Context context, UnvarnishedMessage transmissionMessage) {
        super.j(context, transmissionMessage);
        if (transmissionMessage == null || transmissionMessage.a() == null) {
            Logger.warn(TAG, "TransmissionMessage is empty, so return!");
            return;
        }
        String message = transmissionMessage.a();
        Logger.debug(TAG, "onTransmissionMessage message:" + message);

        try {
            PushData data = JsonUtil.fromJson(message, PushData.class);

            if (data == null || data.mArea == null || data.mScene == null) {
                Logger.warn(TAG, "data == null or data.getArea() == null or data.getScene() == null!");
                return;
            }

            // Any other area, or a scene and command pair that matches neither branch, falls
            // through with no action.
            if ("00".equals(data.mArea)) {
                if ("10".equals(data.mScene) && "10".equals(data.mCmd)) {
                    IconServiceManager manager = IconServiceManager.getInstance(context);
                    // The enabled check uses the context passed in, while the download is started
                    // on the instance obtained for the application.
                    if (manager.isServiceIconEnabled()) {
                        IconServiceManager.getInstance(LauncherApplication.getInstance()).downloadAllIconBatch();
                    }
                } else if ("11".equals(data.mScene) && ("20".equals(data.mCmd) || "21".equals(data.mCmd))) {
                    List<PushData.PushItem> items = data.mData;
                    if (items == null || items.isEmpty()) {
                        Logger.warn(TAG, "dataBeans is empty!");
                        return;
                    }
                    String appPkgName;
                    String plupkg;
                    // Items whose plugin package maps to no app package (null or empty) are
                    // skipped. Each remaining item passes its app package, its plugin package and
                    // the version code string looked up for that plugin.
                    for (PushData.PushItem item : items) {
                        plupkg = item.mPlupkg;
                        appPkgName = WidgetsModel.getInstance().getAppPkgName(plupkg);
                        Logger.debug(TAG, "onTransmissionMessage : plupkg = " + plupkg
                                + ", appPkgName =" + appPkgName);
                        if (!TextUtils.isEmpty(appPkgName)) {
                            String version = LauncherUtilities.getLongVersionCodeString(plupkg);
                            WidgetPackageManager.getInstance().pluginCheckUpdate(appPkgName,
                                    plupkg, version, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "onTransmissionMessage e");
        }
    }

    /**
     * Clicked notifications are only logged.
     */
    @Override
    public void c(Context context, UPSNotificationMessage upsNotificationMessage) {
        Logger.debug(TAG, "onNotificationMessageClicked upsNotificationMessage = " + upsNotificationMessage);
    }

    /**
     * Handles a notification by running the same logic as j. Every path, including errors, returns
     * new NotificationArrivedResult(null, true).
     */
    @Override
    public NotificationArrivedResult q(Context context, UPSNotificationMessage upsNotificationMessage) {
        if (upsNotificationMessage == null) {
            Logger.warn(TAG, "onNotificationMessageArrived : upsNotificationMessage == null!");
            return new NotificationArrivedResult(null, true);
        }
        String message = upsNotificationMessage.e();
        Logger.debug(TAG, "onNotificationMessageArrived message:" + message);

        try {
            PushData data = JsonUtil.fromJson(message, PushData.class);
            Logger.debug(TAG, "data:" + data);

            if (data == null || data.mArea == null || data.mScene == null) {
                Logger.warn(TAG, "data == null or data.getArea() == null or data.getScene() == null!");
                return new NotificationArrivedResult(null, true);
            }

            if ("00".equals(data.mArea)) {
                if ("10".equals(data.mScene) && "10".equals(data.mCmd)) {
                    IconServiceManager manager = IconServiceManager.getInstance(context);
                    if (manager.isServiceIconEnabled()) {
                        IconServiceManager.getInstance(LauncherApplication.getInstance()).downloadAllIconBatch();
                    }
                } else if ("11".equals(data.mScene) && ("20".equals(data.mCmd) || "21".equals(data.mCmd))) {
                    List<PushData.PushItem> items = data.mData;
                    if (items == null || items.isEmpty()) {
                        Logger.warn(TAG, "dataBeans is empty!");
                        return new NotificationArrivedResult(null, true);
                    }
                    String appPkgName;
                    String plupkg;
                    for (PushData.PushItem item : items) {
                        plupkg = item.mPlupkg;
                        appPkgName = WidgetsModel.getInstance().getAppPkgName(plupkg);
                        Logger.debug(TAG, "onNotificationMessageArrived : plupkg = " + plupkg
                                + ", appPkgName =" + appPkgName);
                        if (!TextUtils.isEmpty(appPkgName)) {
                            String version = LauncherUtilities.getLongVersionCodeString(plupkg);
                            WidgetPackageManager.getInstance().pluginCheckUpdate(appPkgName,
                                    plupkg, version, false);
                        }
                    }
                    // The plugin branch returns here; the icon branch and unmatched cases reach
                    // the final return below.
                    return new NotificationArrivedResult(null, true);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "onNotificationMessageArrived e");
        }
        return new NotificationArrivedResult(null, true);
    }

    /**
     * These overrides hand each call unchanged to the superclass, apart from d and the handlers
     * above.
     */
    @Override
    public boolean e(Context context) {
        return super.e(context);
    }

    @Override
    public void f(Context context, int i, String s) {
        super.f(context, i, s);
    }

    @Override
    public void g(Context context, int i, String s) {
        super.g(context, i, s);
    }

    /**
     * The body is empty, so the superclass version is not run for this callback.
     */
    @Override
    public void d(Context context, String s) {

    }

    @Override
    public void b(Context context, int i, List<String> list, List<String> list1, String s) {
        super.b(context, i, list, list1, s);
    }

    @Override
    public void p(Context context, int i, String s) {
        super.p(context, i, s);
    }

    @Override
    public void a(Context context, int i, List<String> list, List<String> list1, String s) {
        super.a(context, i, list, list1, s);
    }

    @Override
    public void l(Context context, int i, List<String> list, String s) {
        super.l(context, i, list, s);
    }

    @Override
    public void n(Context context, int i, List<String> list, List<String> list1, String s) {
        super.n(context, i, list, list1, s);
    }

    @Override
    public void o(Context context, int i, List<String> list, List<String> list1, String s) {
        super.o(context, i, list, list1, s);
    }
}
