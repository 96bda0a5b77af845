/*
 * Static helpers that read device, OS and process facts, mostly through reflection on hidden
 * platform classes and system properties, falling back to Build fields or "unknown". Results that
 * cost a lookup (process name, sanitized pattern name, software version, block size, the tri-state
 * host flags) are cached in static fields on first use. checkProcess or setUseOriginal sets
 * isUseOriginal, which getProcessDBName and getProcessQualityName read to return a name as is or
 * prefixed by the sanitized process name. isMemoryOptimization decides whether getUUID keeps the
 * UUID in AccountData's store or in a file, and isFirstLaunch and isNewUser keep per-day flags
 * that a day-change listener resets.
 */
package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import app.quality.QualityManager;

import com.tencent.mmkv.MMKV;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.date.AnotherDayListener;

import app.cache.util.EventInfoHelper;
import app.date.AnotherDayManager;
import hc.AccountData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 获取系统信息类
 */
public class SystemUtil {

  /**
   * Compared with Build.BRAND ignoring case in getRomVersion to choose which property getProp
   * reads.
   */
  public static final String BRAND_HUAWEI = "huawei";
  public static final String BRAND_XIAOMI = "xiaomi";
  public static final String BRAND_OPPO = "oppo";
  /**
   * isAIEMainProcess needs an exact match on both the process name and the package name; only that
   * host can switch on MMKV storage.
   */
  public static final String AIE_PROCESS = "com.vivo.aiengine:vcode";
  public static final String AIE_PACKAGE = "com.vivo.aiengine";
  public static final String UNKNOWN = "unknown";

  private static final String TAG = RuleUtil.genTag(SystemUtil.class);
  private static final String PROCESS_FILE_NAME = "fileTemp";
  private static final String UUID_FILE_NAME = "uuidTemp";
  /**
   * Property keys read through getProp, one per brand constant above, when the OS name and version
   * are unavailable.
   */
  private static final String KEY_HUAWEI = "ro.build.version.emui";
  private static final String KEY_OPPO = "ro.build.version.opporom";
  private static final String KEY_XIAOMI = "ro.miui.ui.version.name";
  /**
   * isSupportMMKV needs both libraries in the app's native library directory before it touches the
   * MMKV class.
   */
  private static final String MMKV_SO = "libmmkv.so";
  private static final String LIB_SHARE_SO = "libc++_shared.so";

  /**
   * Tri-state cache for IS_AIE, IS_AIE_PACKAGE and IS_AIE_PROCESS: INT_UNKNOWN means not yet
   * computed, so a check runs at most until it succeeds once.
   */
  private static final int INT_UNKNOWN = 0;     //初始化
  private static final int INT_TRUE = 1;
  private static final int INT_FALSE = 2;

  /**
   * -1 before any call, 0 after a same-day hit for mFirstKey, INT_TRUE otherwise.
   */
  private static volatile int mIsFirst = -1;
  private static volatile String mFirstKey = null;
  /**
   * -1 until isNewUser first computes it; the day-change listener can later turn 1 into 0.
   */
  private static volatile int mIsNewUser = -1;
  private static int IS_AIE = INT_UNKNOWN;
  /**
   * Created once by getStatFs and restat on later calls; mBlockSize is read only when the StatFs
   * is first created.
   */
  private static StatFs mStatFs;
  private static long mBlockSize;
  /**
   * Only setOverSea sets it, and nothing here sets it back.
   */
  private static volatile boolean mOverSea = false;
  private static String mSoftwareVersion;
  /**
   * Both names are recomputed while empty, so a lookup that fails or gives an empty result is
   * tried again on the next call.
   */
  private static String PROCESS_NAME = null;
  private static String PROCESS_PATTERN_NAME = null;
  private static int IS_AIE_PACKAGE = INT_UNKNOWN;
  private static int IS_AIE_PROCESS = INT_UNKNOWN;
  /**
   * Stays false until checkProcess or setUseOriginal changes it, so names get the process prefix
   * by default.
   */
  private static boolean isUseOriginal = false;//降级,使用原数据库名字

  private SystemUtil() {
  }

  //检测进程是否一致, 一致则使用原始数据库名称,线程安全
  public synchronized static void checkProcess(Context context) {
    // The current process name goes in as the second argument; an empty result leaves the flag
    // unchanged.
    String processName = FileUtil.getStrFromFile(context, PROCESS_FILE_NAME, //第二个参数本次获取的进程名称
        SystemUtil.getProcessName(context));
    if (TextUtils.isEmpty(processName)) {
      return;
    }
    // A match with the current process means database names keep their original form.
    isUseOriginal = processName.equals(SystemUtil.getProcessName(context));
  }

  /**
   * The storage (UFS/eMMC) serial the identifier gives; "" when there is none.
   */
  public static String getUfsid() {
    String id = com.vivo.vcodeimpl.identifier.IdentifierManager.getInstance().getEmmcid();
    return id == null ? "" : id;
  }

  /**
   * Whether the device's identifier service (VMS) is there to give the vaid.
   */
  public static boolean isEnvSupportVms() {
    Context context = com.vivo.vcodeimpl.TrackerConfigImpl.getInstance().getContext();
    return context != null && com.vivo.identifier.IdentifierManager.isSupported(context);
  }

  /**
   * The vaid from the identifier, else from the identifier service; "" when neither gives one.
   */
  public static String getVaid(Context context) {
    String vaid = com.vivo.vcodeimpl.identifier.IdentifierManager.getInstance().getVaid();
    if (TextUtils.isEmpty(vaid) && context != null) {
      vaid = com.vivo.identifier.IdentifierManager.getVAID(context);
    }
    return vaid == null ? "" : vaid;
  }

  /**
   * The IMEI, which only a privileged app may read; "" otherwise.
   */
  public static String getImei(Context context) {
    try {
      android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
          context.getSystemService(Context.TELEPHONY_SERVICE);
      // A missing service gives null here; a denied or absent API throws, which the catch turns
      // into "".
      String imei = tm == null ? null : tm.getImei();
      return imei == null ? "" : imei;
    } catch (Throwable t) {
      LogUtil.d(TAG, "getImei not allowed: " + t.getMessage());
      return "";
    }
  }

  public static String getAndroidVer() {
    String version = Build.VERSION.RELEASE;
    if (version == null) {
      return UNKNOWN;
    }
    return version;
  }

  public static long getAvailableMemorySize() {
    long availableMemorySize = 0;
    try {
      // Storage is measured only when external storage is mounted; otherwise 0 is returned.
      if (Environment.MEDIA_MOUNTED.equals(
          Environment.getExternalStorageState())) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        String sdcard = sdcardDir.getPath();
        File file = new File(sdcard);
        if (file.exists()) {
          // getStatFs must run first because it sets mBlockSize when it creates the StatFs; for
          // example, 4096-byte blocks × 1000 available blocks = 4,096,000 bytes.
          StatFs statFs = getStatFs(sdcard);
          long availableBlocks = statFs.getAvailableBlocksLong();
          availableMemorySize = mBlockSize * availableBlocks;
        }
        LogUtil.i(TAG, "availableMemorySize = " + availableMemorySize);
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "get disk free space error", e);
    }
    return availableMemorySize;
  }

  public static String getBrand() {
    String brand = Build.BRAND;
    if (brand == null) {
      return UNKNOWN;
    }
    return brand;
  }

  public static String getCountryCode(Context context) {
    // The lookup tries two system properties in turn and then the configuration locale's country,
    // so context is used only when both properties are empty.
    String countryCode = getSystemProperties("ro.product.country.region", "");
    if (TextUtils.isEmpty(countryCode)) {
      countryCode = getSystemProperties("ro.product.customize.bbk", "");
    }
    if (TextUtils.isEmpty(countryCode)) {
      Configuration cfg = context.getResources().getConfiguration();
      countryCode = cfg.locale.getCountry();
    }
    return countryCode;
  }

  public static String getCustomName() {
    return getSystemProperties("ro.build.gn.custom", UNKNOWN);
  }

  public static String getDeviceType() {
    String result = "";
    try {
      // The class may not exist on the device; any reflection failure leaves "".
      Class classType = Class.forName("android.util.FtDeviceInfo");
      Method method = classType.getMethod("getDeviceType");
      result = (String) method.invoke(null);
    } catch (Exception e) {
      LogUtil.i(TAG, "getDeviceType failed " + e);
    }
    return result;
  }

  /**
   * 获取开机到当前的时间，结果精确到毫秒
   *
   * @return 开机到当前的时间
   */
  public static String getElapsedTime() {
    return String.valueOf(SystemClock.elapsedRealtime());
  }

  public static String getExtCom() {
    String cmsc = getSystemProperties("persist.sys.vivo.product.cust", "");
    String cmsbc = getSystemProperties("gsm.operator.iso-country", "");
    String cmscc = getSystemProperties("gsm.sim.operator.iso-country", "");
    try {
      JSONObject o = new JSONObject();
      // Only non-empty values are added, and when none is added null is returned rather than "{}".
      if (!TextUtils.isEmpty(cmsc)) {
        o.putOpt("cmsc", cmsc);
      }
      if (!TextUtils.isEmpty(cmsbc)) {
        o.putOpt("cmsbc", cmsbc);
      }
      if (!TextUtils.isEmpty(cmscc)) {
        o.putOpt("cmscc", cmscc);
      }
      if (o.length() > 0) {
        return o.toString();
      }
    } catch (JSONException e) {
      LogUtil.e(TAG, " ext com error ", e);
    }
    return null;
  }

  public static String getModelName() {
    String modelName = getSystemProperties("ro.vivo.internet.name", UNKNOWN);
    // The lookup goes from the internet name to the market name to Build.MODEL. A property value
    // lacking the brand word (checked in lower case) gets it as a prefix, so "X50" gains it while
    // a value already containing it in any case stays as is; Build.MODEL is never prefixed.
    if ("unknown".equals(modelName) || TextUtils.isEmpty(modelName)) {
      modelName = getSystemProperties("ro.vivo.market.name", UNKNOWN);
      if ("unknown".equals(modelName) || TextUtils.isEmpty(modelName)) {
        modelName = Build.MODEL;
      } else if (!modelName.toLowerCase().contains("vivo")) {
        modelName = "vivo " + modelName;
      }
    } else if (!modelName.toLowerCase().contains("vivo")) {
      modelName = "vivo " + modelName;
    }
    return modelName;
  }

  public static String getOsName() {
    String osName = null;
    try {
      // Null when the class or method is missing, because every exception is swallowed;
      // getOsVersion works the same way.
      Class<?> classType = Class.forName("android.os.FtBuild");
      Method method = classType.getMethod("getOsName");
      osName = (String) method.invoke(null);
    } catch (Exception e) {
    }
    return osName;
  }

  public static String getOsVersion() {
    String osName = null;
    try {
      Class<?> classType = Class.forName("android.os.FtBuild");
      Method method = classType.getMethod("getOsVersion");
      osName = (String) method.invoke(null);
    } catch (Exception e) {
    }
    return osName;
  }

  public static String getPDName() {
    return getSystemProperties("ro.vivo.product.model", UNKNOWN);
  }

  //获取pattern name
  public static String getPatternName(Context context) {
    if (!TextUtils.isEmpty(PROCESS_PATTERN_NAME)) {
      return PROCESS_PATTERN_NAME;
    }
    String patternName;
    try {
      patternName = getProcessName(context);
      // Everything but ASCII letters and digits is stripped, e.g. "com.example:remote" becomes
      // "comexampleremote".
      patternName = Pattern.compile("[^a-zA-Z0-9]").matcher(patternName).replaceAll("").trim();
      PROCESS_PATTERN_NAME = patternName;
    } catch (Exception e) {
      // A failure, including a null process name, returns "" and caches nothing, so the next call
      // tries again.
      LogUtil.e(TAG, "the process db name get error ", e);
      QualityManager.getInstance()
          .onDiscard(ModuleIdManager.getSelfModuleId(), 55, 1L);
      return "";
    }
    return patternName;
  }

  public static String getProcessDBName(Context context, String orignal) {
    // With isUseOriginal false, "events.db" becomes e.g. "comexampleremote_events.db".
    if (isUseOriginal) {
      return orignal;
    }
    return StringUtil.concat(getPatternName(context), "_", orignal);
  }

  public static String getProcessName(Context context) {
    // The first lookup is cached; "unknown" is non-empty, so it is cached too.
    if (TextUtils.isEmpty(PROCESS_NAME)) {
      PROCESS_NAME = getProcessNameByPID(context, android.os.Process.myPid());
    }
    return PROCESS_NAME;
  }

  public static String getProcessNameByPID(Context context, int pid) {
    String processName = "unknown";
    try {
      ActivityManager activityManager = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager == null) {
        return processName;
      }
      List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
          .getRunningAppProcesses();
      if (runningAppProcesses == null) {
        return processName;
      }
      // The first running process whose pid matches wins; when none matches, "unknown" is
      // returned.
      for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
        if (appProcess.pid == pid) {
          processName = appProcess.processName;
          break;
        }
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "getProcessName error", e);
    }
    return processName;
  }

  public static String getProcessQualityName(Context context, String orignal) {
    if (isUseOriginal) {
      return orignal;
    }
    return StringUtil.concat(getPatternName(context), "_", orignal);
  }

  public static String getProp(String key) {
    String value = null;
    BufferedReader reader = null;
    try {
      // Runs the shell getprop tool and returns only its first output line; an IOException gives
      // null.
      Process p = Runtime.getRuntime().exec("getprop " + key);
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
      String line = reader.readLine();
      reader.close();
      return line;
    } catch (IOException e) {
      LogUtil.e(TAG, "Unable to read prop " + key, e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          LogUtil.e(TAG, " close exception", e);
        }
      }
    }
    return value;
  }

  public static String getRomVersion() {
    String version = UNKNOWN;
    String osName = getOsName();
    String osVersion = getOsVersion();
    // When both parts are present they are joined as "name_version"; otherwise a brand property is
    // read, which may be null, and other brands stay UNKNOWN.
    if (!TextUtils.isEmpty(osName) && !TextUtils.isEmpty(osVersion)) {
      version = osName + "_" + osVersion;
    }
    if (UNKNOWN.equals(version)) {
      String brand = getBrand();
      if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {
        version = getProp(KEY_HUAWEI);
      } else if (BRAND_OPPO.equalsIgnoreCase(brand)) {
        version = getProp(KEY_OPPO);
      } else if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
        version = getProp(KEY_XIAOMI);
      }
    }
    return version;
  }

  public static String getSoftwareVersion() {
    // Cached after the first call; an absent property makes getSystemProperties return the very
    // UNKNOWN constant passed as default, which the identity check below catches to fall back to
    // Build.DISPLAY.
    if (mSoftwareVersion == null) {
      mSoftwareVersion = getSystemProperties("ro.vivo.product.version", UNKNOWN);
    }
    if (mSoftwareVersion == null || mSoftwareVersion == UNKNOWN) {
      mSoftwareVersion = Build.DISPLAY;
    }
    return mSoftwareVersion;
  }

  private static StatFs getStatFs(String path) {
    // Later calls restat with the given path but keep the block size taken from the first path.
    if (mStatFs == null) {
      mStatFs = new StatFs(path);
      mBlockSize = mStatFs.getBlockSizeLong();
    } else {
      mStatFs.restat(path);
    }
    return mStatFs;
  }

  public static String getSystemProperties(String key, String defaultValue) {
    String value = defaultValue;
    try {
      // android.os.SystemProperties is a hidden platform class, so it is reached by reflection; a
      // failure, null or an empty value all give defaultValue.
      Class<?> typeClass = Class.forName("android.os.SystemProperties");
      Method getMethod = typeClass.getMethod("get", new Class[]{String.class});
      value = (String) getMethod.invoke(null, new Object[]{key});
    } catch (Exception e) {
      LogUtil.e(TAG, "getSystemProperties key = " + key + " error ", e);
    }

    if (value == null || value.length() == 0) {
      value = defaultValue;
    }
    return value;
  }

  public static String getTestCountryCode(String defaultValue) {
    String countryCode = "vivo.vcode.country";
    return getSystemProperties(countryCode, defaultValue);
  }

  public static int getTier() {
    int tierLevel = -1;
    try {
      Class<?> classType = Class.forName("android.os.FtBuild");
      Method method = classType.getMethod("getTierLevel");
      // -1 when the class or method is missing.
      tierLevel = (Integer) method.invoke(null);
    } catch (Exception e) {
    }
    return tierLevel;
  }

  public synchronized static String getUUID(Context context) {
    // In memory-optimization mode the UUID is stored in AccountData and created only when missing;
    // otherwise FileUtil gets a freshly generated UUID as its second argument. Holding the class
    // lock keeps two callers from both creating one.
    if (SystemUtil.isMemoryOptimization(context)) {
      String strUUID = AccountData.UuidStore.get();
      if (TextUtils.isEmpty(strUUID)) {
        strUUID = EventInfoHelper.createUuid();
        AccountData.UuidStore.put(strUUID);
      }
      return strUUID;
    } else {
      return FileUtil.getStrFromFile(context, UUID_FILE_NAME, //第二个参数本次获取的uuid
          EventInfoHelper.createUuid());
    }
  }

  public static boolean isAIEMainProcess(Context context) {
    return isAIEPackage(context) && isAIEProcess(context);
  }

  public static boolean isAIEPackage(Context context) {
    if (context == null) {
      return false;
    }
    // Cached after the first call with a non-null context.
    if (IS_AIE_PACKAGE == INT_UNKNOWN) {
      IS_AIE_PACKAGE =
          AIE_PACKAGE.equals(context.getPackageName()) ? INT_TRUE : INT_FALSE;
    }
    return IS_AIE_PACKAGE == INT_TRUE;
  }

  public static boolean isAIEProcess(Context context) {
    if (context == null) {
      return false;
    }
    if (IS_AIE_PROCESS == INT_UNKNOWN) {
      IS_AIE_PROCESS =
          AIE_PROCESS.equals(SystemUtil.getProcessName(context)) ? INT_TRUE : INT_FALSE;
    }
    return IS_AIE_PROCESS == INT_TRUE;
  }

  /**
   * The launch date is stored on every computed call, and mIsFirst applies to the key of the last
   * same-day hit. After such a hit returns false, later calls with that key skip the store until the
   * day-change listener resets it to INT_TRUE.
   */
  public static boolean isFirstLaunch(String key) {
    // After a same-day hit this key returns false at once, without reading or writing the store.
    if (mIsFirst == 0 && TextUtils.equals(key, mFirstKey)) {
      return false;
    }
    String temp = AccountData.DateStore.getLaunchDate(key);
    // Today's date as yyyyMMdd is compared as a string with the stored date.
    String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    if (TextUtils.isEmpty(temp)) {
      mIsFirst = INT_TRUE;
    } else if (temp.equals(date)) {
      mIsFirst = 0;
      // mFirstKey is null only before the first hit and after the listener clears it, so a
      // listener is added once per such cycle.
      if (mFirstKey == null) {
        AnotherDayManager.getSharedInstance().registerListener(new AnotherDayListener() {
          @Override
          public void onAnotherDay(String date) {
            mIsFirst = INT_TRUE;
            mFirstKey = null;
          }
        });
      }
      mFirstKey = key;
    } else {
      mIsFirst = INT_TRUE;
    }
    // Today's date is written on every call that gets past the shortcut above.
    AccountData.DateStore.putLaunchDate(key, date);
    return mIsFirst == INT_TRUE;
  }

  public static synchronized boolean isMemoryOptimization(Context context) {
    // The value is computed once; if an exception escapes, IS_AIE stays unknown and the next call
    // tries again.
    if (IS_AIE == INT_UNKNOWN) {
      try {
        boolean isOpt = SystemUtil.isAIEMainProcess(context) &&
            SystemUtil.isSupportMMKV(context);
        IS_AIE = isOpt ? INT_TRUE : INT_FALSE;
      } catch (Exception e) {
        LogUtil.e(TAG, "MMKV class not found");
      }
    }
    return IS_AIE == INT_TRUE;
  }

  public static String isNewUser(String key) {
    // The value is computed once per process; after that only the day-change listener changes it.
    if (mIsNewUser == -1) {
      String temp = AccountData.DateStore.getFirstUseDate(key);
      String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
      // A missing first-use date, or one equal to today, counts as a new user: today is stored and
      // the flag is 1 until the day changes, when the listener drops it to 0 and removes itself.
      if (TextUtils.isEmpty(temp) || temp.equals(date)) {
        AccountData.DateStore.putFirstUseDate(key, date);
        mIsNewUser = 1;
        AnotherDayManager.getSharedInstance().registerListener(new AnotherDayListener() {
          @Override
          public void onAnotherDay(String aDay) {
            mIsNewUser = 0;
            AnotherDayManager.getSharedInstance().unregisterListener(this);
          }
        });
        LogUtil.d(TAG, "isNewUser = " + mIsNewUser);
        return String.valueOf(mIsNewUser);
      } else {
        mIsNewUser = 0;
      }
      mIsNewUser = temp.equals(date) ? 1 : 0;
    }
    LogUtil.d(TAG, "isNewUser = " + mIsNewUser);
    return String.valueOf(mIsNewUser);
  }

  public static boolean isOtherBrandOversea() {
    return mOverSea;
  }

  public static boolean isOversea() {
    // True when the property says "yes" or setOverSea has been called.
    return "yes".equals(SystemUtil.getSystemProperties("ro.vivo.product.overseas", ""))
        || mOverSea;
  }

  public static boolean isSupportMMKV(Context context) {
    try {
      ApplicationInfo info = context.getApplicationInfo();
      if (info == null) {
        return false;
      }
      String nativeLibraryDir = info.nativeLibraryDir;
      boolean hasMMKVSO = false;
      // Both native libraries must exist before the MMKV class is loaded.
      if (nativeLibraryDir != null && new File(nativeLibraryDir + "/" + MMKV_SO).exists()
          && new File(nativeLibraryDir + "/" + LIB_SHARE_SO).exists()) {
        Class.forName("com.tencent.mmkv.MMKV");
        // A non-null root directory counts as support; any exception along the way gives false.
        hasMMKVSO = MMKV.getRootDir() != null;
      }
      return hasMMKVSO;
    } catch (Exception e) {
      LogUtil.e(TAG, "MMKV class not found");
    }
    return false;
  }

  public static boolean isUseOriginal() {
    return isUseOriginal;
  }

  public static void setOverSea() {
    SystemUtil.mOverSea = true;
  }

  /**
   * Overrides whatever checkProcess set; it takes the same class lock as checkProcess.
   */
  public synchronized static void setUseOriginal(boolean useOriginal) {
    isUseOriginal = useOriginal;
  }
}
