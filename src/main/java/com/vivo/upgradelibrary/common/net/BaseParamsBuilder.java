/*
 * Builds the POST body for upgrade requests from device, app and region details. buildBaseParams
 * gathers the fields into a fresh map. buildParams merges caller extras on top, then asks the
 * cipher from ModuleBridge for the body; if that throws, the merged map is URL-encoded as
 * key=value pairs joined by '&'. The signed field records which path the latest buildParams call
 * took, so readers should check it after that call.
 */
package com.vivo.upgradelibrary.common.net;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.common.manager.api.ParamsCipher;
import com.vivo.upgradelibrary.common.manager.api.DeviceInfoProvider;
import com.vivo.upgradelibrary.common.interfaces.ICountryCode;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.ReflectUtils;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BaseParamsBuilder {

    /**
     * True after buildParams returned the cipher's output, false after it fell back to plain
     * encoding; it starts false.
     */
    protected boolean signed = false;

    /**
     * Returns a new mutable map on each call, so buildParams can add extras to it without
     * affecting later calls.
     */
    public Map<String, String> buildBaseParams(AppUpdateInfo appUpdateInfo) {
        // 封装请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("model", SystemUtils.getMarketName());
        params.put("av", Integer.toString(android.os.Build.VERSION.SDK_INT));
        params.put("an", android.os.Build.VERSION.RELEASE);
        params.put("versionName", PackageInfoManager.getInstance().getVersionName());
        params.put("sdkVersion", Integer.toString(ModuleBridge.getInstance().getVersion()));
        params.put("versionCode",
            Long.toString(PackageInfoManager.getInstance().getVersionCode()));
        params.put("mfr", SystemUtils.getManufacturer());

        // 获取Reporter
        DeviceInfoProvider deviceInfoProvider = ModuleBridge.getInstance().createReporter();
        ModuleBridge.getInstance().getContext();
        // Runs after the fixed fields, so the provider can overwrite them, while the fields put
        // below override the provider's values for the same keys.
        deviceInfoProvider.fill(params);
        // Overseas devices also send the OS name and, when a country-code source is registered,
        // the network, SIM and user country codes.
        if (DeviceRegionUtils.isOverseas()) {
            params.put("osName", ReflectUtils.getOsName());
            ICountryCode iCountryCode = ModuleBridge.getInstance().getCountryCode();
            if (iCountryCode != null) {
                params.put("networkCountryCode", iCountryCode.networkCountryCode());
                params.put("simCountryCode", iCountryCode.simCountryCode());
                params.put("userCountryCode", iCountryCode.userCountryCode());
            }
        }
        params.put("countrycode", DeviceRegionUtils.getCountryCode());
        params.put("deviceType", SystemUtils.getDeviceType());
        params.put("osVersion", String.valueOf(ReflectUtils.getOsVersion()));
        params.put("abiList", SystemUtils.getAbiList());
        return params;
    }

    public final String buildParams(
        AppUpdateInfo appUpdateInfo,
        Map<String, String> extraParams) {
        // Extras are put after the base fields, so an extra with the same key replaces the base
        // value; for example, an extra versionName wins.
        Map<String, String> params = buildBaseParams(appUpdateInfo);
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        try {
            ParamsCipher paramsCipher = ModuleBridge.getInstance().getCipher();
            ModuleBridge.getInstance().getContext();
            // If the cipher is null or getParams throws, control goes to the catch and the plain
            // encoding is used instead.
            String str = paramsCipher.getParams();
            signed = true;
            return str;
        } catch (Exception e) {
            // 异常时采用普通MAP参数拼接
            signed = false;
            StringBuilder buffer = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes before every pair but the first; for example, {av=30, an=11}
                // becomes av=30&an=11, with pair order set by HashMap iteration.
                if (buffer.length() != 0) {
                    buffer.append('&');
                }
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    buffer.append(URLEncoder.encode(key, "UTF-8"));
                    buffer.append('=');
                    // Keys and values are form-encoded in UTF-8, and a null value is encoded as
                    // the text null.
                    buffer.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    LogUtils.error("RequestParams", "not support encoding typeUTF-8", e);
                }
            }
            return buffer.toString();
        }
    }
}
