/*
 * Static entry points for reporting under an explicit appKey, so several keys can be configured,
 * initialized and reported separately. Each method forwards to the TrackerManager singleton with
 * the caller's key. init passes the channel and true as the last argument, where VivoTracker's
 * init passes an empty channel and false.
 */
package com.vivo.analytics;

import android.content.Context;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.c.TrackerManager;
import com.vivo.analytics.core.event.Event;

import java.util.List;

/**
 * 数据收集及上报的SDK
 */
public final class VivoSDKTracker {
    /**
     * No instances; all members are static.
     */
    private VivoSDKTracker() {
    }

    /**
     * 设置对应app的config
     *
     * @param config
     * @param appKey
     */
    public static void setConfig(String appKey, Config config) {
        TrackerManager.getInstance().setConfig(appKey, config);
    }

    /**
     * 初始化
     *
     * @param context  app的上下文环境
     * @param appKey
     * @param channel  app渠道号
     */
    public static void init(Context context, String appKey, String channel) {
        // The channel and true are passed through as given, with no checks here.
        TrackerManager.getInstance().init(context, appKey, channel, true);
    }

    /**
     * 设置当前app用户的标签
     *
     * @param userTag  当前用户的标签
     */
    public static void setUserTag(String appKey, String userTag) {
        TrackerManager.getInstance().setUserTag(appKey, userTag);
    }

    /**
     * 延时上报事件
     *
     * @param event
     */
    public static void onDelayEvent(String appKey, final Event event) {
        // Delay and immediate methods differ only in the TrackerManager method called.
        TrackerManager.getInstance().onDelayEvent(appKey, event);
    }

    public static void onDelayEvent(String appKey, final List<Event> events) {
        // The list is forwarded as given, with no null or empty check, unlike the list wrappers in
        // VivoDataReport.
        TrackerManager.getInstance().onDelayEvent(appKey, events);
    }

    /**
     * 立即上报事件
     *
     * @param event
     */
    public static void onImmediateEvent(String appKey, final Event event) {
        TrackerManager.getInstance().onImmediateEvent(appKey, event);
    }

    public static void onImmediateEvent(String appKey, final List<Event> events) {
        TrackerManager.getInstance().onImmediateEvent(appKey, events);
    }

    /**
     * 注册回调
     *
     * @param callback  回调
     */
    public static void registerCallback(String appKey, Callback callback) {
        // The callback is registered per key; unRegisterCallback needs only the key.
        TrackerManager.getInstance().registerCallback(appKey, callback);
    }

    /**
     * 取消回调
     */
    public static void unRegisterCallback(String appKey) {
        TrackerManager.getInstance().unRegisterCallback(appKey);
    }

    /**
     * 手动触发上报
     */
    public static void manualReport(String appKey) {
        TrackerManager.getInstance().manualReport(appKey);
    }

    /**
     * 立即上报已保存的上报信息
     */
    public static void flush(String appKey) {
        TrackerManager.getInstance().flush(appKey);
    }

    /**
     * 刷新sdk管理的imei
     */
    public static void refreshImei(String appKey) {
        // Refresh applies to the given key; VivoTracker.refreshImei uses "@none@".
        TrackerManager.getInstance().refreshImei(appKey);
    }
}
