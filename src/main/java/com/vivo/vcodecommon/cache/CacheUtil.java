/*
 * Resolves cache files under the app's internal files directory. Plain caches go in a "vcode"
 * folder and MMKV stores in an "mmkv" folder; both roots are created lazily and kept in static
 * fields. The current file's name is built from a module name, "_" and either a process name or
 * today's yyyyMMdd date, then qualified through SystemUtil. getPreviousFile scans a root for names
 * matching a regex that rejects today's date, and pairs each match with the rule prefix parsed
 * from its name. The cached date must be reset through onDayChanged when the day rolls over,
 * otherwise files named with the new date are not excluded.
 */
package com.vivo.vcodecommon.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description [缓存文件管理类，提供获取当前需要操作的文件和需要上传的前期文件]
 *
 */
public final class CacheUtil {
    private final static String TAG = RuleUtil.genTag(CacheUtil.class);
    private static final String DATE_PATTERN = "yyyyMMdd";

    public static final String SEPARATOR = "_";
    /**
     * 缓存文件跟路径
     */
    private static File mCacheRoot;
    private static File mMMKVRoot;
    /**
     * Empty means the date has not been computed yet; getRuleExcludeToday fills it and
     * onDayChanged clears it.
     */
    private static String mToday = "";

    /**
     * 设置上报rule和process前缀的可配置文件名，返回可用的文件
     *
     * @param context
     * @return 可用的文件，可能为null
     */
    private static File build2File(Context context, String name) {
        File parent = getCacheRoot(context);
        if (parent == null) {
            LogUtil.e(TAG, "build2File dir is null");
            return null;
        } else if (!parent.exists()) {
            // A failed mkdirs is only logged and the File is still returned, so callers may get a
            // path whose parent directory does not exist.
            if (!parent.mkdirs()) {
                LogUtil.e(TAG, "mkdirs failed:" + parent.getAbsolutePath());
            }
        }
        return new File(parent, name);
    }

    /**
     * 读取存放配置文件的目录，避免多次获取
     *
     * @param context
     * @return 当前存放配置文件的目录
     */
    private static File getCacheRoot(Context context) {
        // Set on the first call with a non-null context. A null context before that returns null,
        // and later calls ignore whichever context is passed.
        if (mCacheRoot == null && context != null) {
            File internalFileDir = context.getFilesDir();
            mCacheRoot = new File(internalFileDir, "vcode");
        }
        return mCacheRoot;
    }

    public static File getCurrentFile(Context context, String moduleName, String processName) {
        return build2File(context, getFullName(context, moduleName, processName));
    }

    public static File getFile(Context context, String name, boolean standerd) {
        if (name == null || context == null) {
            LogUtil.e(TAG, "getFile name or context is null");
            return null;
        }
        if (!standerd) {
            // Non-standard names are mapped through SystemUtil.getProcessDBName before being
            // resolved under the cache root.
            name = SystemUtil.getProcessDBName(context, name);
        }
        return build2File(context, name);
    }

    public static String getFullName(Context context, String moduleName, String processName) {
        if (moduleName == null || context == null) {
            LogUtil.e(TAG, "getCurrentFile name or context is null");
            return null;
        }
        // An empty or null process name falls back to today's date, so module "abc" becomes "abc_"
        // followed by the eight date digits before process qualification.
        if (TextUtils.isEmpty(processName)) {
            processName = getRuleExcludeToday();
        }
        String rawName = StringUtil.concat(moduleName, SEPARATOR, processName);
        return SystemUtil.getProcessQualityName(context, rawName);
    }

    /**
     * 获取MMKV的存储目录
     */
    private static File getMMKVRoot(Context context) {
        if (mMMKVRoot == null && context != null) {
            File internalFileDir = context.getFilesDir();
            mMMKVRoot = new File(internalFileDir, "mmkv");
        }
        return mMMKVRoot;
    }

    public static String getMainRegex(String moduleName) {
        // Group 1 is the rule prefix, group 2 the module and group 4 the eight-digit date. The
        // negative lookahead rejects a name whose date equals today. moduleName is inserted
        // unescaped, so it is read as regex syntax.
        return "^([A|S|F|N|K0-9]+)_(" + moduleName + ")_((?!" + getRuleExcludeToday() + ")(\\d{8}))";
    }

    /**
     * 从缓存文件名中解析出rule前缀，非今日且进程匹配的文件才返回
     */
    private static String getModuleFromFile(String name, String moduleName, String processName) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String regex;
        Pattern pattern;
        Matcher matcher;
        // isUseOriginal selects the pattern without a process prefix. Otherwise the optional
        // prefix group must equal processName plus "_" exactly; for example "p1_A_mod_" plus an
        // older date with processName "p1" yields "A".
        if (SystemUtil.isUseOriginal()) {
            regex = getMainRegex(moduleName);
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(name);
            if (matcher.matches() && matcher.groupCount() >= 1) {
                return matcher.group(1);
            }
        } else {
            regex = getProcessRegex(moduleName);
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(name);
            // This needs a full match, a non-empty process name and at least two groups. An
            // unprefixed name leaves group 1 null, so the equals check fails and the file is
            // skipped.
            if (!(!matcher.matches() || TextUtils.isEmpty(processName) || matcher.groupCount() < 2)) {
                String matchProcess = matcher.group(1);
                String currentProcess = processName + "_";
                if (currentProcess.equals(matchProcess)) {
                    return matcher.group(2);
                }

            }
        }
        return null;
    }

    public static String getProcessRegex(String moduleName) {
        return "^([a-zA-Z0-9]+_)?([A|S|F|N|K0-9]+)_(" + moduleName + ")_((?!" + getRuleExcludeToday() + ")(\\d{8}))";
    }

    /**
     * 今日日期，格式为yyyyMMdd
     *
     * @return 今日日期
     */
    public static String getRuleExcludeToday() {
        if (TextUtils.isEmpty(mToday)) {
            // The fixed locale keeps the output as plain digits on any device; the date itself
            // still follows the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
            sdf.setLenient(false);
            Date date = new Date();
            mToday = sdf.format(date);
        }
        return mToday;
    }

    /**
     * 获取本目录下所有标准缓存文件信息
     *
     * @param context
     * @param name      缓存文件名的rule前缀，不用携带时间戳后缀
     * @param allRule   文件名中需匹配的进程名前缀
     * @param useMMKV   获取的是否是MMKV的文件
     * @return 标准缓存文件信息，可能为null
     */
    public static List<CacheFile> getPreviousFile(Context context, String name,
                                                  String allRule, boolean useMMKV) {
        if (name == null) {
            LogUtil.e(TAG, "getPreviousFile name is null");
            return null;
        }
        List<CacheFile> result = null;
        File saveDir = useMMKV ? getMMKVRoot(context) : getCacheRoot(context);
        if (saveDir == null) {
            LogUtil.e(TAG, "getPreviousFile saveDir is null");
        } else if (!saveDir.exists()) {
            LogUtil.i(TAG, "getPreviousFile, no such directory:" +
                    saveDir.getAbsolutePath());
        } else {
            // list() returns null on an I/O error. A null or empty listing leaves the result null,
            // while a non-empty directory with no matching names gives an empty list.
            String[] childs = saveDir.list();
            if (childs != null && childs.length != 0) {
                result = new ArrayList<>();
                for (String child : childs) {
                    String module = getModuleFromFile(child, name, allRule);
                    if (!TextUtils.isEmpty(module)) {
                        File file = new File(saveDir.getAbsolutePath(), child);
                        // Existence is checked again because the entry may have been removed after
                        // the listing.
                        if (file.exists()) {
                            result.add(new CacheFile(file, module));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 日期切换后重置保存的今日日期
     */
    public static void onDayChanged() {
        // The cache is cleared first so the next call recomputes the date instead of returning the
        // stale value.
        mToday = "";
        getRuleExcludeToday();
    }
}
