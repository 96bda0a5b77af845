/*
 * Decides whether a statistics event may be reported for a given mid by looking it up in an
 * in-memory map built from a JSON config file. isEventEnabled answers from the map when the mid is
 * cached; otherwise it returns the caller's default and, if the file exists, posts a read request
 * to a background handler thread. MyHandler parses the file into the map and, after the first
 * successful parse, starts a file observer. The observer posts a new read when the file is
 * written, and clears the map and stops watching once the file is gone. The map is static and
 * concurrent because the handler thread writes it while callers' threads read it.
 */
package com.vivo.vcodetransfer.eventctrl;

import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.vcodetransfer.utils.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import vivo.util.VLog;

/**
 * 事件点上报控制类
 * <br>
 * 调用 {@link #isEventEnabled(String, String, boolean)} 判断是否上报统计
 * <br>
 * msg格式示例：
 * <pre>
 *   [
 *    {
 *      "mid": "11437",
 *       "events": [
 *          "20701",
 *          "20702",
 *          "20703",
 *          "20704",
 *          "20705",
 *          "20706",
 *          "20707",
 *          "20708",
 *          "20709",
 *          "20710",
 *          "20711",
 *          "20712",
 *          "20713",
 *          "20090"
 *      ]
 *    },
 *    {
 *      ...
 *    }
 *  ]
 * </pre>
 */
public class EventTrackingCtrl {
    private static final String TAG = "VCode/EventControl";
    private static final String PATH = "/data/bbkcore/vcode/ctrl/config.json";
    private static final File CTRL_CONFIG_FILE = new File(PATH);
    /**
     * Maps each mid to its enabled events; a mid present with an empty set has every event
     * disabled, while an absent mid falls back to the caller's default.
     */
    private static final ConcurrentHashMap<String, Set<String>> ENABLED_EVENT_MAPS = new ConcurrentHashMap<>();
    private static final int MSG_READ_CONFIG = 1;
    /**
     * Created only after a successful load and reset to null when the file is deleted, so the next
     * successful load registers a fresh observer.
     */
    private static volatile VCodeFileObserver sConfigObserver;
    private Handler mHandler;

    private EventTrackingCtrl() {
        // Reads and parses run on this dedicated thread, so callers of isEventEnabled never wait
        // on file I/O.
        HandlerThread handlerThread = new HandlerThread("VCode#EventControl#" + Thread.currentThread().getName());
        handlerThread.start();
        mHandler = new MyHandler(handlerThread.getLooper());
    }

    public static EventTrackingCtrl getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Runs on the observer's callback; dropping the observer lets a later successful load create a
     * new one, and clearing the map makes every lookup return its default.
     */
    private void onConfigFileDelete() {
        if (sConfigObserver != null) {
            sConfigObserver.stopWatching();
            sConfigObserver = null;
        }
        ENABLED_EVENT_MAPS.clear();
    }

    private void updateConfig() {
        // Several requests may queue up; after a successful load the handler discards the rest.
        mHandler.sendEmptyMessage(MSG_READ_CONFIG);
    }

    /**
     * @return true已开启
     */
    public boolean isEventEnabled(String mid, String event, boolean defaultValue) {
        // Example: with config [{"mid":"11437","events":["20701"]}], ("11437","20701",false)
        // returns true and ("11437","20702",true) returns false, because a cached mid overrides
        // the default.
        if (ENABLED_EVENT_MAPS.containsKey(mid)) {
            VLog.d(TAG, "get ctrl config from cache");
            Set<String> enableEvents = ENABLED_EVENT_MAPS.get(mid);
            return enableEvents != null && enableEvents.contains(event);
        }
        if (CTRL_CONFIG_FILE.exists()) {
            VLog.d(TAG, "async get ctrl config");
            updateConfig();
        } else {
            VLog.d(TAG, "config file not exists");
        }
        // The first call for an uncached mid gets the default even though a load was just
        // requested; later calls see the parsed result.
        return defaultValue;
    }

    public static class Holder {
        /**
         * Created on the first getInstance call through class initialization, which also starts
         * the handler thread exactly once.
         */
        private static final EventTrackingCtrl INSTANCE = new EventTrackingCtrl();

        private Holder() {}
    }

    public static class VCodeFileObserver extends FileObserver {
        private final static int IGNORE = 0x08000;

        private VCodeFileObserver() {
            super(PATH, FileObserver.MODIFY | FileObserver.CLOSE_WRITE
                    | FileObserver.DELETE | FileObserver.DELETE_SELF);
        }

        /**
         * 注册时：
         * 设置有哪些事件则检测哪些事件
         * <p>onEvent 相关event是int型，在ALL_EVENTS 0xfff中
         * <p>文件变化：2 IN_MODIFY + 8 IN_CLOSE_WRITE （+512 IN_DELETE +1024 IN_DELETE_SELF）
         */
        @Override
        public void onEvent(int i, String s) {
            // Masks off flag bits outside ALL_EVENTS so the plain event type can be compared.
            int event = i & ALL_EVENTS;
            if (event == MODIFY || event == CLOSE_WRITE) {
                VLog.d(TAG, "config file modified! update ctrl");
                getInstance().updateConfig();
            } else if (event == DELETE || event == DELETE_SELF) {
                // Checks the file rather than trusting the event, so the cached config is kept
                // whenever the file still exists.
                if (!CTRL_CONFIG_FILE.exists()) {
                    VLog.d(TAG, "config file deleted! clear ctrl");
                    getInstance().onConfigFileDelete();
                }
            } else if (i == IGNORE && !CTRL_CONFIG_FILE.exists()) {
                //监听被移除（IN_IGNORED）且文件已不存在
                VLog.d(TAG, "config file deleted! clear ctrl");
                getInstance().onConfigFileDelete();
            }
        }
    }

    public static class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        /**
         * 更新配置
         * <p>先清除旧配置再解析新的
         */
        private boolean loadConfig() {
            VLog.d(TAG, "[load config] start...");
            if (!CTRL_CONFIG_FILE.exists()) {
                return false;
            }
            try {
                String content = FileUtil.readFile(TAG, CTRL_CONFIG_FILE);
                if (TextUtils.isEmpty(content)) {
                    VLog.w(TAG, "ctrl config empty");
                    return false;
                }
                // Cleared only after a non-empty read, so an empty file keeps the previous config;
                // if parsing throws after this, the map holds only the entries put before the
                // error.
                ENABLED_EVENT_MAPS.clear();
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    // Entries without a mid are skipped; a duplicate mid keeps the events of the
                    // later entry.
                    String mid = object.optString("mid");
                    if (TextUtils.isEmpty(mid)) {
                        continue;
                    }
                    JSONArray events = object.optJSONArray("events");
                    if (events == null || events.length() == 0) {
                        // A missing or empty events array still caches the mid, so its events
                        // report as disabled instead of using the default.
                        ENABLED_EVENT_MAPS.put(mid, Collections.emptySet());
                        continue;
                    }
                    Set<String> eventSet = new HashSet<>();
                    for (int j = 0; j < events.length(); j++) {
                        eventSet.add(events.getString(j));
                    }
                    ENABLED_EVENT_MAPS.put(mid, eventSet);
                }
                VLog.i(TAG, "[load config] complete");
                return true;
            } catch (Exception e) {
                VLog.e(TAG, "loadConfig error ", e);
                return false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_CONFIG:
                    // A failed load leaves no observer registered, so the next uncached lookup
                    // posts another read.
                    if (loadConfig()) {
                        if (sConfigObserver == null) {
                            //解析成功后注册文件监听，外部修改配置文件时触发重新解析
                            sConfigObserver = new VCodeFileObserver();
                            sConfigObserver.startWatching();
                        }
                        // Drops read requests that queued while this one ran, since the map now
                        // reflects the file.
                        removeCallbacksAndMessages(null);
                    }
                    break;
                default:
                    VLog.w(TAG, "unknown msg " + msg.what);
                    break;
            }
        }
    }
}
