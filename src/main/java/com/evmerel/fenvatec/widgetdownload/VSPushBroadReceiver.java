/*
 * Receives push callbacks and acts on two of them that carry a JSON payload: a(Context, d) for the
 * text from a(), and b(Context, c) for the text from l(). Both parse the text into
 * DownloadTipsData and ignore it unless area is "00". Scene "10" with type "10" refreshes the
 * service icon manager. Scene "11" with type "20" or "21" maps each item's plugin package to an
 * app package and asks VSWidgetPackageManager to check that plugin for an update. The other
 * overrides pass through to the base receiver, only log, or do nothing.
 */
package com.evmerel.fenvatec.widgetdownload;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.serviceicon.ServiceIconManager;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.widgetdownload.data.DownloadTipsData;
import com.evmerel.fenvatec.widgetdownload.mapper.PackageMapper;
import com.evmerel.fenvatec.widgetdownload.util.JsonUtils;
import com.vivo.push.g.c;
import com.vivo.push.g.d;
import com.vivo.push.sdk.BasePushMessageReceiver;

import java.util.List;

/**
 * Push消息广播接收类
 */
public class VSPushBroadReceiver extends BasePushMessageReceiver {

    /**
     * Passes straight to the base receiver, as do the other overloads below that only call super.
     */
    @Override
    public void a(Context context, int code, String message) {
        super.a(context, code, message);
    }

    @Override
    public void a(Context context, int code, List<String> list, String s) {
        super.a(context, code, list, s);
    }

    @Override
    public void a(Context context, int code, List<String> tagList, List<String> aliasList, String message) {
        super.a(context, code, tagList, aliasList, message);
    }

    /**
     * Only logs the message; unlike most overrides here, it does not call the base receiver.
     */
    @Override
    public void a(Context context, c cUPSNotificationMessage) {
        Logger.info("Launcher.PushBroadReceiver", "onNotificationMessageClicked upsNotificationMessage = " + cUPSNotificationMessage);
    }

    @Override
    public void a(Context context, d transmitMessage) {
        // The base receiver runs first, before the message is validated.
        super.a(context, transmitMessage);
        if (transmitMessage == null || null == transmitMessage.a()) {
            Logger.warn("Launcher.PushBroadReceiver", "TransmissionMessage is empty, so return!");
            return;
        }

        final String message = transmitMessage.a();
        Logger.info("Launcher.PushBroadReceiver", "onTransmissionMessage message:" + message);
        try {
            // Parsing, the service refresh and the update checks all sit in one try block, so any
            // exception ends handling of the whole message with a single log line.
            final DownloadTipsData data = JsonUtils.fromJson(message, DownloadTipsData.class);
            if (data == null || data.area == null || data.scene == null) {
                Logger.warn("Launcher.PushBroadReceiver", "data == null or data.getArea() == null or data.getScene() == null!");
                return;
            }
            // Messages for any other area are dropped without logging.
            if (!"00".equals(data.area)) {
                return;
            }
            if ("10".equals(data.scene) && "10".equals(data.type)) {
                ServiceIconManager.getInstance(FenvaTecLauncher.getInstance()).refresh();
            } else if ("11".equals(data.scene) && ("20".equals(data.type) || "21".equals(data.type))) {
                List<DownloadTipsData.DownloadItem> dataBeans = data.items;
                if (null == dataBeans || dataBeans.isEmpty()) {
                    Logger.warn("Launcher.PushBroadReceiver", "dataBeans is empty!");
                    return;
                }
                // Each item is handled on its own, and one with no matching app package is skipped
                // while the loop continues.
                for (DownloadTipsData.DownloadItem item : dataBeans) {
                    // 插件的包名
                    String pluginPkgName = item.pluginPackage;
                    // 通过插件包名找出主应用包名
                    String appPkgName = PackageMapper.getInstance().getAppPackage(pluginPkgName);
                    Logger.info("Launcher.PushBroadReceiver", "onTransmissionMessage : plupkg = " + pluginPkgName + ", appPkgName =" + appPkgName);
                    if (!TextUtils.isEmpty(appPkgName)) {
                        // Passes the plugin version read for each plugin, with the last argument
                        // false.
                        VSWidgetPackageManager.getInstance().pluginCheckUpdate(appPkgName, pluginPkgName, DeviceUtils2.getPluginVersion(pluginPkgName), false);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Launcher.PushBroadReceiver", "onTransmissionMessage e");
        }
    }

    /**
     * Ignores this callback and does not call the base receiver.
     */
    @Override
    public void a(Context context, String s) {

    }

    @Override
    public boolean a(Context context) {
        return super.a(context);
    }

    @Override
    public void b(Context context, int code, String message) {
        super.b(context, code, message);
    }

    @Override
    public void b(Context context, int code, List<String> list, List<String> list1, String s) {
        super.b(context, code, list, list1, s);
    }

    /**
     * Applies the same filtering as a(Context, d) but also returns a result. It returns false only
     * when scene "11" with type "20" or "21" matches, even if the item list is empty. In every
     * other case it returns true, including a null message, failed parsing, missing fields,
     * another area and the scene "10" refresh.
     */
    @Override
    public boolean b(Context context, c cUPSNotificationMessage) {
        if (cUPSNotificationMessage == null) {
            Logger.warn("Launcher.PushBroadReceiver", "onNotificationMessageArrived : upsNotificationMessage == null!");
            return true;
        }
        // The payload text comes from l() here, not from a() as in the transmitted-message
        // handler.
        final String message = cUPSNotificationMessage.l();
        Logger.info("Launcher.PushBroadReceiver", "onNotificationMessageArrived message:" + message);
        try {
            DownloadTipsData data = JsonUtils.fromJson(message, DownloadTipsData.class);
            Logger.info("Launcher.PushBroadReceiver", "data:" + data);
            if (data == null || data.area == null || data.scene == null) {
                Logger.warn("Launcher.PushBroadReceiver", "data == null or data.getArea() == null or data.getScene() == null!");
                return true;
            }
            if (!"00".equals(data.area)) {
                return true;
            }
            if ("10".equals(data.scene) && "10".equals(data.type)) {
                ServiceIconManager.getInstance(FenvaTecLauncher.getInstance()).refresh();
            } else if ("11".equals(data.scene) && ("20".equals(data.type) || "21".equals(data.type))) {
                List<DownloadTipsData.DownloadItem> dataBeans = data.items;
                if (dataBeans == null || dataBeans.isEmpty()) {
                    Logger.warn("Launcher.PushBroadReceiver", "dataBeans is empty!");
                    return false;
                }
                for (DownloadTipsData.DownloadItem item : dataBeans) {
                    // 插件的包名
                    String pluginPkgName = item.pluginPackage;
                    // 通过插件包名找出主应用包名
                    String appPkgName = PackageMapper.getInstance().getAppPackage(pluginPkgName);
                    Logger.info("Launcher.PushBroadReceiver", "onNotificationMessageArrived : plupkg = " + pluginPkgName + ", appPkgName =" + appPkgName);
                    if (!TextUtils.isEmpty(appPkgName)) {
                        VSWidgetPackageManager.getInstance().pluginCheckUpdate(appPkgName, pluginPkgName, DeviceUtils2.getPluginVersion(pluginPkgName), false);
                    }
                }
                // Returned after the update checks; the scene "10" branch instead falls through to
                // the true below.
                return false;
            }
        } catch (Exception e) {
            Logger.error("Launcher.PushBroadReceiver", "onNotificationMessageArrived e");
        }
        return true;
    }

    @Override
    public void c(Context context, int code, String message) {
        super.c(context, code, message);
    }

    @Override
    public void c(Context context, int code, List<String> list, List<String> list1, String s) {
        super.c(context, code, list, list1, s);
    }

    @Override
    public void d(Context context, int code, List<String> list, List<String> list1, String s) {
        super.d(context, code, list, list1, s);
    }

}
