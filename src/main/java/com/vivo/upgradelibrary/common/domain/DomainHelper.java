package com.vivo.upgradelibrary.common.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;

/**
 * Picks the server host for a request: a host stored under the request's key, in the preferences
 * of the SDK named by the caller, replaces the default host.
 */
public final class DomainHelper {
    private static final String TAG = "DomainHelper";
    private final Context context;

    public DomainHelper(Context context) {
        this.context = context;
    }

    /**
     * @param key           the key the replacing host is stored under
     * @param defaultDomain the host used when none is stored
     * @param sdkName       the SDK whose preferences ("<sdkName>_domain") hold the hosts
     */
    public String getDomain(String key, String defaultDomain, String sdkName) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultDomain;
        }
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences(sdkName + "_domain", Context.MODE_PRIVATE);
            String domain = prefs.getString(key, null);
            if (!TextUtils.isEmpty(domain)) {
                LogUtils.i(TAG, "domain for " + key + " replaced by " + domain);
                return domain;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getDomain error " + e);
        }
        return defaultDomain;
    }
}
