/*
 * Static entry points for the default app. Most methods forward to the TrackerManager singleton
 * with the fixed key "@none@"; init(Context, String) passes the caller's appKey instead, and
 * setGlobalConfig takes no key. VivoSDKTracker exposes the same TrackerManager calls with a
 * caller-chosen key. Webview registration creates a new JS manager per call and keeps no
 * reference, so attach and detach run on different instances.
 */
package com.vivo.analytics;

import android.content.Context;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.c.TrackerManager;
import com.vivo.analytics.core.log.DebugLog;
import com.vivo.analytics.core.event.Event;
import com.vivo.analytics.web.V5WebJSManager;
import com.vivo.analytics.web.WebJSManager;
import com.vivo.v5.webkit.WebView;

import java.util.List;

/**
 * 数据收集及上报的SDK
 */
public final class VivoTracker {
    /**
     * Log tag for the webview methods' debug lines.
     */
    private static final String TAG = "VivoTracker";

    private VivoTracker() {
    }

    /**
     * 设置全局的config
     *
     * @param config
     */
    public static void setGlobalConfig(Config config) {
        // Global config, not tied to a key; setConfig below targets "@none@" only.
        TrackerManager.getInstance().setGlobalConfig(config);
    }

    /**
     * 设置config
     *
     * @param config
     */
    public static void setConfig(Config config) {
        TrackerManager.getInstance().setConfig("@none@", config);
    }

    /**
     * 初始化
     *
     * @param context  app的上下文环境
     */
    public static void init(Context context) {
        // Empty channel and false as the last argument; VivoSDKTracker.init passes a real channel
        // and true.
        TrackerManager.getInstance().init(context, "@none@", "", false);
    }

    /**
     * 初始化
     *
     * @param context  app的上下文环境
     * @param appKey
     */
    public static void init(Context context, String appKey) {
        // The caller's appKey is used here, but later keyless calls such as onDelayEvent still
        // send to "@none@", not to this key.
        TrackerManager.getInstance().init(context, appKey, "", false);
    }

    /**
     * 设置当前app用户的标签
     *
     * @param userTag  当前用户的标签
     */
    public static void setUserTag(String userTag) {
        TrackerManager.getInstance().setUserTag("@none@", userTag);
    }

    /**
     * 延时上报事件
     *
     * @param event
     */
    public static void onDelayEvent(final Event event) {
        TrackerManager.getInstance().onDelayEvent("@none@", event);
    }

    public static void onDelayEvent(final List<Event> events) {
        // Single and list overloads share the "@none@" key; lists are forwarded without a null or
        // empty check.
        TrackerManager.getInstance().onDelayEvent("@none@", events);
    }

    /**
     * 立即上报事件
     *
     * @param event
     */
    public static void onImmediateEvent(final Event event) {
        TrackerManager.getInstance().onImmediateEvent("@none@", event);
    }

    public static void onImmediateEvent(final List<Event> events) {
        TrackerManager.getInstance().onImmediateEvent("@none@", events);
    }

    /**
     * 注册回调
     *
     * @param callback  回调
     */
    public static void registerCallback(Callback callback) {
        // The callback is bound to "@none@"; unRegisterCallback removes it by that key.
        TrackerManager.getInstance().registerCallback("@none@", callback);
    }

    /**
     * 取消回调
     */
    public static void unRegisterCallback() {
        TrackerManager.getInstance().unRegisterCallback("@none@");
    }

    /**
     * 手动触发上报
     */
    public static void manualReport() {
        TrackerManager.getInstance().manualReport("@none@");
    }

    /**
     * 立即上报已保存的上报信息
     */
    public static void flush() {
        TrackerManager.getInstance().flush("@none@");
    }

    /**
     * 刷新sdk管理的imei
     */
    public static void refreshImei() {
        TrackerManager.getInstance().refreshImei("@none@");
    }

    /**
     * 注册webview
     *
     * @param webview
     */
   public static void registerWebview(android.webkit.WebView webview) {
       // The debug line is written only when DebugLog.enabled is true.
       if (DebugLog.enabled) {
           DebugLog.log(TAG, "registerWebview() enter");
       }
       // A new manager is made per call and no reference is kept after attach.
       WebJSManager webJSManager = new WebJSManager();
       webJSManager.attach(webview);
   }

   public static void unRegisterWebview(android.webkit.WebView webview) {
       if (DebugLog.enabled) {
           DebugLog.log(TAG, "unRegisterWebview() enter");
       }
       // Detach runs on a fresh instance, not the one that attached.
       WebJSManager webJSManager = new WebJSManager();
       webJSManager.detach(webview);
   }

   public static void registerV5Webview(WebView v5WebView) {
       if (DebugLog.enabled) {
           DebugLog.log(TAG, "registerWebview() enter");
       }
       // Same pattern as registerWebview, using V5WebJSManager for the com.vivo.v5.webkit WebView
       // type.
       V5WebJSManager v5WebJSManager  = new V5WebJSManager ();
       v5WebJSManager.attach(v5WebView);
   }

   public static void unRegisterV5Webview(WebView v5WebView) {
       if (DebugLog.enabled) {
           DebugLog.log(TAG, "unRegisterV5Webview() enter");
       }
       // As with the standard view, detach uses a new V5WebJSManager.
       V5WebJSManager v5WebJSManager = new V5WebJSManager();
       v5WebJSManager.detach(v5WebView);
   }

}
