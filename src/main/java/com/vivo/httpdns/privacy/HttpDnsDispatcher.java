package com.vivo.httpdns.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.httpdns.GlobalConfig;
import com.vivo.httpdns.cache.DnsCacheRepository;
import com.vivo.httpdns.cache.HostRecord;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.http.DnsRequest;
import com.vivo.httpdns.http.BaseDnsRequest;
import com.vivo.httpdns.interceptor.Interceptor;
import com.vivo.httpdns.task.DnsTask;
import com.vivo.httpdns.task.parser.DefaultParser;
import com.vivo.httpdns.task.parser.Parser;
import com.vivo.httpdns.task.parser.TencentParser;
import com.vivo.httpdns.task.parser.VhsParser;
import com.vivo.httpdns.util.CommonUtil;
import com.vivo.httpdns.util.ProviderValidator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import log2.Logger;

/**
 * Runs host lookups: a fresh cached answer is returned at once; otherwise the configured HTTP-DNS
 * server is asked and its answer, parsed and filtered, is cached. Without a server, a context or
 * an answer, the lookup gives null and the caller uses the system resolver.
 */
public final class HttpDnsDispatcher {
    private static final String TAG = "HttpDnsDispatcher";
    private static final int TIMEOUT_MS = 5000;
    private static final HttpDnsDispatcher INSTANCE = new HttpDnsDispatcher();
    private static volatile GlobalConfig globalConfig = new GlobalConfig.Builder().build();

    private Context context;
    private ServiceComponents components;
    private DnsCacheRepository cache;

    private HttpDnsDispatcher() {
    }

    public static HttpDnsDispatcher getInstance() {
        return INSTANCE;
    }

    public static GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    /**
     * The hosting application, taken from the running process; null off an app process.
     */
    public synchronized Context getContext() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                context = (Context) app;
            } catch (Throwable t) {
                Logger.error(TAG, "currentApplication failed: " + t);
            }
        }
        return context;
    }

    private synchronized boolean ensureComponents() {
        if (components != null) {
            return true;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return false;
        }
        components = new ServiceComponents(ctx);
        cache = new DnsCacheRepository(ctx, "", components);
        return true;
    }

    /**
     * @return the IPv4 addresses of the host, or null when it cannot be resolved here
     */
    public String[] lookup(String host) {
        if (!CommonUtil.isValidHostname(host)) {
            return null;
        }
        if (CommonUtil.isIpv4Address(host)) {
            return new String[]{host};
        }
        if (!ensureComponents()) {
            return null;
        }
        Config config = components.getConfig().getCurrentConfig();
        String key = CommonUtil.buildCacheKey(host, IpVersion.v4);
        HostRecord cached = cache.getEntry(key);
        if (cached != null && !cached.isIpv4Unusable() && !cached.shouldRefresh(config)) {
            return cached.getIps();
        }
        if (TextUtils.isEmpty(config.getServerUrl())) {
            return null;
        }
        BaseDnsRequest request = config.getProvider() == 1
                ? new DnsRequest(host, IpVersion.v4, components.getAppInfo().getPackageName())
                : new BaseDnsRequest(host, IpVersion.v4, config.getTencentKey());
        if (!ProviderValidator.isProviderAllowed(request, config)) {
            return null;
        }
        LookupCall call = new LookupCall(request, config);
        HostRecord record = call.execute();
        if (record == null || !CommonUtil.filterHostList(record, config.getErrorIpsOrRegexs())) {
            return null;
        }
        record.setCacheKey(key);
        cache.saveEntry(key, record);
        return record.getIps();
    }

    private static Parser parserFor(int provider) {
        switch (provider) {
            case 1:
                return new VhsParser();
            case 2:
                return new TencentParser();
            default:
                return new DefaultParser();
        }
    }

    /**
     * One request to the server; the chain the lookup's DnsTask reads its request and settings
     * from.
     */
    private static final class LookupCall implements Interceptor.Call, Interceptor.Chain<DnsTask> {
        private final BaseDnsRequest request;
        private final Config config;

        LookupCall(BaseDnsRequest request, Config config) {
            this.request = request;
            this.config = config;
        }

        @Override
        public BaseDnsRequest getRequest() {
            return request;
        }

        @Override
        public Config getConfig() {
            return config;
        }

        @Override
        public Interceptor.Call getListener() {
            return this;
        }

        @Override
        public void interceptorSucceeded(Interceptor<DnsTask> interceptor, DnsTask result) {
            interceptor.onSucceeded(result);
        }

        HostRecord execute() {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(config.getServerUrl() + "?" + request.toQuery());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("GET");
                int code = connection.getResponseCode();
                String body = code == HttpURLConnection.HTTP_OK
                        ? readAll(connection.getInputStream()) : "";
                // The task's timeout field carries the response code, which DataParser checks.
                DnsTask task = new DnsTask.Builder(this, null)
                        .setHostName(request.getHost())
                        .setTimeout(code)
                        .setHostAndParser(body, parserFor(config.getProvider()))
                        .setCacheable(true)
                        .build2();
                return task.getResult();
            } catch (Exception e) {
                Logger.error(TAG, "lookup " + request.getHost() + " failed: " + e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private static String readAll(InputStream in) throws java.io.IOException {
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
