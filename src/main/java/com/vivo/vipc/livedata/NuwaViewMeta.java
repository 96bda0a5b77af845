/*
 * Immutable holder for a layout path and a NuwaViewListener, built only through its Builder.
 * newBuilder(copy) seeds a builder from an existing instance, so one field can be changed while
 * the other is kept.
 */
package com.vivo.vipc.livedata;

/**
 * 主要用来存储Layout的资源路径 和数据加载完成的事件回调监听。
 * 另外可以扩展成员元素如有需求
 */
public class NuwaViewMeta {

    private String nuwaLayoutPath;
    private NuwaViewListener nuwaViewListener;

    /**
     * The builder's fields are copied at build time, so changing the builder afterwards does not
     * alter an instance that was already built.
     */
    private NuwaViewMeta(Builder builder) {
        nuwaLayoutPath = builder.nuwaLayoutPath;
        nuwaViewListener = builder.nuwaViewListener;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public String getNuwaLayoutPath() {
        return nuwaLayoutPath;
    }

    public NuwaViewListener getNuwaViewListener() {
        return nuwaViewListener;
    }


    public static Builder newBuilder(NuwaViewMeta copy) {
        Builder builder = new Builder();
        // copy must not be null, because its getters are called directly. The listener reference
        // is shared with the new builder, not duplicated.
        builder.nuwaLayoutPath = copy.getNuwaLayoutPath();
        builder.nuwaViewListener = copy.getNuwaViewListener();
        return builder;
    }

    public static final class Builder {
        private String nuwaLayoutPath;
        private NuwaViewListener nuwaViewListener;

        private Builder() {
        }

        public NuwaViewMeta build() {
            return new NuwaViewMeta(this);
        }

        public Builder nuwaLayoutPath(String val) {
            nuwaLayoutPath = val;
            return this;
        }

        public Builder nuwaViewListener(NuwaViewListener val) {
            nuwaViewListener = val;
            return this;
        }
    }
}
