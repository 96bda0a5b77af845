/*
 * Describes a server endpoint that is immutable once built. The nested builder collects the
 * settings, and build() returns null for incomplete input. The private constructor either keeps a
 * full URL it was given or assembles one from scheme, host and path. When a URL is given, the
 * scheme flag is read from it, so the flag and the URL always agree.
 */
package http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class ServerUrl {


    /**
     * server url
     */
    private final String url;
    /**
     * 是否使用https
     */
    private boolean useHttps = true;
    private final String name;
    /**
     * 是否使能缓存
     */
    private final boolean cacheEnabled;
    private final boolean debug;
    private final String host;
    private final String path;
    private final boolean verified;

    public String getName() {
        return name;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * A supplied url takes precedence: host, path and the builder's useHttps are then only copied
     * and play no part in the URL.
     */
    private ServerUrl(ServerUrlBuilder builder) {
        host = builder.host;
        path = builder.path;
        cacheEnabled = builder.cacheEnabled;
        debug = builder.debug;
        name = builder.name;
        verified = builder.verified;
        if (builder.url != null) {
            url = builder.url;
            // The prefix test is case-sensitive, so a URL that starts with "HTTPS" gives useHttps
            // false.
            useHttps = url.startsWith("https");
        } else {
            useHttps = builder.useHttps;
            StringBuilder buffer = new StringBuilder();
            if (useHttps) {
                buffer.append("https");
                buffer.append("://");
            } else {
                buffer.append("http");
                buffer.append("://");
            }
            buffer.append(host).append("/").append(path);
            url = buffer.toString();
        }
    }

    public static class ServerUrlBuilder {

        private boolean useHttps = true;
        private boolean cacheEnabled;
        private boolean debug;
        private String name;
        private boolean verified;
        private String host;
        private String url;
        private String path;

        public ServerUrlBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ServerUrlBuilder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public ServerUrlBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ServerUrlBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ServerUrlBuilder setVerified(boolean verified) {
            this.verified = verified;
            return this;
        }

        public ServerUrlBuilder setUseHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }


        public ServerUrl build() {
            // Reports bad input as null rather than an exception, so callers must null-check the
            // result. A name is required, and without a non-empty url both host and path must be
            // non-empty.
            if (TextUtils.isEmpty(name) ||
                    (TextUtils.isEmpty(url) && (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)))) {
                return null;
            }
            return new ServerUrl(this);
        }
    }

}
