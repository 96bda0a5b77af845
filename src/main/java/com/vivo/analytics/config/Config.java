/*
 * Holds reporting settings in a fixed array of slots, one slot per Builder index constant, where a
 * null slot means "not set" and each getter turns that into its own default. Builder fills its own
 * array through chained setters, and build copies it into a new Config. merge copies only the
 * slots another Config has set into this one, so a partial Config acts as an incremental update on
 * top of an existing one. Two setters OR new bits into the identifier masks instead of replacing
 * them, and the low-power threshold is clamped to 0..70 on the way in.
 */
package com.vivo.analytics.config;

import java.util.Arrays;

/**
 * 上报配置内容
 * 以增量更新的方式，存储到此容器
 */
public class Config {

    /**
     * One boxed value per Builder index, MAX_SIZE (15) slots long; a null entry means the setting
     * was never set, so the getter's default applies.
     */
    private final Object[] values;

    private Config(final Builder builder) {
        // Copying means reusing or changing the Builder after build() does not alter this Config.
        this.values = Arrays.copyOf(builder.values, builder.values.length);
    }

    public boolean getIdTransformEnable() {
        final Object obj = this.values[Builder.ID_TRANSFORM];
        // Unset reads as false.
        return obj != null && (Boolean) obj;
    }

    public int getLowPowerThreshold() {
        final Object obj = this.values[Builder.LOW_POWER_THRESHOLD];
        // Unset reads as 20; values set through the Builder are already clamped to 0..70, so 20
        // lies inside the same range.
        return null == obj ? 20 : (int) obj;
    }

    public int getOverseaIdentifiers() {
        final Object obj = this.values[Builder.OVERSEA_IDENTIFIERS];
        // A bit mask of Identifier flags; unset reads as 0, meaning no bits.
        return null == obj ? 0 : (int) obj;
    }

    public String getSingleDelayUrl() {
        final Object obj = this.values[Builder.SINGLE_DELAY_URL];
        // Unset URLs read as an empty string rather than null; the same holds for the three URL
        // getters below.
        return null == obj ? "" : (String) obj;
    }

    public String getSingleImdUrl() {
        final Object obj = this.values[Builder.SINGLE_IMD_URL];
        return null == obj ? "" : (String) obj;
    }

    public String getTraceDelayUrl() {
        final Object obj = this.values[Builder.TRACE_DELAY_URL];
        return null == obj ? "" : (String) obj;
    }

    public String getTraceImdUrl() {
        final Object obj = this.values[Builder.TRACE_IMD_URL];
        return null == obj ? "" : (String) obj;
    }

    public boolean isAppOverseas() {
        final Object obj = this.values[Builder.OVERSEAS];
        // Unset reads as false, so only an explicit true marks the app as overseas.
        return null != obj && (boolean) obj;
    }

    public boolean isOnlyWifiReport() {
        final Object obj = this.values[Builder.ONLY_WIFI];
        return null != obj && (boolean) obj;
    }

    public boolean isReportEnable() {
        final Object obj = this.values[Builder.REPORT_ENABLE];
        // Unset reads as true, so only an explicit false turns reporting off; the three
        // conditional getters below follow the same rule.
        return null == obj || (boolean) obj;
    }

    public boolean isReportEnableWhenLowPower() {
        final Object obj = this.values[Builder.REPORT_ENABLE_LOW_POWER];
        return null == obj || (boolean) obj;
    }

    public boolean isReportEnableWhenSavePower() {
        final Object obj = this.values[Builder.REPORT_ENABLE_SAVE_POWER];
        return null == obj || (boolean) obj;
    }

    public boolean isReportEnableWhenNetWorkChange() {
        final Object obj = this.values[Builder.REPORT_ENABLE_NETWORK_CHANGE];
        return null == obj || (boolean) obj;
    }

    public boolean isReportEnableWhenScreenOff() {
        final Object obj = this.values[Builder.REPORT_ENABLE_SCREEN_OFF];
        return null == obj || (boolean) obj;
    }

    /**
     * 将其它配置中已设置的值合并到当前配置
     *
     * @param other 增量更新配置
     */
    public void merge(final Config other) {
        // A null update leaves this Config unchanged.
        if (null == other) {
            return;
        }
        // Both arrays come from Builders of MAX_SIZE, so slot i means the same setting in each.
        // Example: this has REPORT_ENABLE=false and other sets only ONLY_WIFI=true, so afterwards
        // both are set here. A null slot in other never clears a value, and this Config is changed
        // in place.
        for (int i = 0; i < other.values.length; i++) {
            if (null != other.values[i]) {
                this.values[i] = other.values[i];
            }
        }
    }

    public static final int NET_NO_LIMIT = 0;
    public static final int NET_WIFI = 1;

    public int getIdentifiers() {
        // A bit mask of Identifier flags; unset reads as 0.
        final Object obj = values[Builder.IDENTIFIERS];
        return null == obj ? 0 : (int) obj;
    }

    @Override
    public String toString() {
        // Built from the getters, so unset slots print their defaults instead of null.
        return "Config:[singleImdUrl:" + getSingleImdUrl()
                + "][singleDelayUrl:" + getSingleDelayUrl()
                + "][traceImdUrl:" + getTraceImdUrl()
                + "][traceDelayUrl:" + getTraceDelayUrl()
                + "][overseas:" + isAppOverseas()
                + "][reportEnable:" + isReportEnable()
                + "][reportEnableWhenScreenOff:" + isReportEnableWhenScreenOff()
                + "][reportEnableWhenSavePower:" + isReportEnableWhenSavePower()
                + "][reportEnableWhenLowPower:" + isReportEnableWhenLowPower()
                + "][lowPowerThreshold:" + getLowPowerThreshold()
                + "][onlyWifiReport:" + isOnlyWifiReport() + "]";
    }

    public static class Builder {

        /**
         * Slots 0..14. Every index constant below must be unique and less than this; two keys
         * sharing an index would overwrite each other.
         */
        private static final int MAX_SIZE = 15;

        /*-- 上报地址 --*/
        private static final int SINGLE_IMD_URL = 0;
        private static final int SINGLE_DELAY_URL = 1;
        private static final int TRACE_IMD_URL = 2;
        private static final int TRACE_DELAY_URL = 3;

        /*-- 海外 --*/
        private static final int OVERSEAS = 4;
        private static final int ONLY_WIFI = 5;

        /*-- 上报控制 --*/
        private static final int REPORT_ENABLE = 6;
        private static final int REPORT_ENABLE_SCREEN_OFF = 7;
        private static final int REPORT_ENABLE_SAVE_POWER = 10;
        private static final int REPORT_ENABLE_LOW_POWER = 11;
        private static final int LOW_POWER_THRESHOLD = 12;

        // 属性转换
        private static final int ID_TRANSFORM = 13;

        // 识别ID
        private static final int IDENTIFIERS = 8;
        private static final int OVERSEA_IDENTIFIERS = 9;
        /**
         * This is the highest index in use, so a new key needs MAX_SIZE raised above its index.
         */
        private static final int REPORT_ENABLE_NETWORK_CHANGE = 14;

        /**
         * Starts all null, so a fresh Builder gives a Config whose getters all return their
         * defaults.
         */
        private final Object[] values;

        public Builder() {
            this.values = new Object[MAX_SIZE];
        }

        public Config build() {
            // Can be called more than once; each call copies the current slots into an independent
            // Config.
            return new Config(this);
        }

        public Builder setAppOverseas(boolean isOverseas) {
            this.values[OVERSEAS] = isOverseas;
            return this;
        }

        public Builder setIdTransformEnable(boolean enable) {
            this.values[ID_TRANSFORM] = enable;
            return this;
        }

        public Builder setIdentifiers(int identifiers) {
            // ORs with any mask already stored instead of replacing it, so calls add up:
            // setIdentifiers(1) then setIdentifiers(16) stores 17. Bits cannot be removed through
            // this setter.
            identifiers |= null == values[IDENTIFIERS] ? 0 : (int)values[IDENTIFIERS];
            this.values[IDENTIFIERS] = identifiers;
            return this;
        }

        public Builder setLowPowerThreshold(int threshold) {
            // Clamps to 0..70: -5 is stored as 0, 85 as 70, and 30 unchanged.
            if(threshold < 0){
                threshold = 0;
            }else if(threshold > 70){
                threshold = 70;
            }
            this.values[LOW_POWER_THRESHOLD] = threshold;
            return this;
        }

        public Builder setOnlyWifiReport(boolean onlyWifiReport) {
            this.values[ONLY_WIFI] = onlyWifiReport;
            return this;
        }

        public Builder setOverseaIdentifiers(int identifiers) {
            // Adds bits to the stored overseas mask in the same way setIdentifiers does for its
            // own slot.
            identifiers |= null == values[OVERSEA_IDENTIFIERS] ? 0 : (int)values[OVERSEA_IDENTIFIERS];
            this.values[OVERSEA_IDENTIFIERS] = identifiers;
            return this;
        }

        public Builder setReportEnable(boolean enable) {
            this.values[REPORT_ENABLE] = enable;
            return this;
        }

        public Builder setReportEnableWhenLowPower(boolean enable) {
            this.values[REPORT_ENABLE_LOW_POWER] = enable;
            return this;
        }

        public Builder setReportEnableWhenSavePower(boolean enable) {
            this.values[REPORT_ENABLE_SAVE_POWER] = enable;
            return this;
        }

        public Builder setReportEnableWhenScreenOff(boolean enable) {
            this.values[REPORT_ENABLE_SCREEN_OFF] = enable;
            return this;
        }

        /**
         * Whether a network change (coming online) starts a report of the queued events.
         */
        public Builder setReportEnableWhenNetWorkChange(boolean enable) {
            this.values[REPORT_ENABLE_NETWORK_CHANGE] = enable;
            return this;
        }

        public Builder setSingleDelayUrl(String url) {
            this.values[SINGLE_DELAY_URL] = url;
            return this;
        }

        public Builder setSingleImdUrl(String url) {
            this.values[SINGLE_IMD_URL] = url;
            return this;
        }

        public Builder setTraceDelayUrl(String url) {
            this.values[TRACE_DELAY_URL] = url;
            return this;
        }

        public Builder setTraceImdUrl(String url) {
            this.values[TRACE_IMD_URL] = url;
            return this;
        }
    }


}
