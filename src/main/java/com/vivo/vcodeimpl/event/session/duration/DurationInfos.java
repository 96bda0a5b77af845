package com.vivo.vcodeimpl.event.session.duration;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * The sessions recorded since the last report, oldest first; cached to a file between runs.
 */
@Keep
public class DurationInfos {
    /**
     * Final and never null. An empty list means no sessions are waiting.
     */
    private final ArrayList<DurationInfo> mInfoList = new ArrayList<>();

    /**
     * The live list: callers add and remove sessions on it directly.
     */
    public ArrayList<DurationInfo> getInfoList() {
        return mInfoList;
    }
}
