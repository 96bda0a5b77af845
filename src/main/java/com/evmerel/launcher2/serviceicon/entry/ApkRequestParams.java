/*
 * Describes the HTTP request of type 1, which asks the icon service about one APK tag and version.
 * getUrl and getHeaders both take the host from IconServiceManager.getServerHost for this type.
 * The URL host, the Host header and the Referer therefore come from the same lookup.
 * getRequestBody wraps mData in a one-item tag list, turns it into JSON with Gson and encrypts it
 * with EncryptUtils.
 */
package com.evmerel.launcher2.serviceicon.entry;

import com.evmerel.launcher2.LauncherApplication;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.crypto2.EncryptUtils;
import app.icon.download.IconServiceManager;
import app.stats.HttpRequestInfo;
import log2.Logger;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApkRequestParams implements HttpRequestInfo, Serializable {
    public static final String TAG = "ApkRequestParams";

    /**
     * 请求标识,用来区分同类型请求的唯一性，以及请求结果的比对，通常用对象的hashCode即可
     */
    public int mRequestId = hashCode();

    /**
     * APK请求，标识本次请求的tag和APK版本号
     */
    public ApkTag mData;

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
        String apkRequestJson = "";
        // The body starts as an empty string. That empty body is what gets sent when mData is
        // null, or when building or encrypting the JSON throws; the exception is logged, not
        // rethrown.
        RequestBody requestBody = RequestBody.create(IconServiceManager.JSON_TYPE, apkRequestJson);
        try {
            if (mData != null) {
                ApkTagList apkTagList = new ApkTagList();
                apkTagList.tags = new ArrayList<>();
                apkTagList.tags.add(mData);

                Gson gson = new Gson();
                // For an mData with tag t and version 5, the plain JSON is
                // {"tags":[{"tag":"t","ver":5}]} before encryption.
                apkRequestJson = gson.toJson(apkTagList);
                apkRequestJson = EncryptUtils.encryptString(apkRequestJson);
                requestBody = RequestBody.create(IconServiceManager.JSON_TYPE, apkRequestJson);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, " getApkRequestBody error ", e);
        }
        return requestBody;
    }

    @Override
    public int getRequestType() {
        // 1 is the key passed to getServerHost, and it matches ApkResponseItem.getRequestType.
        return 1;
    }

    @Override
    public HttpUrl getUrl() {
        HttpUrl res;
        String serverUrl = "/zip/maodun/api1.do";
        String host = IconServiceManager.getInstance(LauncherApplication.getInstance()).getServerHost(getRequestType());
        // encodedPath takes the path as already encoded. The builder throws if getServerHost
        // returns a null or malformed host.
        res = new HttpUrl.Builder().scheme("https").host(host).encodedPath(serverUrl).build();
        return res;
    }

    public class ApkTagList implements Serializable {
        @SerializedName("tags")
        public List<ApkTag> tags;
    }

    /**
     * 标识APK的TAG和版本号
     */
    public static class ApkTag implements Serializable {
        @SerializedName("tag")
        public String mTag;

        @SerializedName("ver")
        public long mTimeStamp;
    }
}
