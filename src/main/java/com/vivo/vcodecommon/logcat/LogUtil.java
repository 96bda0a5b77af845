/*
 * Static logging front end over VLog with per-level gating: a global limit flag set through
 * setLogLimit silences every level method. v and d also require LogCtrl.isLogEnabled, while i, w
 * and e do not. d and i split messages longer than 4000 characters into consecutive pieces before
 * writing. Other helpers turn a map, a throwable, an input stream or matching lines of a process
 * file into log output, and saveLog writes a timestamped message to a file.
 */
package com.vivo.vcodecommon.logcat;

import android.os.Process;
import android.text.TextUtils;

import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.io.IoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import debug.DebugLogger;

import vivo.util.VLog;

public final class LogUtil {
    private static final int LIMIT_LENGTH = 4000;
    /**
     * Global switch set by setLogLimit; while true, every level method returns 0 without writing
     * anything.
     */
    private static boolean isLimitLog = false;

    /**
     * Pieces before the last go to DebugLogger.d and only the final remainder goes to VLog.d, so
     * the return value covers just that piece; a 9000-character message gives two 4000-character
     * DebugLogger calls and one 1000-character VLog call.
     */
    public static int d(String tag, String msg) {
        if (!LogCtrl.isLogEnabled() || isLimitLog) {
            return 0;
        }

        // logcat 有长度限制，超过 4k 会被截断, 所以超过4000会切分为小块
        if (!TextUtils.isEmpty(msg)) {
            while (msg.length() > LIMIT_LENGTH) {
                String subMsg = msg.substring(0, LIMIT_LENGTH);
                DebugLogger.d(tag, subMsg);
                msg = msg.substring(LIMIT_LENGTH);
            }
        }
        return VLog.d(tag, msg);
    }

    /**
     * Not gated by LogCtrl, so errors are written even when logging is disabled; an empty or null
     * message is replaced so the line is never blank.
     */
    public static int e(String tag, String msg) {
        if (isLimitLog) {
            return 0;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "unKnown error";
        }
        return VLog.e(tag, msg);
    }

    public static String getUidPidTid() {
        return "uid: " + Process.myUid()
                + ", pid: " + Process.myPid()
                + ", tid: " + Process.myTid()
                + "(" + Thread.currentThread().getId() + ")";
    }

    /**
     * Also ungated by LogCtrl; unlike d, every piece, including the leading 4000-character ones,
     * goes through VLog.i.
     */
    public static int i(String tag, String msg) {
        if (isLimitLog) {
            return 0;
        }
        // logcat 有长度限制，超过 4k 会被截断
        if (!TextUtils.isEmpty(msg)) {
            while (msg.length() > LIMIT_LENGTH) {
                String subMsg = msg.substring(0, LIMIT_LENGTH);
                VLog.i(tag, subMsg);
                msg = msg.substring(LIMIT_LENGTH);
            }
        }
        return VLog.i(tag, msg);
    }

    /**
     * Logs each line as its own VLog.i call and ignores both the limit flag and LogCtrl; any read
     * failure, including a null stream, is caught and routed to printStackTrace.
     */
    public static void printInputStreamContent(String tag, InputStream is) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            inputStreamReader = new InputStreamReader(is);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                VLog.i(tag, line);
            }
        } catch (Throwable t) {
            printStackTrace(tag, t);
        } finally {
            // Closing the outer buffered reader first also closes the wrapped reader and the
            // stream.
            IoUtil.closeQuietly(bufferedReader);
            IoUtil.closeQuietly(inputStreamReader);
        }
    }

    /**
     * Each entry becomes "[key:value]" on its own line, followed by one blank line, so {a=1}
     * yields "[a:1]\n\n". The text goes through d, so it is split and subject to the limit flag.
     */
    public static void printMap(String tag, Map<String, String> map) {
        if (!LogCtrl.isLogEnabled() || tag == null || map == null) {
            return;
        }

        StringBuilder sb = new StringBuilder(map.size());
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();

            sb.append('[');
            sb.append(key);
            sb.append(":");
            sb.append(value);
            sb.append(']').append("\n");
        }
        sb.append("\n");

        d(tag, sb.toString());
    }

    public static void printMyProcessMaps(String tag, String name) {
        if (!LogCtrl.isLogEnabled() || tag == null || name == null) {
            return;
        }

        // The returned value is used as a file path, and only the lines that
        // FileUtil.getMatchedLines matches against name are logged.
        String myProcessMaps = ProcessUtil.myProcessMaps();
        ArrayList<String> result = FileUtil.getMatchedLines(new File(myProcessMaps), name);
        if (result == null) {
            return;
        }

        for (String string : result) {
            if (string == null) {
                continue;
            }

            // Logs directly through VLog.d, so these lines bypass the limit flag and the length
            // splitting.
            VLog.d(tag, string);
        }
    }

    /**
     * Unlike the other helpers, null arguments throw instead of being ignored. Builds text
     * resembling Throwable.printStackTrace: the throwable, its frames, a Suppressed section that
     * is always present, and only the direct cause's toString without its frames.
     */
    public static void printStackTrace(String tag, Throwable t) {
        if (tag == null || t == null) {
            throw new NullPointerException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(t).append("\n");

        StackTraceElement[] stackTraceElements = t.getStackTrace();
        for (StackTraceElement element : stackTraceElements) {
            sb.append("\tat ").append(element).append("\n");
        }
        sb.append("\n");

        sb.append("Suppressed: ").append("\n");
        Throwable[] suppressedThrowableArray = t.getSuppressed();
        for (Throwable throwable : suppressedThrowableArray) {
            sb.append("\t").append(throwable);
        }
        sb.append("\n");

        Throwable cause = t.getCause();
        if (cause != null) {
            sb.append("Caused by: ").append("\n");
            sb.append("\t").append(cause).append("\n");
        }

        // Sent as one VLog.i call with no 4000-character splitting, regardless of the limit flag.
        VLog.i(tag, sb.toString());
    }

    /**
     * Null arguments are ignored, and I/O failures are logged rather than thrown.
     */
    public static void saveLog(String tag, String filePath, String msg) {
        if (tag == null || filePath == null || msg == null) {
            return;
        }

        long time = System.currentTimeMillis();

        Writer fw = null;
        Writer bf = null;
        try {
            File logFile = new File(filePath);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // FileWriter opens without append, so each call replaces the file's previous contents
            // with one start line holding the millisecond timestamp, followed by the message.
            fw = new FileWriter(logFile.getAbsoluteFile());
            bf = new BufferedWriter(fw);
            bf.write(">>> start: " + time + "\n");
            bf.write(msg + "\n");
        } catch (Exception e) {
            VLog.e(tag, "saveLog", e);
        } finally {
            IoUtil.closeQuietly(bf);
            IoUtil.closeQuietly(fw);
        }
    }

    public static void saveStackTrace() {
    }

    public static void setLogLimit(boolean isLimit) {
        // The flag is static and shared, so this affects all later level-method calls from any
        // caller.
        isLimitLog = isLimit;
    }

    /**
     * v, like d, requires LogCtrl.isLogEnabled and the limit flag being off; w only checks the
     * limit flag.
     */
    public static int v(String tag, String msg) {
        if (!LogCtrl.isLogEnabled() || isLimitLog) {
            return 0;
        }

        return VLog.v(tag, msg);
    }

    public static int w(String tag, String msg) {
        if (isLimitLog) {
            return 0;
        }

        return VLog.w(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (!LogCtrl.isLogEnabled() || isLimitLog) {
            return 0;
        }

        return VLog.v(tag, msg, tr);
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (isLimitLog) {
            return 0;
        }

        return VLog.w(tag, msg, tr);
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (isLimitLog) {
            return 0;
        }

        // Same empty-message substitution as the two-argument e, with the throwable passed through
        // to VLog.
        if (TextUtils.isEmpty(msg)) {
            msg = "unKnown error";
        }

        return VLog.e(tag, msg, tr);
    }

    public static int w(String tag, Throwable tr) {
        if (isLimitLog) {
            return 0;
        }

        return VLog.w(tag, tr);
    }

    /**
     * @param tag TAG
     * @param msg 消息
     * @param tr  异常信息
     * @return int
     */
    public static int d(String tag, String msg, Throwable tr) {
        if (!LogCtrl.isLogEnabled() || isLimitLog) {
            return 0;
        }

        // logcat 有长度限制，超过 4k 会被截断
        if (!TextUtils.isEmpty(msg)) {
            // The throwable is attached only to the final remainder logged by VLog.d; earlier
            // pieces go to DebugLogger without it.
            while (msg.length() > LIMIT_LENGTH) {
                String subMsg = msg.substring(0, LIMIT_LENGTH);
                DebugLogger.d(tag, subMsg);
                msg = msg.substring(LIMIT_LENGTH);
            }
        }
        return VLog.d(tag, msg, tr);
    }

    /**
     * @param tag       TAG
     * @param msgFormat 消息
     * @param tr        异常信息
     * @return int
     */
    public static int i(String tag, String msgFormat, Throwable tr) {
        if (isLimitLog) {
            return 0;
        }

        // logcat 有长度限制，超过 4k 会被截断
        String msg = msgFormat;
        // msgFormat is logged as plain text; no formatting is applied before splitting.
        if (!TextUtils.isEmpty(msg)) {
            while (msg.length() > LIMIT_LENGTH) {
                String subMsg = msg.substring(0, LIMIT_LENGTH);
                VLog.i(tag, subMsg);
                msg = msg.substring(LIMIT_LENGTH);
            }
        }
        // Only this last piece carries the throwable; the earlier 4000-character pieces are logged
        // without it.
        return VLog.i(tag, msg, tr);
    }
}
