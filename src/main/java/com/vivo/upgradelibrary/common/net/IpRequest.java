/*
 * Retries a POST by putting fallback IP addresses in place of the URL's host name, keeping the
 * original name for the Host header and certificate check. Returns the first connection that
 * opens, or null when none does or the inputs are null or empty.
 */
package com.vivo.upgradelibrary.common.net;

import com.vivo.upgradelibrary.common.log.LogUtils;

import java.net.URL;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public final class IpRequest {

    public static HttpsURLConnection requestWithIpFallback(List<String> ipList, String urlStr, String params) {
        String LOGTAG = "IpRequest";
        LogUtils.debug(LOGTAG, "request by ip!!!");
        if ((ipList == null) || (ipList.isEmpty()) || (urlStr == null)) {
            return null;
        }
        // At most the first ten addresses are tried, each once, starting at a random index; for
        // example, with three addresses and a start of 2, the order is 2, 0, 1.
        int fallbackCount = ipList.size();
        if (fallbackCount > 10) {
            fallbackCount = 10;
        }
        Random random = new Random();
        int idx = random.nextInt(fallbackCount);
        for (int i = 0; i < fallbackCount; i++) {
            try {
                URL url = new URL(urlStr);
                URL ipUrl = new URL(urlStr.replaceFirst(url.getHost(), ipList.get(idx)));
                return HttpHelper.openPost(ipUrl, params, url.getHost());
            } catch (Exception e) {
                LogUtils.debug(LOGTAG, e.getMessage());
                idx++;
                idx %= fallbackCount;
                continue;
            }
        }
        return null;
    }
}
