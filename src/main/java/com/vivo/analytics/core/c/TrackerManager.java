package com.vivo.analytics.core.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import com.vivo.analytics.Callback;
import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.SdkConfig;
import com.vivo.analytics.core.event.BaseSingleEvent;
import com.vivo.analytics.core.event.Event;
import com.vivo.analytics.core.log.DebugLog;
import com.vivo.analytics.listener.PierceParamsCallback;
import com.vivo.analytics.listener.TraceIdCallback;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.analytics.trace.TraceStash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tracker behind VivoTracker, VivoSDKTracker and VivoTraceStash. Each app key has its own
 * settings (over the global ones), user tag, callback and queue of delayed events. Immediate
 * events are uploaded at once; delayed events wait in the queue until a manual report or a flush.
 * Uploads go, as JSON, to the report URLs the key's settings name (single or trace, immediate or
 * delayed); before init, without a URL, with reporting off or off Wi-Fi when only Wi-Fi is
 * allowed, events stay queued.
 */
public final class TrackerManager {
    private static final String TAG = "TrackerManager";
    /**
     * Connect and read timeout of each upload post, 15 seconds each.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * The settings every key starts from. Each key's own settings are merged over them for every
     * upload. Guarded by its own monitor.
     */
    private final Config globalConfig = new Config.Builder().build();
    private final Map<String, AppTracker> trackers = new ConcurrentHashMap<>();
    /**
     * One thread does all uploads, so the uploads of every key run one after another in submission
     * order and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "vivo-data-report"));
    /**
     * Written by init on any thread and read on the upload thread.
     */
    private volatile Context context;

    private TrackerManager() {
    }

    public static TrackerManager getInstance() {
        return Holder.INSTANCE;
    }

    private AppTracker tracker(String appKey) {
        // Null and empty keys share one tracker stored under "@none@".
        String key = TextUtils.isEmpty(appKey) ? "@none@" : appKey;
        AppTracker tracker = trackers.get(key);
        if (tracker == null) {
            // If two threads create a tracker at once, putIfAbsent keeps the first, and both
            // callers then use that one.
            trackers.putIfAbsent(key, new AppTracker(key));
            tracker = trackers.get(key);
        }
        return tracker;
    }

    /**
     * @param sdk true when an SDK inside the app reports under its own key and channel
     */
    public void init(Context ctx, String appKey, String channel, boolean sdk) {
        if (ctx != null) {
            // The application context is kept so that no activity is held. When it is null, the
            // given context is used. A null ctx leaves the earlier context in place.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        AppTracker tracker = tracker(appKey);
        tracker.channel = channel;
        tracker.sdk = sdk;
        // Until this flag is set, send keeps events queued instead of posting them.
        tracker.initialized = true;
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "init " + tracker.appKey + " channel:" + channel + " sdk:" + sdk);
        }
    }

    public void setGlobalConfig(Config config) {
        synchronized (globalConfig) {
            globalConfig.merge(config);
            // Copied inside the lock, so the flag always matches the merged settings.
            SdkConfig.overseasMode = globalConfig.isAppOverseas();
        }
    }

    /**
     * The application context given at init, null before.
     */
    public Context getContext() {
        return context;
    }

    public void setConfig(String appKey, Config config) {
        AppTracker tracker = tracker(appKey);
        synchronized (tracker) {
            tracker.config.merge(config);
        }
    }

    public void setUserTag(String appKey, String userTag) {
        // Read when the next body is built, so it also applies to events already queued.
        tracker(appKey).userTag = userTag;
    }

    public void onDelayEvent(String appKey, Event event) {
        if (event != null) {
            onDelayEvent(appKey, Collections.singletonList(event));
        }
    }

    public void onDelayEvent(String appKey, List<Event> events) {
        AppTracker tracker = tracker(appKey);
        synchronized (tracker) {
            // Rejected events are dropped, not queued. Nothing goes out until a manual report or
            // flush.
            tracker.delayed.addAll(accepted(events));
        }
    }

    public void onImmediateEvent(String appKey, Event event) {
        if (event != null) {
            onImmediateEvent(appKey, Collections.singletonList(event));
        }
    }

    public void onImmediateEvent(String appKey, List<Event> events) {
        final AppTracker tracker = tracker(appKey);
        final List<Event> accepted = accepted(events);
        // Nothing is submitted when every event was rejected.
        if (!accepted.isEmpty()) {
            // Runs on the upload thread. Events that cannot be sent fall into the delayed queue
            // and wait for the next manual report.
            executor.execute(() -> upload(tracker, accepted, true));
        }
    }

    public void registerCallback(String appKey, Callback callback) {
        // Read on the upload thread when an upload ends, so a new callback also hears about
        // uploads already running.
        tracker(appKey).callback = callback;
    }

    public void unRegisterCallback(String appKey) {
        tracker(appKey).callback = null;
    }

    /**
     * Uploads the queued delayed events now.
     */
    public void manualReport(String appKey) {
        final AppTracker tracker = tracker(appKey);
        // The queue is taken when this task runs, so events queued or requeued before then go with
        // it.
        executor.execute(() -> reportQueued(tracker));
    }

    /**
     * Hands every queued delayed event to the uploader, as a manual report does.
     */
    public void flush(String appKey) {
        // Returns before anything is sent. The upload runs later on the upload thread.
        manualReport(appKey);
    }

    /**
     * The device facts sent with each upload are read again for the next one.
     */
    public void refreshImei(String appKey) {
        // buildBody reads the model, Android version and package facts again when this is null.
        tracker(appKey).deviceParams = null;
    }

    /**
     * Makes the trace the current one and keeps its pierce parameters (a JSON object).
     */
    public void cacheTraceEvent(String appKey, String traceId, String piercingParams) {
        if (TextUtils.isEmpty(traceId)) {
            return;
        }
        // The trace becomes current even when the pierce parameters are absent or not JSON.
        TraceStash.getInstance().add(traceId);
        Map<String, String> params = parseParams(piercingParams);
        if (params != null) {
            // "{}" stores an empty map. Text that fails to parse stores nothing.
            TraceStash.cachePierceParams(traceId, params);
        }
    }

    public void popTraceEvent(String appKey, String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return;
        }
        TraceStash.getInstance().remove(traceId);
        // Both entries go, so requestCurrentPierceParams no longer finds this trace's parameters.
        TraceStash.getPierceParamCache().remove(traceId);
    }

    public void requestCurrentTraceId(String appKey, TraceIdCallback callback) {
        if (callback != null) {
            // Answered at once on the calling thread.
            callback.onTraceId(TraceStash.getInstance().getTraceId());
        }
    }

    public void requestCurrentPierceParams(String appKey, PierceParamsCallback callback) {
        if (callback == null) {
            return;
        }
        String traceId = TraceStash.getInstance().getTraceId();
        Map<String, String> params =
                traceId == null ? null : TraceStash.getPierceParamCache().get(traceId);
        // A copy is handed out, so the callback cannot change the cached parameters. The argument
        // is null when nothing is cached.
        callback.onPierceParams(params == null ? null : new HashMap<>(params));
    }

    /**
     * Drops null events and events whose parameters exceed the size limit.
     */
    private static List<Event> accepted(List<Event> events) {
        List<Event> result = new ArrayList<>();
        if (events == null) {
            return result;
        }
        for (Event event : events) {
            if (event == null) {
                continue;
            }
            // Events whose parameters exceed the limit are logged and never queued or sent.
            if (event.isParamsIllegal()) {
                DebugLog.log(TAG, "params too long, event dropped: " + event.getEventId());
                continue;
            }
            result.add(event);
        }
        return result;
    }

    private void reportQueued(AppTracker tracker) {
        List<Event> queued;
        synchronized (tracker) {
            // The queue is copied and cleared under the lock, and the post runs outside it. Events
            // added meanwhile wait for the next report.
            queued = new ArrayList<>(tracker.delayed);
            tracker.delayed.clear();
        }
        if (!queued.isEmpty()) {
            upload(tracker, queued, false);
        }
    }

    private Config effectiveConfig(AppTracker tracker) {
        // A fresh Config per upload: the global settings first, then the key's own over them,
        // leaving both sources unchanged.
        Config config = new Config.Builder().build();
        synchronized (globalConfig) {
            config.merge(globalConfig);
        }
        synchronized (tracker) {
            config.merge(tracker.config);
        }
        return config;
    }

    /**
     * Uploads single and trace events separately, each to its URL. Events that cannot be sent
     * go back to the key's delayed queue.
     */
    private void upload(AppTracker tracker, List<Event> events, boolean immediate) {
        Config config = effectiveConfig(tracker);
        List<Event> traces = new ArrayList<>();
        List<Event> singles = new ArrayList<>();
        // Each event lands in exactly one list, chosen by its type.
        for (Event event : events) {
            (event.getEventType() == Event.EVENT_TYPE_TRACE ? traces : singles).add(event);
        }
        // Events requeued after an immediate upload later go out through the delayed URLs.
        String traceUrl = immediate ? config.getTraceImdUrl() : config.getTraceDelayUrl();
        String singleUrl = immediate ? config.getSingleImdUrl() : config.getSingleDelayUrl();
        // Traces go before singles, and the failure of one batch does not stop the other.
        send(tracker, config, traceUrl, traces);
        send(tracker, config, singleUrl, singles);
    }

    private void send(AppTracker tracker, Config config, String url, List<Event> events) {
        if (events.isEmpty()) {
            return;
        }
        // These conditions can change later, so the events are requeued rather than dropped, and
        // the callback is not told.
        if (!tracker.initialized || TextUtils.isEmpty(url) || !config.isReportEnable()
                || (config.isOnlyWifiReport() && !isOnWifi())) {
            DebugLog.log(TAG, "report not possible now, " + events.size() + " events kept");
            requeue(tracker, events);
            return;
        }
        // Any status other than 200 counts as a failure.
        boolean success = post(url, buildBody(tracker, events));
        if (!success) {
            // Failed events are retried only by the next manual report or flush.
            requeue(tracker, events);
        }
        // The callback is read once, so an unregister in between cannot null it. It runs on the
        // upload thread.
        Callback callback = tracker.callback;
        if (callback != null) {
            callback.onReportResult(success, events.size());
        }
    }

    private static void requeue(AppTracker tracker, List<Event> events) {
        synchronized (tracker) {
            tracker.delayed.addAll(events);
        }
    }

    private String buildBody(AppTracker tracker, List<Event> events) {
        JSONObject body = new JSONObject();
        try {
            body.put("appKey", tracker.appKey);
            // A null channel or user tag is sent as an empty string, so the body always has these
            // keys.
            body.put("channel", tracker.channel == null ? "" : tracker.channel);
            body.put("sdk", tracker.sdk);
            body.put("userTag", tracker.userTag == null ? "" : tracker.userTag);
            Map<String, String> device = tracker.deviceParams;
            // Device facts are read once per key and reused until refreshImei clears them.
            if (device == null) {
                device = deviceParams();
                tracker.deviceParams = device;
            }
            body.put("device", new JSONObject(device));
            JSONArray array = new JSONArray();
            for (Event event : events) {
                JSONObject item = new JSONObject();
                item.put("eventId", event.getEventId());
                item.put("type", event.getEventType());
                item.put("createTime", event.getCreateTime());
                item.put("params", new JSONObject(event.getParams()));
                if (event instanceof BaseSingleEvent) {
                    item.put("startTime", ((BaseSingleEvent) event).getStartTime());
                    item.put("duration", ((BaseSingleEvent) event).getDuration());
                }
                if (event instanceof TraceEvent) {
                    TraceEvent trace = (TraceEvent) event;
                    item.put("traceId", trace.getTraceId());
                    Map<String, String> pierce = trace.getCommitPierceParams();
                    if (pierce != null) {
                        item.put("pierceParams", new JSONObject(pierce));
                    }
                }
                array.put(item);
            }
            body.put("events", array);
        } catch (JSONException e) {
            // On a JSON error the body holds only the fields put before it, and that body is still
            // sent.
            DebugLog.debug(TAG, "build body error", e);
        }
        return body.toString();
    }

    private Map<String, String> deviceParams() {
        Map<String, String> params = new HashMap<>();
        params.put("model", android.os.Build.MODEL);
        params.put("av", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("an", android.os.Build.VERSION.RELEASE);
        Context ctx = context;
        if (ctx != null) {
            params.put("pkgName", ctx.getPackageName());
            // Any failure to read the version leaves appVersion empty instead of absent.
            try {
                params.put("appVersion", String.valueOf(ctx.getPackageManager()
                        .getPackageInfo(ctx.getPackageName(), 0).getLongVersionCode()));
            } catch (Exception e) {
                params.put("appVersion", "");
            }
        }
        return params;
    }

    private boolean isOnWifi() {
        Context ctx = context;
        // Without a context the device counts as off Wi-Fi, so keys limited to Wi-Fi keep their
        // events.
        if (ctx == null) {
            return false;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Decided by the active network's transport. With no active network the capabilities
            // are null, and the result is false.
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The stream is closed before the response code is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            DebugLog.log(TAG, "report " + url + " response " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            DebugLog.debug(TAG, "report " + url + " failed", e);
            return false;
        } finally {
            if (conn != null) {
                // Disconnects on every path, including failures to connect or write.
                conn.disconnect();
            }
        }
    }

    private static Map<String, String> parseParams(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> params = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are stored as text, so {"a":1} gives a = "1".
                params.put(key, object.optString(key));
            }
            return params;
        } catch (JSONException e) {
            // Text that is not a JSON object gives null, so no parameters are cached.
            DebugLog.debug(TAG, "pierce params not json: " + json);
            return null;
        }
    }

    /**
     * What the tracker keeps for one app key.
     */
    private static final class AppTracker {
        final String appKey;
        final Config config = new Config.Builder().build();
        /**
         * The delayed queue and config are only touched while holding this AppTracker's monitor.
         */
        final List<Event> delayed = new ArrayList<>();
        /**
         * Written from API threads and read on the upload thread, hence volatile.
         */
        volatile String channel;
        volatile boolean sdk;
        volatile boolean initialized;
        volatile String userTag;
        volatile Callback callback;
        volatile Map<String, String> deviceParams;

        AppTracker(String appKey) {
            this.appKey = appKey;
        }
    }

    private static final class Holder {
        /**
         * Created on the first getInstance call. Class initialization makes the creation
         * thread-safe.
         */
        private static final TrackerManager INSTANCE = new TrackerManager();
    }
}
