/*
 * Adds an appSha256 request parameter and turns the server's update response into an
 * AppUpdateInfo. transformWith decrypts the response when signed is set, parseAppUpdateInfo maps
 * retcode and the data object into fields, including silent-install settings and a replacement
 * resolver IP list written into HttpDnsClient.serverIps, and buildUpdateInfo then decides whether
 * the update is handed to an app store. The APK hash is cached in the shared
 * UpdateHandler.appSha256 and recomputed only while that stays empty.
 */
package com.vivo.upgradelibrary.normal.request;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.install.apk.version.AppVersionUtils;
import com.vivo.upgradelibrary.common.chain.app.AppQueryRequest;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.manager.UpgradeFlags;
import com.vivo.upgradelibrary.common.manager.api.ParamsCipher;
import com.vivo.upgradelibrary.common.net.UpdateHandler;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.JsonUtils;
import com.vivo.upgradelibrary.common.utils.HashUtils;
import com.vivo.upgradelibrary.normal.HashArithmetic;
import com.vivo.upgradelibrary.normal.httpdns.HttpDnsClient;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apk升级请求对象
 */
public class AppUpdateRequest extends AppQueryRequest {
    /**
     * Fills appUpdateInfo, or a fresh instance from ModuleBridge when null; any exception, such as
     * text that is not JSON, makes it return null, which buildUpdateInfo passes on.
     */
    private static AppUpdateInfo parseAppUpdateInfo(String str, AppUpdateInfo appUpdateInfo) {
        try {
            if (appUpdateInfo == null) {
                appUpdateInfo = ModuleBridge.getInstance().createUpdateInfo();
            }
            JSONObject json = new JSONObject(str);
            appUpdateInfo.stat = JsonUtils.getJsonInt("retcode", json);
            appUpdateInfo.msg = JsonUtils.getJsonString("message", json);
            LogUtils.i("NormalRequestApp", "praseAppUpdateInfo state>> " + appUpdateInfo.stat);
            JSONObject data;
            // The server retcode is replaced by a local status: non-zero gives 300, zero with a
            // data object gives 210, zero without data gives 200; e.g. retcode 5 yields stat 300
            // and data null.
            if (appUpdateInfo.stat != 0) {
                appUpdateInfo.stat = 300;
                LogUtils.i("NormalRequestApp", "praseAppUpdateInfo server failed");
                data = null;
            } else {
                appUpdateInfo.stat = 210;
                data = JsonUtils.getJsonObject("data", json);
                if (data == null) {
                    appUpdateInfo.stat = 200;
                }
            }
            // These reads run for every status, including when data is null.
            appUpdateInfo.filename = JsonUtils.getJsonString("pkgName", data);
            appUpdateInfo.vercode = JsonUtils.getJsonInt("versionCode", data);
            appUpdateInfo.vername = JsonUtils.getJsonString("versionName", data);
            appUpdateInfo.durl = JsonUtils.getJsonString("downloadUrl", data);
            appUpdateInfo.patch = JsonUtils.getJsonString("patch", data);
            // Placed after patch is read, since it receives the partly filled object;
            // buildUpdateInfo later checks patchProperties for null.
            AppQueryRequest.fillPatchProperties(appUpdateInfo);
            appUpdateInfo.size = JsonUtils.getJsonInt("apkSize", data);
            appUpdateInfo.setSha256(JsonUtils.getJsonString("apkSha256", data));
            appUpdateInfo.patchSize = JsonUtils.getJsonInt("patchSize", data);
            appUpdateInfo.setPatchSha256(JsonUtils.getJsonString("patchSha256", data));
            // Both get the same server value, so originalLevel keeps it even if level is changed
            // later.
            appUpdateInfo.originalLevel = appUpdateInfo.level = JsonUtils.getJsonInt("level", data);
            appUpdateInfo.description = JsonUtils.getJsonString("notifyContent", data);
            appUpdateInfo.showSilentGuide = JsonUtils.getJsonInt("showSilentGuide", data);
            // An explicit default of 1 is used when the key is absent; filterSilentUpgradeNet
            // below uses 0.
            appUpdateInfo.showAppstoreGuide = JsonUtils.getJsonIntOrDefault("showAppstoreGuide", data, 1);
            // Only the exact value 1 enables isInstallOptimal.
            appUpdateInfo.isInstallOptimal = JsonUtils.getJsonInt("silentInstall", data) == 1;
            appUpdateInfo.appstoreUpdate = JsonUtils.getJsonInt("appstoreUpdate", data);
            appUpdateInfo.allowSiUpdate = JsonUtils.getJsonInt("allowSiUpdate", data);
            appUpdateInfo.silentUpgradeNetConfig = JsonUtils.getJsonIntOrDefault("filterSilentUpgradeNet", data, 0);
            parseSilentInstallConfig(appUpdateInfo, JsonUtils.getJsonObject("sic", data));
            // 更新httpDns服务IP
            setHttpDnsIps(appUpdateInfo, data);
            return appUpdateInfo;
        } catch (Exception e) {
            LogUtils.e("NormalRequestApp", "Exception:" + e, e);
            return null;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public final AppUpdateInfo transformWith(String str, AppUpdateInfo obj) {
        // Delegates to buildUpdateInfo, which decrypts if needed, parses, and sets the store-jump
        // fields.
        return buildUpdateInfo(str, (AppUpdateInfo) obj);
    }

    /**
     * 重写getRequestParams
     *
     * @param appUpdateInfo appUpdateInfo
     * @return Map<String, String> 参数
     */
    @Override
    public final Map<String, String> buildBaseParams(AppUpdateInfo appUpdateInfo) {
        Map<String, String> requestParams = super.buildBaseParams(appUpdateInfo);
        // The hash is computed only while UpdateHandler.appSha256 is empty and then cached there
        // for later requests.
        if (TextUtils.isEmpty(UpdateHandler.appSha256)) {
            new HashArithmetic();
            String sourceDir = PackageInfoManager.getInstance().getSourceDir();
            // Without a source directory the fixed value "000000" is sent instead of a hash, and
            // it is cached too.
            UpdateHandler.appSha256 = TextUtils.isEmpty(sourceDir) ? "000000" : HashUtils.sha256OfFilePath(sourceDir);
        }
        requestParams.put("appSha256", UpdateHandler.appSha256);
        return requestParams;
    }

    private AppUpdateInfo buildUpdateInfo(String str, AppUpdateInfo appUpdateInfo) {
        String response = str;
        // signed comes from the parent class; when set, the body is decrypted with ModuleBridge's
        // cipher and context.
        if (signed) {
            try {
                ParamsCipher cipher = ModuleBridge.getInstance().getCipher();
                response = cipher.decrypt(ModuleBridge.getInstance().getContext(), str);
            } catch (Exception e) {
                // On a decrypt failure response stays the raw text and is parsed unchanged.
                LogUtils.e("NormalRequestApp", "parse decode error ", e);
            }
        }
        AppUpdateInfo updateInfo = parseAppUpdateInfo(response, appUpdateInfo);
        if (updateInfo == null) {
            return null;
        }
        // userMode reflects whether the shared modeFlags contain flag value 67108864; modeFlag
        // copies the whole value.
        updateInfo.userMode = UpgradeFlags.containsFlags(UpdateHandler.modeFlags.get(), 67108864);
        updateInfo.modeFlag = UpdateHandler.modeFlags.get().intValue();
        boolean jumpToStore = false;
        // 开启应用市场更新且无补丁包时，才检查设备与应用市场版本
        if (updateInfo.appstoreUpdate == 1 && updateInfo.patchProperties == null) {
            String manufacturer = Build.MANUFACTURER;
            boolean isVivoDevice = false;
            if (TextUtils.isEmpty(manufacturer)) {
                LogUtils.i("Device", "Build.MANUFACTURER is null");
            } else if (manufacturer.toLowerCase().contains("bbk") || manufacturer.toLowerCase().startsWith("vivo")) {
                isVivoDevice = true;
            }
            // The store path also needs the named store package's version code to be at least
            // 3100.
            jumpToStore = isVivoDevice && 3100 <= AppVersionUtils.getVersionCode(ModuleBridge.getInstance().getContext(), "com.evmerel.appstore");
        }
        if (jumpToStore) {
            try {
                // The store is handed the download URL's apkId query value; e.g. "...?apkId=42"
                // gives {"self_update_apk_id":"42"}, and parse errors are swallowed.
                String queryParameter = Uri.parse(updateInfo.durl).getQueryParameter("apkId");
                if (!TextUtils.isEmpty(queryParameter)) {
                    JSONObject json = new JSONObject();
                    json.put("self_update_apk_id", queryParameter);
                    updateInfo.setThParam(json.toString());
                }
            } catch (Exception e) {
            }
            // Without an apkId there is nothing to pass to the store, so the normal download path
            // is kept.
            if (TextUtils.isEmpty(updateInfo.getThParam())) {
                jumpToStore = false;
            }
        } else {
            // Clears any thParam left on a reused AppUpdateInfo.
            updateInfo.setThParam(null);
        }
        updateInfo.setJumpToStore(jumpToStore);
        return updateInfo;
    }

    /**
     * 获取httpDns IP并设置
     *
     * @param appUpdateInfo AppUpdateInfo
     * @param json          JSONObject
     */
    private static void setHttpDnsIps(AppUpdateInfo appUpdateInfo, JSONObject json) {
        // Only a successful response with data (stat 210) may change serverIps; parseAppUpdateInfo
        // never passes a null appUpdateInfo here.
        if (appUpdateInfo == null || appUpdateInfo.stat == 210) {
            try {
                JSONArray jsonArray = JsonUtils.getJsonArray("httpDnsIp", json);
                // An absent or empty httpDnsIp array sets serverIps to null, which switches
                // HttpDnsClient resolution off rather than restoring its built-in addresses.
                if (jsonArray == null || jsonArray.length() <= 0) {
                    HttpDnsClient.serverIps = null;
                    return;
                }
                List<String> ipList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.getString(i);
                    if (DeviceRegionUtils.isIpAddress(string)) {
                        ipList.add(string);
                    }
                }
                // If at least one entry is an IP, the whole array is stored, invalid entries
                // included; HttpDnsClient filters them again when it builds URLs.
                if (!ipList.isEmpty()) {
                    HttpDnsClient.serverIps = jsonArray.toString();
                } else {
                    HttpDnsClient.serverIps = null;
                }
            } catch (Exception e) {
                // A failing getString leaves serverIps unchanged.
                LogUtils.e("NormalRequestApp", e.getMessage());
            }
        }
    }

    /**
     * 解析静默安装配置
     *
     * @param appUpdateInfo AppUpdateInfo
     * @param json          sic配置
     */
    private static void parseSilentInstallConfig(AppUpdateInfo appUpdateInfo, JSONObject json) {
        // A config object is always attached, even when sic is absent.
        AppUpdateInfo.SilentInstallConfig silentInstallConfig = new AppUpdateInfo.SilentInstallConfig();
        silentInstallConfig.condition = JsonUtils.getJsonBoolean("condition", json);
        silentInstallConfig.regainCount = JsonUtils.getJsonInt("regainCount", json);
        silentInstallConfig.regainTime = JsonUtils.getJsonInt("regainTime", json);
        JSONArray jsonArray = JsonUtils.getJsonArray("insTime", json);
        if (jsonArray != null) {
            List<AppUpdateInfo.SilentInstallConfig.InstallTime> installTimes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // A non-object entry is logged and skipped; the remaining entries are still
                    // read.
                    JSONObject item = jsonArray.getJSONObject(i);
                    AppUpdateInfo.SilentInstallConfig.InstallTime installTime = new AppUpdateInfo.SilentInstallConfig.InstallTime();
                    installTime.insTiming = JsonUtils.getJsonInt("insTiming", item);
                    installTime.insExtra = JsonUtils.getJsonInt("insExtra", item);
                    installTimes.add(installTime);
                } catch (JSONException e) {
                    LogUtils.e("NormalRequestApp", "parse insTime error", e);
                }
            }
            // insTime is assigned only when the array exists, even if every entry was skipped and
            // the list is empty.
            silentInstallConfig.insTime = installTimes;
        }
        appUpdateInfo.sic = silentInstallConfig;
    }
}
