package com.vivo.vcodeimpl.event.exception;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.Md5Utils;

import java.nio.charset.StandardCharsets;

/**
 * One distinct exception seen by the library: where and how it was thrown, its trace, and how
 * many times the same trace (same full hash) has been seen since the last report.
 */
@Keep
public class ExceptionEventInfo {
    /** 2: a Java exception. */
    private int mType;
    /** 1 when the app was in the foreground, else 0. */
    private int mForeground;
    private String mThreadName;
    private String mExceptionName;
    private String mStackTrace;
    /** MD5 of the exception name and trace; equal hashes are merged into one record. */
    private String mFullHash;
    /**
     * A new record counts its own first occurrence.
     */
    private int mNumber = 1;
    /** When the first occurrence was recorded, in wall-clock millis. */
    private long mTime;

    /**
     * Fields keep their defaults (number 1, time 0, null hash) until the setters fill them.
     */
    public ExceptionEventInfo() {
    }

    public ExceptionEventInfo(int type, int foreground, String threadName, String exceptionName,
                              String stackTrace) {
        mType = type;
        mForeground = foreground;
        mThreadName = threadName;
        mExceptionName = exceptionName;
        mStackTrace = stackTrace;
        mFullHash = computeHash(exceptionName, stackTrace);
        // This is wall-clock time, so it moves if the device clock is changed.
        mTime = System.currentTimeMillis();
    }

    private static String computeHash(String exceptionName, String stackTrace) {
        // The newline keeps name "a" with trace "bc" apart from name "ab" with trace "c". Null
        // parts count as "", so a null name merges with an empty one.
        String key = (exceptionName == null ? "" : exceptionName) + "\n"
                + (stackTrace == null ? "" : stackTrace);
        String md5 = Md5Utils.getMd5FromBytes(key.getBytes(StandardCharsets.UTF_8));
        // The hashCode fallback only applies when MD5 returns null; such a record will not merge
        // with the same exception hashed by MD5.
        return md5 != null ? md5 : String.valueOf(key.hashCode());
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getForeground() {
        return mForeground;
    }

    public void setForeground(int foreground) {
        mForeground = foreground;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public void setThreadName(String threadName) {
        mThreadName = threadName;
    }

    public String getExceptionName() {
        return mExceptionName;
    }

    public void setExceptionName(String exceptionName) {
        mExceptionName = exceptionName;
    }

    public String getStackTrace() {
        return mStackTrace;
    }

    public void setStackTrace(String stackTrace) {
        mStackTrace = stackTrace;
    }

    public String getFullHash() {
        return mFullHash;
    }

    public void setFullHash(String fullHash) {
        mFullHash = fullHash;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
