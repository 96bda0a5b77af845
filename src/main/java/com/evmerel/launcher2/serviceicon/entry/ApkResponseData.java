/*
 * Holds the icon service's JSON reply to an APK request, mapped by Gson through the
 * @SerializedName keys: a return code, text fields, a redirect and a list of items. Each item
 * gives a tag, a download URL, an MD5, a length and a version. Through RequestMeta, each item
 * reports request type 1 and uses its version as the timestamp, which pairs it with
 * ApkRequestParams.
 */
package com.evmerel.launcher2.serviceicon.entry;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import app.stats.RequestMeta;
import log2.Logger;

public class ApkResponseData implements Serializable {
    public static final String TAG = "SimpleResApkResponseData";
    
    @SerializedName("retcode")
    public int mCode = -1;

    @SerializedName("message")
    public String mMessage;

    /**
     * 解析APK返回的json数据
     * @param json json字符串
     * @return  json objects
     */
    public static ApkResponseData parseFromJson(String json) {
        // Returns null when Gson throws on malformed JSON. Gson also returns null for null or
        // empty input, so callers must check for null in both cases.
        ApkResponseData data;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, ApkResponseData.class);
        } catch (Exception e) {
            Logger.debugWithCallers(TAG, "parseFromJson error " + e.getMessage());
            data = null;
        }
        return data;
    }

    @SerializedName("toast")
    public String mToast;

    @SerializedName("upgrade")
    public String mUpgrade;

    @SerializedName("redirect")
    public String mRedirect;

    @SerializedName("data")
    public ArrayList<ApkResponseItem> mData;
    
    @NonNull
    @Override
    public String toString() {
        String sb = "[" + "code:" + mCode + "," +
                "message:" + mMessage + "," +
                "redirect:" + mRedirect + "," +
                "toast:" + mToast + "," +
                "upgrade:" + mUpgrade + "," +
                "data:" + mData;
        return sb;
    }

    public static class ApkResponseItem implements RequestMeta, Serializable {
        @SerializedName("tag")
        public String mTag;

        @SerializedName("url")
        public String mUrl;

        @SerializedName("md5")
        public String mMD5;

        @SerializedName("ver")
        public long mVersion;

        /**
         * The length arrives and is kept as a string, not a number.
         */
        @SerializedName("len")
        public String mLen;

        @NonNull
        @Override
        public String toString() {
            String sb = "[" + "tag:" + mTag + "," +
                    "url:" + mUrl + "," +
                    "md5:" + mMD5 + "," +
                    "len:" + mLen + "," +
                    "ver:" + mVersion;
            return sb;
        }

        @Override
        public int getRequestType() {
            return 1;
        }

        @Override
        public long getTimeStamp() {
            // The ver value doubles as the timestamp, so both read the same number.
            return mVersion;
        }

        @Override
        public String getPkgName() {
            // Items carry no package name, so this always returns null.
            return null;
        }
    }
}
