/*
 * Builds and sends report requests. The two report methods filter the origin, wrap the arguments
 * in a task and post it to the shared executor. When the task runs, fillParams works out which
 * package is being reported and merges device and app base fields with the report fields.
 * sendRequest then URL-encodes the map into a form body and POSTs it once to the report URL. The
 * packageInfo field links fillParams to buildBaseParams, so it must be set before the base fields
 * are built.
 */
package com.vivo.upgradelibrary.normal.report;

import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.net.HttpHelper;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ReportImpl extends ReportBase {
    /**
     * Overwritten at the start of every fillParams call, then read by buildBaseParams.
     */
    private PackageInfo packageInfo;

    @Override
    public final void reportImmediate(String packageName, String launchPoint, String targetVerCode, String type, String installType, String otherType, Map<String, String> reportTags) {
        // origins containing "165" are never reported
        if (!TextUtils.isEmpty(launchPoint) && !launchPoint.contains("165")) {
            postNow(new ImmediateReportTask(this, launchPoint, packageName, targetVerCode, type, installType, otherType, reportTags));
        }
    }

    @Override
    public final void reportDelayed(String packageName, String launchPoint, String targetVerCode, String type, String installType, String otherType, Map<String, String> reportTags) {
        if (!TextUtils.isEmpty(launchPoint) && !launchPoint.contains("165")) {
            postDelayed(new DelayedReportTask(this, launchPoint, packageName, targetVerCode, type, installType, otherType, reportTags));
        }
    }

    /**
     * Static entry point the tasks call; it delegates to the private fillParams on the given
     * reporter.
     */
    public static Map buildParams(ReportImpl reporter, String pkgName, String origin, String targetVerCode, String targetLevel, String installType, String currentLevel, Map rawParams) {
        return reporter.fillParams(pkgName, origin, targetVerCode, targetLevel, installType, currentLevel, rawParams);
    }

    private Map<String, String> fillParams(String pkgName, String origin, String targetVerCode, String targetLevel, String installType, String currentLevel, Map<String, String> rawParams) {
        Map<String, String> params;
        // Starts from the host app's package info. It is replaced only when pkgName is non-empty
        // and names a different package.
        this.packageInfo = PackageInfoManager
                .getInstance()
                .getPackageInfo2();
        if (!(TextUtils.isEmpty(pkgName) || pkgName.equals(PackageInfoManager
                .getInstance()
                .getPackageName()))) {
            try {
                this.packageInfo = ModuleBridge
                        .getInstance()
                        .getContext()
                        .getPackageManager()
                        .getPackageInfo(pkgName, 0);
            } catch (Exception e) {
                // If the lookup fails, for example because the package is not installed, the
                // host's info is kept and the report still goes out.
                LogUtils.error("ReportImpl", "parse apk error." + e.getMessage());
            }
        }
        // Must come after packageInfo is set, because buildBaseParams reads it for pkgName,
        // versionCode and versionName.
        params = buildBaseParams(null);
        if (null == rawParams) {
            // A non-null caller map is written into directly, so the caller's extras gain
            // targetVerCode, level, install and originLevel.
            rawParams = new HashMap<>();
        }
        params.put("origin", origin);
        if (null == targetVerCode) {
            rawParams.put("targetVerCode", "");
        } else {
            rawParams.put("targetVerCode", targetVerCode);
        }
        if (null == targetLevel) {
            rawParams.put("level", "");
        } else {
            rawParams.put("level", targetLevel);
        }
        // Unlike the neighbouring fields, install is stored even when null, and encodeParams then
        // writes it as the text null.
        rawParams.put("install", installType);
        if (null == currentLevel) {
            rawParams.put("originLevel", "");
        } else {
            rawParams.put("originLevel", currentLevel);
        }
        // Merged after the base fields, so an extras key with the same name, origin included,
        // replaces the base value. Only "s" is set after this and is always "-1".
        params.putAll(rawParams);
        params.put("s", "-1");
        return params;
    }

    public static void sendRequest(Map map) {
        String encodedQuery = encodeParams(map);
        boolean needRetry = true;
        int tryTimes = 0;
        // a single attempt; the loop stops once the response is ok or not retryable
        while (needRetry && tryTimes <= 0) {
            HttpURLConnection openRequest = null;
            try {
                tryTimes++;
                // openPost may return null. In that case nothing is logged, and the loop still
                // ends because tryTimes is now 1.
                openRequest = HttpHelper.openPost(ModuleBridge.getInstance().getReportUrl(), encodedQuery);
                if (openRequest != null) {
                    int responseCode = openRequest.getResponseCode();
                    LogUtils.info("ReportImpl", "doHttpRequest responseCode = " + responseCode + " thread id:" + Thread.currentThread().getId());
                    if (responseCode == 200) {
                        needRetry = false;
                    } else {
                        needRetry = HttpHelper.isResponseCodeOk(responseCode);
                        LogUtils.info("ReportImpl", "doHttpRequest response code not ok, return null");
                    }
                }
            } catch (Exception e) {
                // The exception is logged and not rethrown, so a failed report is simply lost.
                LogUtils.error("ReportImpl", "request error " + e);
            } finally {
                if (openRequest != null) {
                    // Runs on every path, so the connection is released after success, an error
                    // code or an exception.
                    openRequest.disconnect();
                }
            }
        }
    }

    public static void markInitialized(ReportImpl reporter) {
        // Sets the flag at most once, and only while reporting is enabled.
        if (reporter.enabled && !reporter.initialized) {
            reporter.initialized = true;
        }
    }

    private static String encodeParams(Map<String, String> paramsMap) {
        StringBuilder sb = new StringBuilder();
        try {
            // Entries come out in the map's iteration order. For a HashMap that order is
            // unspecified, so parameter order can vary between requests.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (null != key) {
                    key = URLEncoder.encode(key, "UTF-8");
                }
                if (null != value) {
                    value = URLEncoder.encode(value, "UTF-8");
                }
                // Each entry adds "&key=value", with the map {a:"x y", b:"1"} giving "&a=x+y&b=1".
                // The replaceFirst below strips the first "&", leaving "a=x+y&b=1"; an empty map
                // gives "".
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
        } catch (UnsupportedEncodingException e) {
            // After this exception, the entries appended so far are still returned.
            LogUtils.error("ReportImpl", "not support encoding type UTF-8");
        }
        return sb.toString().replaceFirst("&", "");
    }

    @Override
    public final Map<String, String> buildBaseParams(AppUpdateInfo appUpdateInfo) {
        // Starts from the inherited base fields with no update info, then adds or overwrites
        // device, app, locale and network fields.
        Map<String, String> params = super.buildBaseParams(appUpdateInfo);
        params.put("romVersion", SystemUtils.getBuildVersion());
        params.put("product", SystemUtils.getModel());
        PackageInfo infoForName = this.packageInfo;
        // Falls back to the host package name when no package info could be loaded.
        params.put("pkgName", infoForName == null
                ? PackageInfoManager
                        .getInstance()
                        .getPackageName()
                : infoForName.packageName);
        PackageInfo infoForCode = this.packageInfo;
        // Uses the int versionCode widened to a long, or -1 when no package info is set.
        params.put("versionCode", Long.toString(infoForCode == null
                ? -1
                : infoForCode.versionCode));
        PackageInfo infoForVersionName = this.packageInfo;
        params.put("versionName", infoForVersionName == null
                ? ""
                : infoForVersionName.versionName);
        params.put("manual", "0");
        params.put("locale", Locale
                .getDefault()
                .getLanguage());
        params.put("country", Locale
                .getDefault()
                .getCountry());
        // Milliseconds since boot, taken when the request is built; for a delayed report that is
        // at run time, not when the report was posted.
        params.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("nt", NetworkUtils.getNetworkTypeName(ModuleBridge
                .getInstance()
                .getContext()));
        return params;
    }
}
