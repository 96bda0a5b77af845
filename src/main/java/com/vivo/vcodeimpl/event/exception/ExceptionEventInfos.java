package com.vivo.vcodeimpl.event.exception;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * The exception records kept since the last report, in the order first seen; cached to a file
 * between runs.
 */
@Keep
public class ExceptionEventInfos {
    /**
     * The list is final and never replaced, and ArrayList is unsynchronized, so callers must keep
     * all access on one thread or under their own lock.
     */
    private final ArrayList<ExceptionEventInfo> mInfoList = new ArrayList<>();

    /**
     * The live list: callers add records and bump their counts on it directly.
     */
    public ArrayList<ExceptionEventInfo> getInfoList() {
        return mInfoList;
    }
}
