package com.vivo.vcode.bean;

import android.support.annotation.Keep;

import org.json.JSONObject;

/**
 * The upgrade server's answer for the VCodeImpl apk. code 200: already the latest, 300: server
 * error, 301: bad request; any other code offers the apk at downloadUrl.
 */
@Keep
public class UpgradeInfo {
    public int code;
    public String downloadUrl;
    public long versionCode;
    public String versionName;
    public String md5;
    public long fileSize;

    public UpgradeInfo() {
    }

    /**
     * Reads the response object: the code at the top level, the apk facts under "data".
     */
    public UpgradeInfo(JSONObject json) {
        // An answer without a code reads as 300, server error.
        code = json.optInt("code", 300);
        JSONObject data = json.optJSONObject("data");
        // Without "data", downloadUrl, versionName and md5 stay null and the numbers 0.
        if (data != null) {
            downloadUrl = data.optString("downloadUrl", null);
            versionCode = data.optLong("versionCode");
            versionName = data.optString("versionName", null);
            // Inside "data" a missing md5 becomes an empty string, not null.
            md5 = data.optString("md5", "");
            fileSize = data.optLong("fileSize");
        }
    }
}
