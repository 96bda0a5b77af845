/*
 * Builds a configuration object from a Builder that holds the application context and three flags,
 * all false by default. build copies them into a new holder. flagB is final after construction,
 * while flagC and flagD stay writable on the holder.
 */
package com.vivo.security;

import android.content.Context;

/**
 * 安全相关变量配置类
 *
 */
public final class SecurityConfigHolder {

    public final Context context;

    public final boolean flagB;

    public boolean flagC;

    public boolean flagD;

    /**
     * Each field is copied once here, so later changes to the Builder do not reach this holder.
     */
    public SecurityConfigHolder(Builder builder) {
        context = Builder.getContext(builder);
        flagB = Builder.isFlagB(builder);
        flagC = Builder.isFlagC(builder);
        flagD = Builder.isFlagD(builder);
    }

    /**
     * 安全配置构造器.
     */
    public static class Builder {
        public boolean flagB = false;
        public boolean flagC = false;
        public boolean flagD = false;
        public Context context;

        /**
         * Builder 构造函数
         *
         * @param context the context
         */
        public Builder(Context context) {
            // Keeps the application context, not the one passed in; a null argument throws
            // NullPointerException here.
            this.context = context.getApplicationContext();
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static boolean isFlagB(Builder builder) {
            return builder.flagB;
        }

        public static boolean isFlagC(Builder builder) {
            return builder.flagC;
        }

        public static boolean isFlagD(Builder builder) {
            return builder.flagD;
        }

        /**
         * Build .
         *
         * @return the security holder
         */
        public SecurityConfigHolder build() {
            return new SecurityConfigHolder(this);
        }
    }
}
