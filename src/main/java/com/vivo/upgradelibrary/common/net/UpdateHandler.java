package com.vivo.upgradelibrary.common.net;

public abstract class UpdateHandler<T> extends BaseParamsBuilder {

    public static String tag = "";

    /**
     * Each thread gets its own value, initialised from UpgradeFlags.getFlags() on first use.
     */
    public static final ThreadLocal<Integer> counter = new ParamsThreadLocal();

    public abstract T transform(T inList);

    public abstract T transformWith(String key, T inList);

}
