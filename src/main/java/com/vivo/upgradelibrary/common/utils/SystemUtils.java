/*
 * Reads device and build details for the upgrade library, mostly from system properties fetched by
 * reflection through getSystemProperty, with fallbacks to android.os.Build values or fixed
 * strings. Build number, device type and ABI list are kept in static fields once they hold a
 * non-empty value, so later calls skip the lookups. The static fields are initialized in textual
 * order when the class loads, which runs several property reads and a log line before any method
 * is called. The talkback flag is only written by updateTalkBackState, which a caller must invoke
 * with a Context to refresh it.
 */
package com.vivo.upgradelibrary.common.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class SystemUtils {

    /**
     * These keys are plain static fields, not compile-time constants, so they must stay declared
     * above platform, isQcom and isMtk, which read them during class initialization.
     */
    private static String SOLUTION_KEY = "ro.vivo.product.solution";
    private static String Qcom_PLATFORM = "QCOM";
    private static String MTK_PLATFORM = "MTK";
    private static final byte[] lock = new byte[0];
    private static String abiList, cachedModel = "", cachedVersion = "";
    private static String buildNumber;
    private static String deviceType;
    /**
     * Evaluated once at class load; true when the operator entry property contains "CTCC", with
     * "no" used when the property is unset.
     */
    private static final boolean isCtcc =
            getSystemProperty("ro.vivo.op.entry", "no").contains("CTCC");
    private static final String defaultImei = ModuleBridge.getInstance()
            .getTextProcessor().process("123456789012345");
    /**
     * Empty when the property is unset, which leaves both isQcom and isMtk false.
     */
    private static String platform = getSystemProperty(SOLUTION_KEY, ""); //ro.vivo.product.solution
    private static boolean isQcom = Qcom_PLATFORM.equals(platform);
    private static boolean isMtk = MTK_PLATFORM.equals(platform);
    private static boolean isMulSimCard = isMultiSimSupported();

    //talkback是否开启
    private static boolean talkBackEnabled;

    static {
        // The static block runs after all the field initializers above it, so the logged flags
        // already hold their values.
        LogUtils.i("SystemUtils", "isMtk " + isMtk + " isMulSimCard " + isMulSimCard);
    }

    /**
     * 获取系统属性
     *
     * @param key          属性名称
     * @param defaultValue 属性默认值
     * @return 属性值
     */
    private static String getSystemProperty(String key, String defaultValue) {
        // Starting from the default means a reflection failure still returns the default.
        String value = defaultValue;
        try {
            @SuppressLint("PrivateApi") Class<?> cs = Class.forName("android.os.SystemProperties");
            Method method = cs.getMethod("get", String.class);
            value = (String) method.invoke(null, key);
        } catch (Exception e) {
            LogUtils.e("SystemUtils", "Exception:" + e, e);
        }
        // The reflected one-argument get has no default of its own, so a null or empty result is
        // treated as unset and replaced by defaultValue.
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public static String getModel() {
        // Two properties are tried in order; for example an empty first property and a second one
        // of "X 60" give "X60" after spaces are removed.
        String model = getSystemProperty("ro.product.model.bbk", "");
        if ("".equals(model)) {
            model = getSystemProperty("ro.vivo.product.model", Build.MODEL);
        }
        // An empty model here means the second lookup also came back empty, which only happens
        // when Build.MODEL itself is empty.
        if ("".equals(model)) {
            return "unknown";
        }
        model = model.replace(" ", "");

        return model;
    }

    /**
     * 获取Rom版本号
     *
     * @return Rom版本号
     */
    public static String getBuildVersion() {
        return getSystemProperty("ro.build.version.bbk", "unknown");
    }

    public static String getManufacturer() {
        String m = Build.MANUFACTURER;
        if (m == null) {
            m = "";
        }
        return m;
    }

    @SuppressLint("PrivateApi")
    public static String getBuildNumber() {
        // Only a non-empty value counts as cached, so a null left by a failed lookup is retried on
        // the next call.
        if (!TextUtils.isEmpty(buildNumber)) {
            return buildNumber;
        }
        try {
            Class c;
            c = Class.forName("android.os.SystemProperties");
            // The two-argument get lets each read supply its own fallback, mostly Build.DISPLAY.
            final Method getMethod = ReflectUtils.getDeclaredMethodAccessible(c, "get", String.class, String.class);
            // Three branches in priority order: a network-entry flag of "yes" takes the netaccess
            // version, an operator entry takes the operator version, and anything else takes the
            // ROM version rewritten by the customize property.
            if ("yes".equals((String) getMethod.invoke(null, "ro.vivo.net.entry", "no"))) {
                buildNumber = (String) getMethod.invoke(null, "ro.build.netaccess.version",
                        Build.DISPLAY);
            } else {
                String opEntry = (String) getMethod.invoke(null, "ro.vivo.op.entry", "no");
                // Because && binds tighter than ||, this matches a non-empty value containing
                // "CMCC_RW" or a value that is exactly "CMCC".
                if (!TextUtils.isEmpty(opEntry) && opEntry.contains("CMCC_RW") || "CMCC".equals(
                        opEntry)) {
                    buildNumber = (String) getMethod.invoke(null, "ro.vivo.op.entry.version",
                            Build.DISPLAY);
                } else {
                    String buildVersion = (String) getMethod.invoke(null, "ro.build.version.bbk",
                            Build.DISPLAY);
                    String customize = (String) getMethod.invoke(null, "ro.product.customize.bbk",
                            "N");

                    // Only versions containing an underscore are rewritten, and only at the first
                    // underscore; for example "PD2000_A_1.0" with customize "CN-DX" becomes
                    // "PD2000-DX_A_1.0". Unlisted customize values leave the version unchanged.
                    if (buildVersion.indexOf("_") >= 0) {
                        if ("CN-YD".equals(customize)) {
                            final String key = "ro.vivo.product.model";
                            final String defaultValue = "unknown";
                            String mModel = (String) getMethod.invoke(null, key, defaultValue);
                            // For this one model the "PD1421D" text is swapped for "PD1421L"
                            // instead of inserting "-YD" at the underscore.
                            if ("PD1421".equals(mModel)) {
                                buildVersion = buildVersion.replaceFirst("PD1421D", "PD1421L");
                            } else {
                                buildVersion = buildVersion.replaceFirst("_", "-YD_");
                            }
                        } else if ("CN-DX".equals(customize)) {
                            buildVersion = buildVersion.replaceFirst("_", "-DX_");
                        } else if ("CN-YD-A".equals(customize)) {
                            buildVersion = buildVersion.replaceFirst("_", "-YD-A_");
                        } else if ("CN-YD-B".equals(customize)) {
                            buildVersion = buildVersion.replaceFirst("_", "-YD-B_");
                        }
                    }

                    buildNumber = buildVersion;
                }
            }
        } catch (Exception e) {
            // On any reflection failure buildNumber keeps its previous value, which is null when
            // nothing was cached before.
            LogUtils.e("SystemUtils", "getBuildNumber error ");
        }

        return buildNumber;
    }

    public static String getDeviceType() {
        if (!TextUtils.isEmpty(deviceType)) {
            return deviceType;
        }
        try {
            // On ROMs without this class the lookup throws, is logged, and the fallback below
            // applies.
            @SuppressLint("PrivateApi") Class cls = Class.forName("android.util.FtDeviceInfo");
            Method method = cls.getDeclaredMethod("getDeviceType");
            method.setAccessible(true);
            deviceType = (String) method.invoke(null);
        } catch (Exception e) {
            LogUtils.i("SystemUtils", "getDeviceType is not rom ");
        }
        // The "phone" fallback is cached too, so a failed lookup is not repeated on later calls.
        if (TextUtils.isEmpty(deviceType)) {
            deviceType = "phone";
        }
        return deviceType;
    }

    public static String getAbiList() {
        if (!TextUtils.isEmpty(abiList)) {
            return abiList;
        }
        // Produces a bracketed, comma-separated list such as "[arm64-v8a, armeabi-v7a]".
        abiList = Arrays.toString(Build.SUPPORTED_ABIS);
        return abiList;
    }

    private static boolean isMultiSimSupported() {
        return false;
    }

    public static String getMarketName() {
        String model = "unknown";
        model = getSystemProperty("ro.vivo.internet.name", model);
        if (!TextUtils.isEmpty(model) && !"unknown".equals(model)) {
            // The check is case-insensitive: "X60" becomes "acme X60", while "Acme X60" is left as
            // is.
            if (!model.toLowerCase().contains("acme")) {
                model = "acme " + model;
            }
        } else {
            model = getSystemProperty("ro.vivo.market.name", model);
            if (!"unknown".equals(model) && !TextUtils.isEmpty(model)) {
                if (!model.toLowerCase().contains("acme")) {
                    model = "acme " + model;
                }
            } else {
                // Build.MODEL is returned unchanged here, without the prefix or the space removal
                // that getModel applies.
                model = Build.MODEL;
            }
        }
        return model;
    }

    /**
     * 查询talkback状态
     *
     * @param context 上下文
     */
    public static void updateTalkBackState(Context context) {
        // Checks run in order (null context, OS version, touch exploration, enabled services
        // list); the first one that fails leaves the flag false, and any exception also ends at
        // false below.
        try {
            if (context == null) {
                talkBackEnabled = false;
                return;
            }

            //非os2.0版本视为未开启talkback
            if (!ReflectUtils.isOs2()) {
                talkBackEnabled = false;
                LogUtils.i("SystemUtils", "is not os2.0");
                return;
            }

            //是否开启了android系统开关
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(
                    Context.ACCESSIBILITY_SERVICE);
            if (!accessibilityManager.isTouchExplorationEnabled()) {
                talkBackEnabled = false;
                LogUtils.i("SystemUtils", "isTouchExplorationEnabled false");
                return;
            }

            //查询是否使用了talkback服务
            String enabledServicesSetting = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(enabledServicesSetting)) {
                LogUtils.i("SystemUtils", "enabledServicesSetting empty");
                talkBackEnabled = false;
                return;
            }

            // The setting holds flattened component names separated by ':'; each is parsed and
            // compared with the talkback service component, and entries that fail to parse come
            // back null and are skipped.
            TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
            colonSplitter.setString(enabledServicesSetting);
            ComponentName expectedComponentName = new ComponentName(
                    "com.google.android.marvin.talkback",
                    "com.google.android.marvin.talkback.TalkBackService");
            while (colonSplitter.hasNext()) {
                String componentNameString = colonSplitter.next();
                ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
                if ((enabledService != null) &&
                        (enabledService.compareTo(expectedComponentName) == 0)) {
                    LogUtils.i("SystemUtils", "updateTalkBackState true");
                    talkBackEnabled = true;
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.i("SystemUtils", "updateTalkBackState " + e.getMessage());
        }
        LogUtils.i("SystemUtils", "updateTalkBackState false");
        talkBackEnabled = false;
    }

    /**
     * 是否是系统级别的uid
     *
     * @param ctx 上下文
     * @return 是否系统级别权限
     */
    public static boolean isSystemUid(Context ctx) {
        if (ctx == null) {
            return false;
        }
        PackageManager pckManager = ctx.getPackageManager();
        int uid;
        try {
            // The remainder keeps only the low digits: uids 1000 and 101000 both reduce to 1000
            // and return true, while 10123 reduces to 123 and returns false.
            uid = pckManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).uid % 10000;
        } catch (Exception e) {
            // A failed package lookup is reported as not a system uid.
            LogUtils.e("SystemUtils", "getuid : Exception:" + e);
            return false;
        }
        if (uid == 1000) {
            return true;
        }
        return false;
    }
}
