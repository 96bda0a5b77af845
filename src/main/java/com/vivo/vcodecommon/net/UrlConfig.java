/*
 * Builds a request URL from a scheme plus the host and path that a subclass supplies, and carries
 * the HTTP method and content type with it. Setters return the same instance so calls chain before
 * build; HTTPS is used unless useHttps(false) is called.
 */
package com.vivo.vcodecommon.net;

public abstract class UrlConfig {

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    protected abstract String getHost();

    protected abstract String getPath();

    private String mContentType;
    private boolean mIsUseHttps = true;
    private HttpMethod mMethod;

    public enum HttpMethod {
        GET,
        POST
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        sb.append(mIsUseHttps ? SCHEME_HTTPS : SCHEME_HTTP)
                .append("://")
                .append(getHost())
                .append(getPath());
        return sb.toString();
    }

    public UrlConfig setMethod(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public UrlConfig setContentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    public String getContentType() {
        return mContentType;
    }

    public UrlConfig useHttps(boolean useHttps) {
        mIsUseHttps = useHttps;
        return this;
    }

}
