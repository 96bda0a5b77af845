/*
 * Counts the SIM cards present and writes the count, operator codes, timestamps and default data
 * slot into system settings. All reads go through getSystemProperty, which calls
 * android.os.SystemProperties by reflection. On hardware whose ro.boot.hardware equals the string
 * tested, one property holds a comma-separated list of operators; elsewhere each slot has its own
 * property. reportSimInfo chooses the card state, then uses getFirstSimOperator and
 * getSecondSimOperator for the values it stores.
 */
package com.vivo.upgradelibrary.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;

import com.vivo.upgradelibrary.common.log.LogUtils;

import java.lang.reflect.Method;

/**
 * Description:提供SIM卡检查方式
 */

public final class SimInfoUtils {

    /**
     * 获取单个SIM卡, 对应SLOT1
     */
    private static String getFirstSimOperator() {
        String operator1 = null;
        String platform = getSystemProperty("ro.boot.hardware", null);
        // On the tested platform slot 1 is the first list entry, with an empty entry turned into
        // null.
        if (platform != null && platform.equals("qcom")) {
            String[] operatorNumeric = getSimOperators();
            if (operatorNumeric != null && operatorNumeric.length > 0) {
                operator1 = operatorNumeric[0];
                if (operator1 != null && operator1.equals("")) {
                    operator1 = null;
                }
            }
        } else {
            operator1 = getSystemProperty("gsm.sim.operator.numeric", null);
        }


        return operator1;
    }

    /**
     * 获取双个SIM卡, 对应SLOT2
     */
    private static String getSecondSimOperator() {
        String operator2 = null;
        String platform = getSystemProperty("ro.boot.hardware", null);
        if (platform != null && platform.equals("qcom")) {
            String[] operatorNumeric = getSimOperators();
            if (operatorNumeric != null && operatorNumeric.length > 0) {
                // A one-entry list is reported for slot 2 as well, and a list longer than two
                // gives null.
                if (operatorNumeric.length == 1) {
                    operator2 = operatorNumeric[0];
                } else if (operatorNumeric.length == 2) {
                    operator2 = operatorNumeric[1];
                }

                if (operator2 != null && operator2.equals("")) {
                    operator2 = null;
                }
            }
        } else {
            operator2 = getSystemProperty("gsm.sim.operator.numeric.2", null);
        }


        return operator2;
    }

    private static String[] getSimOperators() {
        String operator = getSystemProperty("gsm.sim.operator.numeric", null);
        if (operator != null && operator.length() > 0) {
            // split drops trailing empty strings: "111," gives one entry, while ",222" gives an
            // empty first entry and "222".
            return operator.split(",");
        }

        return null;
    }

    /**
     * 获取默认数据卡
     */
    private static String getDefaultDataPhoneId() {
        // Reflection on SubscriptionManager maps the default data subscription to its slot index;
        // any failure gives -99.
        int defaultPhoneId;
        try {
            Class<?> SubscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
            int defaultDataSubId = (Integer) SubscriptionManagerClass.getMethod("getDefaultDataSubId").invoke(null);
            defaultPhoneId = (Integer) SubscriptionManagerClass.getMethod("getSlotId", int.class)
                    .invoke(null, defaultDataSubId);

        } catch (Exception e) {
            LogUtils.error("Device", "getDefaultDataPhoneId , " + e);
            defaultPhoneId = -99;
        }
        return String.valueOf(defaultPhoneId);
    }

    /**
     * 获取当前配置信息
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return string
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) (get.invoke(null, key));
        } catch (Exception e) {

            LogUtils.error("Device", "Exception:" + e, e);

        }
        // An empty value counts as missing, so callers get the default, null for every caller
        // here, instead of an empty string.
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 获取SIM信息，并写入设置
     * 0 无卡
     * 1 单卡
     * 2 双卡
     *
     * @param context 上下文
     */
    public static void reportSimInfo(Context context) {
        final ContentResolver mResolver = context.getContentResolver();

        // 0 无卡, 1 单卡  2 双卡
        int simCardState = 0;
        String platform = getSystemProperty("ro.boot.hardware", null);
        if (platform != null && platform.equals("qcom")) {
            String[] operatorNumeric = getSimOperators();
            // With "111,222" the state is 2; with "111" or "111," it is 1; with ",222" it is also
            // 1 because the first entry is empty; a list of three or more also counts as 1.
            if (operatorNumeric != null && operatorNumeric.length > 0) {
                if (operatorNumeric.length == 1) {
                    simCardState = 1;
                } else if (operatorNumeric.length == 2) {
                    String operator1 = operatorNumeric[0], operator2 = operatorNumeric[1];
                    if (operator1 != null && !operator1.equals("") && operator2 != null && !operator2.equals("")) {
                        simCardState = 2;
                    } else {
                        simCardState = 1;
                    }
                } else {
                    simCardState = 1;
                }
            }
        } else {
            String simOperator1 = getSystemProperty("gsm.sim.operator.numeric", null);
            String simOperator2 = getSystemProperty("gsm.sim.operator.numeric.2", null);

            // Elsewhere the state is 1 when exactly one slot property is set and 2 when both are.
            if (simOperator1 != null || simOperator2 != null) {
                if (simOperator1 == null || simOperator2 == null) {
                    simCardState = 1;
                } else {
                    simCardState = 2;
                }
            }
        }

        // For one card, slot 1 is used if it has an operator; otherwise slot 2 is stored, so
        // ",222" writes sn2 "222" and sim_state 2.
        if (simCardState == 1) {
            String firstSimOperator = getFirstSimOperator();
            if (firstSimOperator != null) {
                // sf keeps the card count while sim_state tells which slot was written: 1 for slot
                // 1, 2 for slot 2, 3 for both.
                SystemSettingUtils.putSystemLong(mResolver, "st1", SystemClock.elapsedRealtime());
                SystemSettingUtils.putSystemString(mResolver, "sn1", firstSimOperator);
                SystemSettingUtils.putSystemInt(mResolver, "sf", simCardState);
                SystemSettingUtils.putSystemInt(mResolver, "sim_state", 1);
            } else {
                SystemSettingUtils.putSystemLong(mResolver, "st2", SystemClock.elapsedRealtime());
                SystemSettingUtils.putSystemString(mResolver, "sn2", getSecondSimOperator());
                SystemSettingUtils.putSystemInt(mResolver, "sf", simCardState);
                SystemSettingUtils.putSystemInt(mResolver, "sim_state", 2);
            }
        } else if (simCardState == 2) {
            SystemSettingUtils.putSystemLong(mResolver, "st1", SystemClock.elapsedRealtime());
            SystemSettingUtils.putSystemString(mResolver, "sn1", getFirstSimOperator());
            SystemSettingUtils.putSystemLong(mResolver, "st2", SystemClock.elapsedRealtime());
            SystemSettingUtils.putSystemString(mResolver, "sn2", getSecondSimOperator());
            SystemSettingUtils.putSystemInt(mResolver, "sf", simCardState);
            SystemSettingUtils.putSystemInt(mResolver, "sim_state", 3);
        }
        // Written even with no card, when no other key is set.
        SystemSettingUtils.putSystemString(mResolver, "ms", getDefaultDataPhoneId());
    }
}
