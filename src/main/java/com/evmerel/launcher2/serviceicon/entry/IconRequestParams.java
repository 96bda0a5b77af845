/*
 * Describes the HTTP request of type 0, which sends package names and timestamps to the icon
 * service. Gson writes the whole object as JSON, EncryptUtils encrypts it, and it is posted to a
 * fixed path. The host comes from IconServiceManager.getServerHost for type 0, and the same lookup
 * fills the Host and Referer headers.
 */
package com.evmerel.launcher2.serviceicon.entry;

import com.evmerel.launcher2.LauncherApplication;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import app.crypto2.EncryptUtils;
import app.icon.download.IconServiceManager;
import app.stats.HttpRequestInfo;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class IconRequestParams implements HttpRequestInfo, Serializable {
    /**
     * 请求标识,用来区分同类型请求的唯一性，以及请求结果的比对，通常用对象的hashCode即可
     */
    public int mRequestId = hashCode();

    @SerializedName("appNum")
    public String mAppNum = "1";

    @SerializedName("request_data")
    public ArrayList<PkgTimestamp> mDataArrayList = new ArrayList<PkgTimestamp>();

    @SerializedName("device_id")
    public String mDeviceId;

    @SerializedName("model")
    public String mModel = "vivo";

    @SerializedName("model_market")
    public String mMarketName;

    @SerializedName("resolutionRatio")
    public String mResolutionRatio = "1080";

    public static class PkgTimestamp implements Serializable {
        @SerializedName("pkg_name")
        public String mPkgName;

        @SerializedName("timestamp")
        public long mTimeStamp;
    }

    @Override
    public Headers getHeaders() {
        String host = IconServiceManager.getInstance(LauncherApplication.getInstance()).getServerHost(getRequestType());
        String referer = "https://" + host;
        return new Headers.Builder()
                .add("Referer", referer)
                .add("Host", host)
                .add("User-Agent", "com.evmerel.launcher2_serviceicon")
                .build();
    }

    @Override
    public RequestBody getRequestBody() {
        // 请求参数加密
        String jsonPostData = new Gson().toJson(this);
        String encryptPostData = EncryptUtils.encryptString(jsonPostData);
        return RequestBody.create(IconServiceManager.JSON_TYPE, encryptPostData);
    }

    @Override
    public int getRequestType() {
        // 0 is the key passed to getServerHost, and it matches IconPackageData.getRequestType.
        return 0;
    }

    @Override
    public HttpUrl getUrl() {
        HttpUrl res;
        String serverUrl = "/desktop/app/new/icon.do";
        String host = IconServiceManager.getInstance(LauncherApplication.getInstance()).getServerHost(getRequestType());
        res = new HttpUrl.Builder().scheme("https").host(host).encodedPath(serverUrl).build();
        return res;
    }
}
