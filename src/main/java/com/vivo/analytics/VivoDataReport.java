/*
 * Deprecated singleton facade kept for older callers, holding no instance state: apart from
 * getInstance, each method with a body forwards to VivoTracker, VivoSDKTracker or VivoTraceStash.
 * Calls without an appKey go to VivoTracker, which mostly targets the default "@none@" key, while
 * the BySDK and appKey overloads route to VivoSDKTracker with the caller's key. Each option setter
 * builds a Config from a fresh Config.Builder carrying just one option and passes it either as
 * global config or as the config for one key. Trace event lists are checked and copied into
 * List<Event> before they are forwarded.
 */
package com.vivo.analytics;

import android.content.Context;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.event.Event;
import com.vivo.analytics.core.event.EventConverter;
import com.vivo.analytics.listener.PierceParamsCallback;
import com.vivo.analytics.listener.TraceIdCallback;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.v5.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据收集及上报的入口类
 */
@Deprecated
public final class VivoDataReport {
    private static final String TAG = "VivoDataReport";

    @Deprecated
    public static VivoDataReport getInstance() {
        // Returns the single instance created by InstanceHolder; the class has no instance fields,
        // so callers share behaviour rather than state.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so the holder's instance is the only one.
     */
    private VivoDataReport() {
    }

    @Deprecated
    public static void setDebug(boolean isDebug) {
    }

    @Deprecated
    public void setResident(boolean resident) {

    }

    @Deprecated
    public static void setLowPowerThreshold(int threshold) {
        // Goes through setGlobalConfig rather than the per-key setConfig used by setWifiReport or
        // setIdentifiers; the Config sets only the threshold.
        VivoTracker.setGlobalConfig(new Config.Builder().setLowPowerThreshold(threshold).build());
    }

    @Deprecated
    public static void enableUpload(boolean enable) {
        // Upload on/off is also sent as global config, with only this one option set on the
        // builder.
        VivoTracker.setGlobalConfig(new Config.Builder().setReportEnable(enable).build());
    }

    @Deprecated
    public static void enableUploadWhenLowPower(boolean enable) {
        VivoTracker.setGlobalConfig((new Config.Builder()).setReportEnableWhenLowPower(enable).build());
    }

    @Deprecated
    public static void enableUploadWhenSavePower(boolean enable) {
        VivoTracker.setGlobalConfig((new Config.Builder()).setReportEnableWhenSavePower(enable).build());
    }

    @Deprecated
    public static void enableUploadWhenScreenOff(boolean enable) {
        // Same global-config route as enableUpload, for the screen-off condition.
        VivoTracker.setGlobalConfig((new Config.Builder()).setReportEnableWhenScreenOff(enable).build());
    }

    /**
     * 初始化
     *
     * @param context  app的上下文环境
     */
    @Deprecated
    public void init(Context context) {
        // VivoTracker.init initializes the "@none@" key with an empty channel and false as the
        // last argument.
        VivoTracker.init(context);
    }

    @Deprecated
    public void init(Context context, String appKey) {
        // Uses the given appKey, but VivoTracker still passes an empty channel and false, unlike
        // initBySDK, which passes the channel and true.
        VivoTracker.init(context, appKey);
    }

    @Deprecated
    public void setUserTag(String userTag) {
        // The tag is set on "@none@"; setUserTag(appKey, userTag) targets a chosen key.
        VivoTracker.setUserTag(userTag);
    }

    @Deprecated
    public void setWifiReport() {
        // Per-key config for "@none@" via VivoTracker.setConfig, with only the Wi-Fi-only option
        // set.
        VivoTracker.setConfig(new Config.Builder().setOnlyWifiReport(true).build());
    }

    /**
     * 设置是否开启id转换
     *
     * @param enable true开启，false-关闭
     */
    @Deprecated
    public void enableIdTransform(boolean enable) {
        // Per-key config for "@none@" carrying only the id transform flag.
        VivoTracker.setConfig(new Config.Builder().setIdTransformEnable(enable).build());
    }

    @Deprecated
    public void setIdentifiers(int identifier) {
        // Per-key config for "@none@" carrying only the identifier value.
        VivoTracker.setConfig(new Config.Builder().setIdentifiers(identifier).build());
    }

    @Deprecated
    public void setOverseaIdentifiers(int identifier) {
        VivoTracker.setConfig(new Config.Builder().setOverseaIdentifiers(identifier).build());
    }

    @Deprecated
    public void setAppOverseas(boolean isOverseas) {
        // Unlike the identifier setters above, overseas status goes to the global config.
        VivoTracker.setGlobalConfig(new Config.Builder().setAppOverseas(isOverseas).build());
    }

    @Deprecated
    public void initialize() {

    }

    @Deprecated
    public void onExit() {
    }

    /**
     * 将单次事件转换后延时上报
     *
     * @param event
     */
    @Deprecated
    public void onMonitorDelayEvent(final SingleEvent event) {
        // EventConverter turns the SingleEvent into the Event passed on; the onSingle methods
        // below pass the SingleEvent unconverted.
        VivoTracker.onDelayEvent(EventConverter.convert(event));
    }

    /**
     * 将单次事件转换后按appKey延时上报
     *
     * @param appKey
     * @param event
     */
    @Deprecated
    public void onMonitorDelayEventBySDK(String appKey, final SingleEvent event) {
        // Same conversion, but reported under the given appKey through VivoSDKTracker.
        VivoSDKTracker.onDelayEvent(appKey, EventConverter.convert(event));
    }

    /**
     * 将单次事件转换后立即上报
     *
     * @param event
     */
    @Deprecated
    public void onMonitorImmediateEvent(final SingleEvent event) {
        VivoTracker.onImmediateEvent(EventConverter.convert(event));
    }

    /**
     * 按appKey立即上报单次事件
     *
     * @param event
     */
    @Deprecated
    public void onMonitorImmediateEventBySDK(String appKey, final SingleEvent event) {
        // Converted first, like onMonitorDelayEventBySDK.
        VivoSDKTracker.onImmediateEvent(appKey, EventConverter.convert(event));
    }

    /**
     * 立即上报用户的单次触发事件
     *
     * @param event   单次触发事件的信息
     */
    @Deprecated
    public void onSingleImemediateEventBySDK(String appKey, final SingleEvent event) {
        // The misspelled name only forwards to onSingleImmediateEventBySDK, so both behave the
        // same.
        onSingleImmediateEventBySDK(appKey, event);
    }

    /**
     * 延时上报用户的单次触发事件
     *
     * @param event  单次触发事件的信息
     */
    @Deprecated
    public void onSingleDelayEvent(final SingleEvent event) {
        // The SingleEvent is passed as an Event with no conversion step.
        VivoTracker.onDelayEvent(event);
    }

    /**
     * 延时上报用户的单次触发事件
     *
     * @param event  单次触发事件的信息
     */
    @Deprecated
    public void onSingleDelayEventBySDK(String appKey, final SingleEvent event) {
        VivoSDKTracker.onDelayEvent(appKey, event);
    }

    /**
     * 立即上报用户的单次触发事件
     *
     * @param event   单次触发事件的信息
     */
    @Deprecated
    public void onSingleImmediateEvent(final SingleEvent event) {
        VivoTracker.onImmediateEvent(event);
    }

    /**
     * 立即上报用户的单次触发事件
     *
     * @param appKey
     * @param event   单次触发事件的信息
     */
    @Deprecated
    public void onSingleImmediateEventBySDK(String appKey, final SingleEvent event) {
        VivoSDKTracker.onImmediateEvent(appKey, event);
    }

    /**
     * 并不立即上报，用于可接受延迟上报数据
     *
     * @param traceEvent  单次触发事件的信息
     */
    @Deprecated
    public void onTraceDelayEvent(TraceEvent traceEvent) {
        // A single TraceEvent is accepted as an Event directly; only the list overloads need
        // copying.
        VivoTracker.onDelayEvent(traceEvent);
    }

    /**
     * 并不立即上报，用于可接受延迟上报数据
     *
     * @param traceEvents  单次触发事件的信息
     */
    public void onTraceDelayEvent(List<TraceEvent> traceEvents) {
        // A null or empty list is ignored, so nothing reaches the tracker.
        if (traceEvents != null && traceEvents.size() > 0) {
            // Copied into a List<Event> because Java generics are invariant: a List<TraceEvent>
            // cannot be passed where List<Event> is expected. The list is sized to the input, e.g.
            // three trace events give a three-element list.
            List<Event> events = new ArrayList<>(traceEvents.size());
            events.addAll(traceEvents);
            VivoTracker.onDelayEvent(events);
        }
    }

    @Deprecated
    public void onTraceDelayEventBySDK(String appKey, TraceEvent traceEvent) {
        VivoSDKTracker.onDelayEvent(appKey, traceEvent);
    }

    public void onTraceDelayEventBySDK(String appKey, List<TraceEvent> traceEvents) {
        // Same null/empty guard and copy as onTraceDelayEvent(List), but routed by appKey.
        if (traceEvents != null && traceEvents.size() > 0) {
            List<Event> events = new ArrayList<>(traceEvents.size());
            events.addAll(traceEvents);
            VivoSDKTracker.onDelayEvent(appKey, events);
        }
    }

    /**
     * 立即上报，保障用户的触发事件上报时效
     *
     * @param traceEvent  单次触发事件的信息
     */
    @Deprecated
    public void onTraceImediateEvent(TraceEvent traceEvent) {
        VivoTracker.onImmediateEvent(traceEvent);
    }

    /**
     * 立即上报，保障用户的触发事件上报时效
     *
     * @param traceEvents  单次触发事件的信息
     */
    public void onTraceImediateEvent(List<TraceEvent> traceEvents) {
        // Same guard and copy as the delayed list overload; the list then goes to the immediate
        // path.
        if (traceEvents != null && traceEvents.size() > 0) {
            List<Event> events = new ArrayList<>(traceEvents.size());
            events.addAll(traceEvents);
            VivoTracker.onImmediateEvent(events);
        }
    }

    @Deprecated
    public void onTraceImediateEventBySDK(String appKey, TraceEvent traceEvent) {
        VivoSDKTracker.onImmediateEvent(appKey, traceEvent);
    }

    public void onTraceImediateEventBySDK(String appKey, List<TraceEvent> traceEvents) {
        // Same guard and copy, sent immediately under the given appKey.
        if (traceEvents != null && traceEvents.size() > 0) {
            List<Event> events = new ArrayList<>(traceEvents.size());
            events.addAll(traceEvents);
            VivoSDKTracker.onImmediateEvent(appKey, events);
        }
    }

    /**
     * 缓存traceId对应的透传参数
     *
     * @param traceId
     * @param piercingParams 透传参数
     */
    @Deprecated
    public void cacheTraceEvent(String traceId, String piercingParams) {
        // VivoTraceStash stores this under the default "@none@" key.
        VivoTraceStash.cacheTraceEvent(traceId, piercingParams);
    }

    /**
     * 获取当前的透传参数集合
     */
    @Deprecated
    public void getPierceParams(final PierceParamsCallback callback) {
        // The result arrives through the callback, not as a return value.
        VivoTraceStash.requestCurrentPierceParams(callback);
    }

    @Deprecated
    public void getTraceId(final TraceIdCallback callback) {
        // The current trace id for "@none@" is delivered through the callback.
        VivoTraceStash.requestCurrentTraceId(callback);
    }

    /**
     * 弹出当前traceId对应的透传参数集合
     */
    @Deprecated
    public void popTraceEvent(String traceId) {
        // Removes the parameters cached for traceId under "@none@".
        VivoTraceStash.popTraceEvent(traceId);
    }

    /**
     * 刷新sdk管理的imei
     */
    @Deprecated
    public void refreshImei() {
        // Refreshes for "@none@" only; VivoSDKTracker.refreshImei takes a key.
        VivoTracker.refreshImei();
    }

    /**
     * 手动触发上报
     */
    @Deprecated
    public void manualReport() {
        // Reports for "@none@"; manualReportBySDK does the same for a chosen key.
        VivoTracker.manualReport();
    }

    /**
     * 手动触发指定appKey的上报
     */
    @Deprecated
    public void manualReportBySDK(String appKey) {
        VivoSDKTracker.manualReport(appKey);
    }

    /**
     * 立即上报sdk中已保存的上报信息
     */
    @Deprecated
    public void flush() {
        // Flushes "@none@"; flush(String) flushes a chosen key.
        VivoTracker.flush();
    }

    /**
     * 立即上报sdk中指定appKey已保存的上报信息
     */
    @Deprecated
    public void flush(String appKey) {
        VivoSDKTracker.flush(appKey);
    }

    /**
     * 设置指定appKey的用户标签
     */
    @Deprecated
    public void setUserTag(String appKey, String userTag) {
        // Sets the tag on the given key, not on "@none@".
        VivoSDKTracker.setUserTag(appKey, userTag);
    }

    /**
     * 打开wifi上报
     * 传入不同的appKey，开启不同的wifi上报
     */
    @Deprecated
    public void setWifiReport(String appKey) {
        // Config for the given key only, with just the Wi-Fi-only option set.
        VivoSDKTracker.setConfig(appKey, new Config.Builder().setOnlyWifiReport(true).build());
    }

    /**
     * 开启或关闭id转换
     * 传入不同的appKey，开启或关闭不同的id转换
     */
    @Deprecated
    public void enableIdTransform(String appKey, boolean isHandled) {
        // isHandled is passed as the id transform enable flag for this key.
        VivoSDKTracker.setConfig(appKey, new Config.Builder().setIdTransformEnable(isHandled).build());
    }

    @Deprecated
    public void setIdentifiers(String appKey, int identifier) {
        VivoSDKTracker.setConfig(appKey, new Config.Builder().setIdentifiers(identifier).build());
    }

    @Deprecated
    public void setOverseaIdentifiers(String appKey, int identifier) {
        VivoSDKTracker.setConfig(appKey, new Config.Builder().setOverseaIdentifiers(identifier).build());
    }

    @Deprecated
    public void initBySDK(Context context, String appKey, String channelId) {
        // Unlike init, this path passes a channel and true as the last argument.
        VivoSDKTracker.init(context, appKey, channelId);
    }

    @Deprecated
    public void checkBasicConfiguration(Context context) {
    }

    /**
     * 注册webview
     *
     * @param webview
     */
    @Deprecated
    public void registerWebview(android.webkit.WebView webview) {
        // Each call attaches a new WebJSManager to the view.
        VivoTracker.registerWebview(webview);
    }

    public void unRegisterWebview(android.webkit.WebView webView) {
        // Detach runs on a new manager instance, not the one used for registration.
        VivoTracker.unRegisterWebview(webView);
    }

    @Deprecated
    public void registerV5Webview(WebView v5WebView) {
        // Same as registerWebview, for the com.vivo.v5.webkit WebView type.
        VivoTracker.registerV5Webview(v5WebView);
    }

    public void unRegisterV5Webview(WebView v5WebView) {
        VivoTracker.unRegisterV5Webview(v5WebView);
    }


    /**
     * Holder idiom: the JVM initializes this class, and so creates INSTANCE, on the first
     * getInstance call, exactly once and thread-safely without locks.
     */
    private static final class InstanceHolder {
        private static final VivoDataReport INSTANCE = new VivoDataReport();
    }
}
