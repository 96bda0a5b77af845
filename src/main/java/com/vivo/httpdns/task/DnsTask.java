/*
 * Wraps one DNS lookup result together with the interceptor chain that delivers it. A Builder
 * collects the chain, callback, raw response text and parser. The private constructor runs the
 * parser unless the builder already holds a usable record, then applies priority and IPv6
 * addresses to that record. build() hands the finished task to the chain at once, while build2()
 * leaves that to a later notifyCallback() call. Parsers receive the task itself, so they may read
 * its timeout and overwrite its host name.
 */
package com.vivo.httpdns.task;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.httpdns.cache.HostRecord;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.http.BaseDnsRequest;
import com.vivo.httpdns.task.parser.Parser;
import com.vivo.httpdns.interceptor.Interceptor;

public class DnsTask {
    /**
     * Chain whose getListener() supplies the request and config for parsing, and which receives
     * the finished task; it must be non-null whenever parsing or notification runs.
     */
    private Interceptor.Chain<DnsTask> listener;
    private Interceptor<DnsTask> callback;
    private int mode;
    private int timeout;
    /**
     * Holds the builder's host value, which is the text passed to the parser as its response.
     */
    private String data;
    private Parser parser;
    private String hostName;
    private boolean cacheable;
    private int priority;

    /**
     * Package-private, so other classes in this package can access it directly; stays null when no
     * record was given and parsing was skipped.
     */
    HostRecord result;

    private DnsTask(Builder builder) {
        this.listener = Builder.getListener(builder);
        this.callback = Builder.getCallback(builder);
        this.mode = Builder.getMode(builder);
        this.timeout = Builder.getTimeout(builder);
        this. data = Builder.getHost(builder);
        this.parser = Builder.getParser(builder);
        this.hostName = Builder.getHostName(builder);
        this.cacheable = Builder.isCacheable(builder);
        this.priority = Builder.getPriority(builder);
        // A supplied record is reused only if it still has usable IPv4 data; otherwise the
        // response text is parsed, and with empty text or no parser the result stays null.
        if (builder.result == null || builder.result.isIpv4Unusable()) {
            if (!TextUtils.isEmpty(Builder.getHost(builder)) && Builder.getParser(builder) != null) {
                // The fields above are already set, so a parser reading this task sees the
                // builder's timeout, and a host name it writes replaces the builder's.
                BaseDnsRequest request = this.listener.getListener().getRequest();
                Config config = listener.getListener().getConfig();
                result = Builder.getParser(builder).parse(this,request, config, Builder.getHost(builder));
            }
        } else {
            result = builder.result;
        }
        // Priority is pushed into the record only for cacheable tasks here; setPriority later
        // applies it unconditionally.
        if (this.cacheable) {
            applyPriority();
        }
        // Runs after parsing and priority, so the IPv6 list is attached to whichever record was
        // chosen above.
        if (result != null && Builder.getIps(builder) != null) {
            result.setIpv6Ips(Builder.getIps(builder));
        }
    }

    private void applyPriority() {
        if (result != null) {
            result.applyMode(priority);
        }
    }

    public DnsTask setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public DnsTask setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public DnsTask setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getMode() {
        return mode;
    }

    @Nullable
    public HostRecord getResult() {
        return result;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    /**
     * Meant for tasks made with build2(); after build() it calls interceptorSucceeded a second
     * time for the same task.
     */
    public void notifyCallback() {
        if (callback != null) {
            listener.interceptorSucceeded(callback, this);
        }
    }

    public static final class Builder {
        private Interceptor.Chain<DnsTask> listener;
        private Interceptor<DnsTask> callback;
        private int mode;
        private int timeout;
        private String host;
        private Parser parser;
        private String hostName;
        private boolean cacheable;
        private int priority;
        private String[] ips;

        HostRecord result;

        public Builder(){}

        public Builder(Interceptor.Chain<DnsTask> listener, Interceptor<DnsTask> callback) {
            this.listener = listener;
            this.callback = callback;
        }

        public Builder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setResult(HostRecord result) {
            this.result = result;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        /**
         * Builds without notifying the chain, so the caller decides when to call notifyCallback().
         */
        public DnsTask build2() {
            DnsTask task = new DnsTask(this);
            return task;
        }

        public Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        /**
         * Parses ahead of building with a null task, so parsers skip any task-dependent steps. The
         * record is kept in the builder, and the constructor reuses it unless it reports unusable
         * IPv4 data, in which case it parses again with the real task.
         */
        public HostRecord resolveResult() {
            if (result == null || result.isIpv4Unusable()) {
                if (!TextUtils.isEmpty(host) && parser != null) {
                    BaseDnsRequest request = this.listener.getListener().getRequest();
                    Config config = listener.getListener().getConfig();
                    result = parser.parse(null, request, config, host);
                    return result;
                }
            }
            return result;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setIps(String[] ips) {
            this.ips = ips;
            return this;
        }

        public Builder setHostAndParser(String host, Parser parser) {
            this.host = host;
            this.parser = parser;
            return this;
        }

        /**
         * Notifies the chain right after construction when a callback is set, so the task is
         * delivered already holding its result.
         */
        public DnsTask build() {
            DnsTask task = new DnsTask(this);
            if (callback != null) {
                listener.interceptorSucceeded(callback, task);
            }
            return task;
        }

        public static Interceptor.Chain getListener(Builder builder) {
            return builder.listener;
        }

        public static Interceptor getCallback(Builder builder) {
            return builder.callback;
        }

        public static int getMode(Builder builder) {
            return builder.mode;
        }

        public static int getTimeout(Builder builder) {
            return builder.timeout;
        }

        public static String getHost(Builder builder) {
            return builder.host;
        }

        public static Parser getParser(Builder builder) {
            return builder.parser;
        }

        public static String getHostName(Builder builder) {
            return builder.hostName;
        }

        public static boolean isCacheable(Builder builder) {
            return builder.cacheable;
        }

        public static int getPriority(Builder builder) {
            return builder.priority;
        }

        public static String[] getIps(Builder builder) {
            return builder.ips;
        }
    }

    public String getHostName() {
        return hostName;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Reapplies the priority to the current record at once, even when the task is not cacheable.
     */
    public DnsTask setPriority(int priority) {
        this.priority = priority;
        applyPriority();
        return this;
    }

    public DnsTask setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public int getPriority() {
        return priority;
    }
}
