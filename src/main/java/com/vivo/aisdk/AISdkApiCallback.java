package com.vivo.aisdk;

import com.vivo.aisdk.model.ApiStat;

/**
 * The answer to an AI SDK call (init or an api request): the result code (200 success), a message,
 * the api type, the call's statistics (may be null) and the results that the api returns.
 */
public interface AISdkApiCallback {
    /**
     * With no results, args is an empty array unless the caller passes null explicitly.
     */
    void onAiResult(int resultCode, String parameter, int aidlCode, ApiStat stat, Object... args);
}
