package com.vivo.upgradelibrary.common.manager.api;

import android.content.Context;

import java.util.List;

/**
 * Where the upgrade library sends its requests; set through ModuleBridge.setUrlProvider.
 */
public interface UrlProvider {

    /**
     * @return server addresses to retry with when the host name cannot be resolved, or null
     */
    List<String> getServerUrls();

    /**
     * Implementations receive a Context, so values may depend on the calling app.
     */
    String getUpgradeUrl(Context context);

    String getReportUrl(Context context);
}
