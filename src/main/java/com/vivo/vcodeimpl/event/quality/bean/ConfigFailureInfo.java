package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * Counts of config requests by result. The type codes follow the field order: 0 success, 1 server
 * 500, 2 server 400, 3 server data error, 4 data parse, 5 connect fail, 6 others, 7 server 501.
 * requestConfReason counts why config was requested, by reason.
 */
@Keep
public class ConfigFailureInfo extends RequestFailureInfo {
    /**
     * Keyed by reason. It is null until set, and nothing here creates or updates it, unlike the
     * type counters inherited from RequestFailureInfo.
     */
    private Map<String, Long> mRequestConfReason;

    public Map<String, Long> getRequestConfReason() {
        return mRequestConfReason;
    }

    public void setRequestConfReason(Map<String, Long> requestConfReason) {
        mRequestConfReason = requestConfReason;
    }
}
