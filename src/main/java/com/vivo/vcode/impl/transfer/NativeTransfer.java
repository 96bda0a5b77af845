/*
 * Static bridge that checks raw module, event and payload arguments and then hands them to Tracker
 * as DataEvent or SingleEvent objects. Bad arguments are logged and dropped, never thrown. init
 * stores a module id and can load the vcode_ac native library. isEventEnabled passes straight to
 * Tracker and logs the answer.
 */
package com.vivo.vcode.impl.transfer;

import android.os.SystemClock;

import androidx.annotation.Keep;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;

@Keep
public class NativeTransfer {
    private static String mModuleId;
    private static final String TAG = RuleUtil.genTag(NativeTransfer.class);

    public static void dataEvent(String moduleId, String eventId, String filePath, byte[] data, int size) {
        // filePath must be non-null, but an empty path passes; RuleUtil checks data against the
        // declared size.
        if (!RuleUtil.isLegalModuleId(moduleId) || !RuleUtil.isLegalEventId(eventId) || !RuleUtil.isLegalDataSize(data, size) || filePath == null) {
            // A null data array is logged as length 0, so building this message cannot throw.
            LogUtil.e(TAG, StringUtil.concat(new Object[]{"<dataEvent>invalid params, moduleId:", moduleId, ", eventId:", eventId, ", fileName:", filePath, ", size:", Integer.valueOf(size), ", data length:", Integer.valueOf(data == null ? 0 : data.length)}));
            return;
        }
        // Only the array goes into the event; size is used for the check above.
        Tracker.onDataEvent(new DataEvent(moduleId, eventId, filePath, data));
    }

    public static void init(String moduleId, boolean loadLib) {
        mModuleId = moduleId;
        if (loadLib) {
            try {
                // elapsedRealtime is monotonic, so the logged load time is not skewed by
                // wall-clock changes.
                long start = SystemClock.elapsedRealtime();
                // Failure to load is logged and swallowed; an UnsatisfiedLinkError is an Error,
                // not an Exception, so it is caught by its own handler.
                System.loadLibrary("vcode_ac");
                long end = SystemClock.elapsedRealtime();
                LogUtil.i(TAG, StringUtil.concat(new Object[]{"load vcode_ac success: ", Long.valueOf(end - start), "ms"}));
            } catch (Exception e) {
                LogUtil.e(TAG, "load vcode_ac error, handle it", e);
            } catch (UnsatisfiedLinkError e) {
                LogUtil.e(TAG, "load vcode_ac error, handle it: " + e);
            }
        }
    }

    public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultValue) {
        boolean enabled;
        enabled = Tracker.isEventEnabled(moduleId, eventId, defaultValue);
        LogUtil.d(TAG, "<isEventEnabled> " + eventId + " = " + enabled);
        return enabled;
    }

    public static void simpleEvent(String moduleId, String eventId, String params) {
        // params must hold at least one character before it is parsed.
        if (!RuleUtil.isLegalModuleId(moduleId) || !RuleUtil.isLegalEventId(eventId) || params == null || params.length() < 1) {
            LogUtil.e(TAG, StringUtil.concat(new Object[]{"<simpleEvent>invalid params, moduleId:", moduleId, ", eventId:", eventId, ", params:", params}));
            return;
        }
        // A null or empty parse result is logged at debug level only, and no event is sent.
        HashMap<String, String> map = RuleUtil.toMap(TAG, params);
        if (map == null || map.size() <= 0) {
            LogUtil.d(TAG, "<simpleEvent>parse map is null, skip ->" + params);
        } else {
            // The event is stamped with the current wall-clock time.
            Tracker.onSingleEvent(new SingleEvent(moduleId, eventId, System.currentTimeMillis(), 0, map));
        }
    }
}
