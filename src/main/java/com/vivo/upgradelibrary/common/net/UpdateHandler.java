package com.vivo.upgradelibrary.common.net;

public abstract class UpdateHandler<T> extends BaseParamsBuilder {

    public static String tag = "";

    /**
     * Each thread gets its own value, initialised from UpgradeFlags.getFlags() on first use.
     */
    public static final ThreadLocal<Integer> counter = new ParamsThreadLocal();

    /**
     * The mode flags of the running chain's thread; the same thread-local as counter.
     */
    public static final ThreadLocal<Integer> threadFlags = counter;

    /**
     * The mode flags a response is parsed with; the same thread-local as counter.
     */
    public static final ThreadLocal<Integer> modeFlags = counter;

    /**
     * SHA-256 of the installed APK, computed once for the update requests.
     */
    public static String appSha256;

    /**
     * Sends the update query for info and returns the server's answer, or null.
     */
    public abstract T request(T info);

    /**
     * Builds the answer from the response body; info is filled in when given.
     */
    public abstract T transformWith(String response, T info);

}
