/*
 * Reads device-level facts from Android system properties, the Settings store and the telephony
 * framework. Constants computed once at class load (build type, log switch, chip solution)
 * classify the device. The per-SIM getters first try a Settings key through SystemSettingUtils and
 * fall back to system properties when that entry is empty. getMainSim follows the same pattern,
 * falling back to a reflective lookup of the default data subscription, and the SIM time getters
 * turn stored timestamps into elapsed durations.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Method;

public class DeviceUtil {
  private static final String PROP_BUILD_TYPE = "ro.build.type";
  private static final String PROP_LOG_CTRL = "persist.sys.log.ctrl";
  private static final String PROP_PRODUCT_SOLUTION = "ro.vivo.product.solution";
  private static final String PROP_HARDWARE = "ro.boot.hardware";
  private static final String PROP_QCOM = "qcom";
  private static final String PROP_SIM_ID = "gsm.sim.operator.numeric.2";
  private static final String PROP_SIM_ID_SINGLE = "gsm.sim.operator.numeric";
  private static final String PARAM_MAIN_SIM = "ms";
  private static final String PARAM_SIM_NAME1 = "sn1";
  private static final String PARAM_SIM_NAME2 = "sn2";
  private static final String PARAM_SIM_TIME1 = "st1";
  private static final String PARAM_SIM_TIME2 = "st2";

  private static final String TAG = RuleUtil.genTag(DeviceUtil.class);
  public static final String UNKNOWN = "unknown";
  /**
   * Evaluated once when the class loads; when the property is missing it defaults to "user", so
   * IS_ENG is false.
   */
  public static final boolean IS_ENG = "eng".equals(SystemUtil.getSystemProperties(PROP_BUILD_TYPE, "user"));
  /**
   * Logging is on for eng builds, or when the log-control property reads "yes" in any letter case.
   */
  public static final boolean IS_LOG_ENABLED =
      IS_ENG || "yes".equalsIgnoreCase(SystemUtil.getSystemProperties(PROP_LOG_CTRL, "no"));
  private static final String PRODUCT_SOLUTION = SystemUtil.getSystemProperties(PROP_PRODUCT_SOLUTION, UNKNOWN);

  /**
   * Both chip flags come from the same product-solution property; when it is absent both are
   * false, since the default is UNKNOWN.
   */
  public static final boolean IS_QCOM = PROP_QCOM.equalsIgnoreCase(PRODUCT_SOLUTION);
  public static final boolean IS_MTK = "mtk".equalsIgnoreCase(PRODUCT_SOLUTION);

  private DeviceUtil() {}

  /**
   * Calls SubscriptionManager.getDefaultDataSubscriptionId through reflection; any failure (class
   * or method missing, invocation error) is logged and -3 is returned instead.
   */
  public static int getDefaultDataPhoneId() {
    try {
      Class<?> clz = Class.forName("android.telephony.SubscriptionManager");
      Method getDefaultSubId = clz.getMethod("getDefaultDataSubscriptionId");
      return (int) getDefaultSubId.invoke(null);
    } catch (Exception e) {
      LogUtil.e(TAG, "getDefaultDataPhId error! ", e);
    }
    return -3;
  }

  public static String getMainSim(Context context) {
    // -3 is the "not stored" sentinel; getDefaultDataPhoneId returns the same -3 on failure, so
    // the result can still be "-3".
    int mainSim = getSettingsInt(context, PARAM_MAIN_SIM, -3);
    if (mainSim == -3) {
      mainSim = DeviceUtil.getDefaultDataPhoneId();
    }
    return String.valueOf(mainSim);
  }

  private static int getSettingsInt(Context context, String name, int defaultValue) {
    return SystemSettingUtils.getInt(context.getContentResolver(), name, defaultValue);
  }

  private static long getSettingsLong(Context context, String name, long defaultValue) {
    return SystemSettingUtils.getLong(context.getContentResolver(), name, defaultValue);
  }

  private static String getSettingsString(Context context, String name) {
    return SystemSettingUtils.getString(context.getContentResolver(), name);
  }

  /**
   * The Settings entry wins; a null or empty value falls back to the system-property lookup, which
   * may itself return null.
   */
  public static String getSimId1(Context context) {
    String simId1 = getSettingsString(context, PARAM_SIM_NAME1);
    if (TextUtils.isEmpty(simId1)) {
      simId1 = getSimId1();
    }
    return simId1;
  }

  public static String getSimId2(Context context) {
    String simId2 = getSettingsString(context, PARAM_SIM_NAME2);
    if (TextUtils.isEmpty(simId2)) {
      simId2 = getSimId2();
    }
    return simId2;
  }

  private static String[] getSimList4Qcom() {
    // Splits the single operator property on commas, e.g. "A,B" gives ["A","B"]; a null or empty
    // property gives null.
    String simID = SystemUtil.getSystemProperties(PROP_SIM_ID_SINGLE, null);
    String[] simIdArr = null;
    if (simID != null && simID.length() > 0) {
      simIdArr = simID.split(",");
    }
    return simIdArr;
  }

  public static String getSimTime1(Context context) {
    // 0 means no time is stored and is returned as "0"; otherwise the result is elapsedRealtime
    // minus the stored value, e.g. stored 5000 at elapsedRealtime 12000 gives "7000".
    long simTime = getSettingsLong(context, PARAM_SIM_TIME1, 0);
    if (simTime != 0) {
      simTime = SystemClock.elapsedRealtime() - simTime;
    }
    return String.valueOf(simTime);
  }

  public static String getSimTime2(Context context) {
    long simTime = getSettingsLong(context, PARAM_SIM_TIME2, 0);
    if (simTime != 0) {
      simTime = SystemClock.elapsedRealtime() - simTime;
    }
    return String.valueOf(simTime);
  }

  /**
   * Only when the hardware property is exactly "qcom" is the first comma-separated entry used;
   * other hardware returns the whole single-operator property unsplit.
   */
  private static String getSimId1() {
    String strSimId = null;
    String hardware = SystemUtil.getSystemProperties(PROP_HARDWARE, null);
    if (hardware != null && hardware.equals(PROP_QCOM)) {
      String[] simIdArr = getSimList4Qcom();
      if (simIdArr != null && simIdArr.length > 0) {
        String sim0 = simIdArr[0];
        if (sim0 == null || sim0.length() == 0) {
          strSimId = null;
        } else {
          strSimId = sim0;
        }
      }
    } else {
      strSimId = SystemUtil.getSystemProperties(PROP_SIM_ID_SINGLE, null);
    }
    return strSimId;
  }

  /**
   * For "qcom" hardware, a one-entry list reuses its only entry and a two-entry list takes the
   * second; with three or more entries sim1 stays null and null is returned. Other hardware reads
   * the dedicated ".2" property.
   */
  private static String getSimId2() {
    String strSimId = null;
    String hardware = SystemUtil.getSystemProperties(PROP_HARDWARE, null);
    if (hardware != null && hardware.equals(PROP_QCOM)) {
      String[] simIdArr = getSimList4Qcom();
      if (simIdArr != null && simIdArr.length > 0) {
        String sim1 = null;
        if (simIdArr.length == 1) {
          sim1 = simIdArr[0];
        } else if (simIdArr.length == 2) {
          sim1 = simIdArr[1];
        }
        if (sim1 == null || sim1.length() == 0) {
          strSimId = null;
        } else {
          strSimId = sim1;
        }
      }
    } else {
      strSimId = SystemUtil.getSystemProperties(PROP_SIM_ID, null);
    }
    return strSimId;
  }
}
