package com.vivo.upgradelibrary.common.manager.api;

import android.content.Context;

public interface ParamsCipher {

    /**
     * Returned as the whole request body when it succeeds; any exception makes the caller fall
     * back to plain form encoding.
     */
    String getParams() throws Exception;

    /**
     * The decrypted response of a request whose body getParams encrypted.
     */
    String decrypt(Context context, String response) throws Exception;
}
