package com.vivo.upgradelibrary.common.manager.api;

import android.content.Context;

import java.util.List;

public interface HashAlgorithm {

    /**
     * Implementations receive a Context, so values may depend on the calling app.
     */
    String getAppId(Context context);

    String getAppSecret(Context context);

    List<String> getConfigList();

}
