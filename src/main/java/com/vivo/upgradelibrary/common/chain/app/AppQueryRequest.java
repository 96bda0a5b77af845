/*
 * Performs the update query over HTTP and turns the response into an AppUpdateInfo. request calls
 * requestUpdateInfo, which builds parameters through buildParams (which uses buildBaseParams),
 * posts them up to three times with an IP-list fallback when DNS fails, parses the reply with
 * transformWith, and reports any recorded error through the task callback. Flag checks read the
 * per-thread snapshot in counter, so this must run on a thread whose counter has been set, as
 * Chain.run does. fillPatchProperties separately decodes the patch string into numeric patch
 * properties.
 */
package com.vivo.upgradelibrary.common.chain.app;

import android.content.ContentResolver;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.manager.UpgradeFlags;
import com.vivo.upgradelibrary.common.manager.api.UrlProvider;
import com.vivo.upgradelibrary.common.net.HttpHelper;
import com.vivo.upgradelibrary.common.net.IpRequest;
import com.vivo.upgradelibrary.common.net.UpdateHandler;
import com.vivo.upgradelibrary.common.patch.PatchManager;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.common.utils.SimInfoUtils;
import com.vivo.upgradelibrary.common.utils.SystemSettingUtils;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AppQueryRequest extends UpdateHandler<AppUpdateInfo> {

    /**
     * 解析patch字段
     *
     * @param patch patch内容
     * @return 长度为5的数组，依次为新版本号，旧版本号，patch包体大小，patch包sha256码，旧包的sha256码，格式不符时返回null
     */
    private static long[] parsePatchInfo(String patch) {
        // Example: "v2_200_100:5000:123:456" becomes "200_100:5000:123:456"; the loop cuts at '_',
        // then at each ':' three times, giving 200, 100, 5000 and 123, and the remainder "456"
        // goes to slot 4. A number too large for a long throws, is caught, and makes the method
        // return null.
        if (patch != null && patch.matches("v2_[0-9]+_[0-9]+:[0-9]+:[0-9]+:[0-9]+")) {
            patch = patch.replaceAll("v2_", "");
            // One divider for each of the first four numbers, in the order they appear; the fifth
            // number is whatever remains after the loop.
            char[] divs = new char[]{'_', ':', ':', ':'};
            long[] info = new long[5];
            try {
                int i = 0;
                int div;
                while (patch.length() > 0 && i < divs.length) {
                    div = patch.indexOf(divs[i]);
                    info[i] = Long.parseLong(patch.substring(0, div));
                    patch = patch.substring(div + 1);
                    i++;
                }
                if (patch.length() > 0) {
                    info[4] = Long.parseLong(patch);
                }
                return info;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static void fillPatchProperties(AppUpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }
        // An empty, null or malformed patch string always leaves patchProperties null, so readers
        // can test that field alone.
        if (TextUtils.isEmpty(updateInfo.patch)) {
            updateInfo.patchProperties = null;
            return;
        }
        long[] patch = parsePatchInfo(updateInfo.patch);
        if (patch == null) {
            updateInfo.patchProperties = null;
            return;
        }

        AppUpdateInfo.PatchProperty properties = new AppUpdateInfo.PatchProperty();
        updateInfo.patchProperties = properties;
        // The two version codes are narrowed to int, so values above the int range wrap; the size
        // and the two hash fields keep the full long.
        properties.newVersionCode = (int) patch[0];
        properties.oldVersionCode = (int) patch[1];
        properties.patchSize = patch[2];
        properties.patchSha256 = patch[3];
        properties.oldSha256 = patch[4];
    }

    private AppUpdateInfo requestUpdateInfo(AppUpdateInfo mAppUpdateInfo) {
        // Stays -1 if no attempt ever obtains a response code.
        int responseCode = -1;
        String errorContent = "";
        String urlString;
        String packageName;
        if (mAppUpdateInfo == null) {
            packageName = PackageInfoManager.getInstance().getPackageName();
        } else {
            packageName = mAppUpdateInfo.getPkgName();
        }
        // The message carries the package name and the patcher version when flag bit 2 is in this
        // thread's snapshot, otherwise "0".
        ModuleBridge.getInstance().getTaskCallback().showMessage(packageName,
                UpgradeFlags.containsFlags(counter.get(), 2)
                        ? PatchManager.getInstance().getPatcher().getVersion() : "0");

        urlString = buildParams(mAppUpdateInfo, null);
        HttpURLConnection urlConnection = null;
        AppUpdateInfo updateInfo = null;
        boolean isRetry = true;
        int attempCount = 0;
        String response = null;
        // 最多请求3次
        while (isRetry && attempCount < 3 && response == null) {
            attempCount++;
            try {
                try {
                    urlConnection = HttpHelper.openPost(ModuleBridge.getInstance().getUpgradeUrl(), urlString);
                } catch (UnknownHostException e) {
                    // On a DNS failure, the request is retried against the URL provider's server list.
                    // Without a URL provider, a non-empty list, or a connection, the exception is
                    // rethrown, so this attempt is recorded as an error.
                    LogUtils.debug("RequestApp", "unknown host and try request http dns!");
                    UrlProvider mUrlProvider = ModuleBridge.getInstance().getUrlProvider();
                    // UrlProvider为空则不进行ip请求
                    if (mUrlProvider == null) {
                        throw e;
                    }
                    List<String> mIpList = mUrlProvider.getServerUrls();
                    if (mIpList == null || mIpList.isEmpty()) {
                        throw e;
                    }
                    // Any connection object still held from an earlier attempt is disconnected
                    // before the variable is replaced by the fallback connection.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    urlConnection = IpRequest.requestWithIpFallback(mIpList,
                            ModuleBridge.getInstance().getUpgradeUrl(), urlString);
                    if (urlConnection == null) {
                        throw e;
                    }
                }

                if (urlConnection != null) {
                    responseCode = urlConnection.getResponseCode();
                    LogUtils.info("RequestApp", "doHttpRequest responseCode = " + responseCode + " " + "thread id:" + Thread.currentThread().getId());
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        response = HttpHelper.readResponse(urlConnection);
                    } else {
                        // A non-200 code is retried only when HttpHelper.isResponseCodeOk accepts
                        // it; the code itself becomes the error text.
                        isRetry = HttpHelper.isResponseCodeOk(responseCode);
                        LogUtils.info("RequestApp", "doHttpRequest response code not ok, return null");
                        response = null;
                        errorContent = String.valueOf(responseCode);
                        continue;
                    }
                } else {
                    // A null connection without an exception simply uses up an attempt.
                    continue;
                }
            } catch (Exception e) {
                LogUtils.error("RequestApp", "request error " + e);
                // getMessage can be null; TextUtils.isEmpty treats null as empty, so such a
                // failure alone does not trigger the error dialog.
                errorContent = e.getMessage();
            } finally {
                // Each attempt's connection is disconnected once it is done, including after the
                // body has been read.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        if (response != null) {
            // Stat values 300 and 303 record an error, but the parsed info is still returned to
            // the caller.
            updateInfo = (AppUpdateInfo) transformWith(response, mAppUpdateInfo);
            if (updateInfo == null) {
                errorContent = "parse error " + response;
            } else if (updateInfo.stat == 300) {
                errorContent = "SERVER_FAILED " + response;
            } else if (updateInfo.stat == 303) {
                errorContent = "QUERY_FAILED " + response;
            }
        }

        if (!TextUtils.isEmpty(errorContent)) {
            if (UpgradeFlags.containsFlags(counter.get(), 2)) {
                PatchManager.getInstance().getPatcher().getVersion();
            }
            Integer.toString(responseCode);
            // Any recorded error is shown together with the upgrade URL and the request parameters.
            ModuleBridge.getInstance().getTaskCallback().showUpgradeDialogWithTips(packageName,
                updateInfo, errorContent,
                    ModuleBridge.getInstance().getUpgradeUrl() + " " + urlString);
        }
        return updateInfo;
    }

    @Override
    public final AppUpdateInfo request(AppUpdateInfo param) {
        return requestUpdateInfo(param);
    }

    @Override
    public Map<String, String> buildBaseParams(AppUpdateInfo mainEntity) {
        // Starts from the superclass's base map and adds or overwrites keys on it.
        Map<String, String> parameter = super.buildBaseParams(mainEntity);
        ContentResolver mContentResolver = ModuleBridge.getInstance().getContext().getContentResolver();
        String sn1Value = SystemSettingUtils.getSystemString(mContentResolver, "sn1");
        String sn2Value = SystemSettingUtils.getSystemString(mContentResolver, "sn2");
        // SIM information is reported only when both system settings "sn1" and "sn2" read as null.
        boolean isSNPresent = sn1Value != null || sn2Value != null;
        if (!isSNPresent) {
            SimInfoUtils.reportSimInfo(ModuleBridge.getInstance().getContext());
        }
        // The entity's package name is used only when the entity exists and its name is non-empty;
        // otherwise the package name from PackageInfoManager is used.
        parameter.put("pkgName", (mainEntity != null && !TextUtils.isEmpty(mainEntity.getPkgName()))
                ? mainEntity.getPkgName() : PackageInfoManager.getInstance().getPackageName());
        parameter.put("origin", Integer.toString(1));
        parameter.put("supPatch", UpgradeFlags.containsFlags(counter.get(), 2) ? PatchManager.getInstance().getPatcher().getVersion() : "0");
        // The request counts as manual when either flag bit 4 or flag 67108864 is in this thread's
        // snapshot.
        boolean manual = UpgradeFlags.containsFlags(counter.get(), 4) || UpgradeFlags.containsFlags(counter.get(), 67108864);
        parameter.put("manual", manual ? "1" : "0");
        parameter.put("locale", Locale.getDefault().getLanguage());
        parameter.put("country", Locale.getDefault().getCountry());
        parameter.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        parameter.put("nt", NetworkUtils.getNetworkTypeName(ModuleBridge.getInstance().getContext()));
        parameter.put("build_number", SystemUtils.getBuildNumber());
        return parameter;
    }
}
