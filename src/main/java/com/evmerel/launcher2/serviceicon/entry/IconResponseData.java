/*
 * Holds the icon service's JSON reply to an IconRequestParams request and prepares it for use.
 * parseFromJson lets Gson map the reply into a list of IconPackageData, each holding two lists of
 * IconStyleParams, and then calls internalInit on every package. internalInit picks one of the two
 * lists by IconServiceManager's current icon mode and splits each raw colon-separated string into
 * separate path and SHA-256 fields. A package whose chosen list has a malformed string loses both
 * lists, so isEmpty then reports it as empty. Both methods read the icon mode on every call.
 */
package com.evmerel.launcher2.serviceicon.entry;

import androidx.annotation.NonNull;

import com.evmerel.launcher2.LauncherApplication;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import app.icon.download.IconServiceManager;
import app.stats.RequestMeta;
import log2.Logger;

public class IconResponseData implements Serializable {
    public static final String TAG = "IconResponseData";

    /**
     * Starts as an empty list. A reply with an explicit null data value sets it to null, which
     * parseFromJson checks for.
     */
    @SerializedName("data")
    public ArrayList<IconPackageData> data = new ArrayList<>();

    @SerializedName("prefix")
    public String mIconPrefix;

    /**
     * Stays -1 when the reply has no retcode.
     */
    @SerializedName("retcode")
    public int mCode = -1;

    @SerializedName("appNum")
    public String mAppNum;

    @SerializedName("message")
    public String mMessage;

    /**
     * 解析返回的json数据
     *
     * @param json json字符串
     * @return json objects
     */
    public static IconResponseData parseFromJson(String json) {
        // Any exception makes the whole result null, including one thrown during internalInit,
        // such as a null element inside data. Gson also returns null for null or empty input.
        IconResponseData data;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(json, IconResponseData.class);
            // 解析图标识别类型数据
            if (data != null && data.data != null) {
                for (IconPackageData iconPackageData : data.data) {
                    iconPackageData.internalInit();
                }
            }
        } catch (Exception e) {
            Logger.debugWithCallers(TAG, "parseFromJson error " + e.getMessage());
            data = null;
        }

        return data;
    }

    @NonNull
    @Override
    public String toString() {
        // super.toString() puts Object's class name and identity hash before the fields.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("[");
        sb.append("code ").append(mCode).append(",");
        sb.append("message ").append(mMessage).append(",");
        sb.append("prefix ").append(mIconPrefix).append(",");
        sb.append("appNum ").append(mAppNum).append(",");
        sb.append("data ").append(data).append("]");
        return sb.toString();
    }

    /**
     * Only the list chosen by the current mode is parsed and checked. The other list keeps null
     * path and SHA fields unless both lists are cleared.
     */
    public class IconPackageData implements RequestMeta, Serializable {

        @SerializedName("id")
        public int mId = 0;

        @SerializedName("vivo_icon")
        public ArrayList<IconStyleParams> mVivoIconType;

        @SerializedName("iqoo_icon")
        public ArrayList<IconStyleParams> mIQooIconType;

        /**
         * 图标包名
         */
        @SerializedName("pkg_name")
        public String mPkgName;

        /**
         * 图标类型
         */
        @SerializedName("type")
        public int mType;

        /**
         * 图标timestamp
         */
        @SerializedName("ver")
        public long mVersion;

        /**
         * True when both lists are null, or when the list for the current mode is null or empty.
         * For example, in the mode that uses mIQooIconType, an empty mIQooIconType makes the
         * package empty even if mVivoIconType has entries.
         */
        public boolean isEmpty() {
            return (mVivoIconType == null && mIQooIconType == null) ||
                    (("iqoo".equals(IconServiceManager.getInstance(LauncherApplication.getInstance()).getIconModeName())) ?
                            (mIQooIconType == null || mIQooIconType.isEmpty()) : (mVivoIconType == null || mVivoIconType.isEmpty()));
        }

        public void internalInit() {
            boolean isValid = true;
            ArrayList<IconStyleParams> vivoIconType = mVivoIconType;
            // Any other mode name, null included, keeps mVivoIconType as the list to parse.
            if ("iqoo".equals(IconServiceManager.getInstance(LauncherApplication.getInstance()).getIconModeName())) {
                vivoIconType = mIQooIconType;
            }
            if (vivoIconType != null && vivoIconType.size() > 0) {
                // For each entry, the strings are parsed in the order default, 2x1, 1x2, 2x2, and
                // the first malformed string stops the whole loop. Entries parsed before it keep
                // their fields, but they are dropped with the lists below.
                for (IconStyleParams iconInfo2 : vivoIconType) {
                    if (iconInfo2 == null) {
                        continue;
                    }

                    if (iconInfo2.mDefaultIconStyle != null) {
                        // Only the first two parts are kept. "p:h" gives path p and hash h, and
                        // "p:h:x" drops x. "p" and "p:" each give a single part, because split
                        // drops trailing empty strings, so both are malformed. ":h" gives an empty
                        // path and is accepted.
                        String[] defaultIconStyleArray = iconInfo2.mDefaultIconStyle.split(":");
                        if (defaultIconStyleArray == null || defaultIconStyleArray.length < 2) {
                            isValid = false;
                            break;
                        } else {
                            iconInfo2.mDefaultIconStylePath = defaultIconStyleArray[0];
                            iconInfo2.mDefaultIconSHA256 = defaultIconStyleArray[1];
                        }
                    }

                    // With no size set, the default style alone is enough and the loop moves to
                    // the next entry.
                    if (iconInfo2.mMorphIconStyle == null) {
                        continue;
                    }

                    if (iconInfo2.mMorphIconStyle.m2X1IconStyle != null) {
                        String[] x2x1IconStyleArray = iconInfo2.mMorphIconStyle.m2X1IconStyle.split(":");
                        if (x2x1IconStyleArray == null || x2x1IconStyleArray.length < 2) {
                            isValid = false;
                            break;
                        } else {
                            iconInfo2.mMorphIconStyle.m2X1IconStylePath = x2x1IconStyleArray[0];
                            iconInfo2.mMorphIconStyle.m2X1IconStyleSHA256 = x2x1IconStyleArray[1];
                        }
                    }

                    if (iconInfo2.mMorphIconStyle.m1X2IconStyle != null) {
                        String[] x1x2IconStyleArray = iconInfo2.mMorphIconStyle.m1X2IconStyle.split(":");
                        if (x1x2IconStyleArray == null || x1x2IconStyleArray.length < 2) {
                            isValid = false;
                            break;
                        } else {
                            iconInfo2.mMorphIconStyle.m1X2IconStylePath = x1x2IconStyleArray[0];
                            iconInfo2.mMorphIconStyle.m1X2IconStyleSHA256 = x1x2IconStyleArray[1];
                        }
                    }

                    // A missing 2x2 string is skipped, and the 2x1 and 1x2 fields filled above
                    // stay as they are.
                    if (iconInfo2.mMorphIconStyle.m2X2IconStyle == null) {
                        continue;
                    }

                    String[] x2x2IconStyleArray = iconInfo2.mMorphIconStyle.m2X2IconStyle.split(":");
                    if (x2x2IconStyleArray == null || x2x2IconStyleArray.length < 2) {
                        isValid = false;
                        break;
                    } else {
                        iconInfo2.mMorphIconStyle.m2X2IconStylePath = x2x2IconStyleArray[0];
                        iconInfo2.mMorphIconStyle.m2X2IconStyleSHA256 = x2x2IconStyleArray[1];
                    }
                }
            }
            // Both lists are cleared, not only the one checked, so isEmpty returns true whatever
            // the mode is.
            if (!isValid) { // 某些数据解析错误的话，清空图标数据
                mVivoIconType = null;
                mIQooIconType = null;
            }
        }

        @Override
        @NonNull
        public String toString() {
            String sb = "[" + "pkg:" + mPkgName + "," +
                    "version:" + mVersion + "," +
                    "id:" + mId + "," +
                    "type:" + mType + "," +
                    "vivo_icon:" + mVivoIconType + "," +
                    "iqoo_icon:" + mIQooIconType +
                    "]";
            return sb;
        }

        @Override
        public int getRequestType() {
            // 0 matches IconRequestParams.getRequestType.
            return 0;
        }

        @Override
        public long getTimeStamp() {
            // The ver value doubles as the timestamp.
            return mVersion;
        }

        @Override
        public String getPkgName() {
            return mPkgName;
        }
    }

    public static class IconStyleParams implements Serializable {

        @SerializedName("df")
        public String mDefaultIconStyle;

        /**
         * internalInit fills this field and mDefaultIconSHA256 from the two parts of df.
         */
        public String mDefaultIconStylePath;

        public String mDefaultIconSHA256;

        @SerializedName("st")
        public String mIconStyleIndex;

        @SerializedName("sz")
        public IconStyleSet mMorphIconStyle;

        @NonNull
        @Override
        public String toString() {
            // Prints the parsed path under the label dt rather than the raw df, so it shows null
            // before internalInit has run.
            String sb = "[" + "st:" + mIconStyleIndex + "," +
                    "dt:" + mDefaultIconStylePath + "," +
                    "sz:" + mMorphIconStyle +
                    "]";
            return sb;
        }
    }

    /**
     * The JSON keys name the three sizes. internalInit splits each raw string into the matching
     * Path and SHA256 fields.
     */
    public static class IconStyleSet implements Serializable {
        /**
         * 2x1
         */
        @SerializedName("_2x1.png")
        public String m2X1IconStyle;

        public String m2X1IconStylePath;

        public String m2X1IconStyleSHA256;

        /**
         * 2x2
         */
        @SerializedName("_2x2.png")
        public String m2X2IconStyle;

        public String m2X2IconStylePath;

        public String m2X2IconStyleSHA256;

        /**
         * 1x2
         */
        @SerializedName("_1x2.png")
        public String m1X2IconStyle;

        public String m1X2IconStylePath;

        public String m1X2IconStyleSHA256;

        @NonNull
        @Override
        public String toString() {
            // Prints only the parsed paths, so a set that has not been parsed shows null for all
            // three.
            String sb = "[" + "1x2:" + m1X2IconStylePath + "," +
                    "2x1:" + m2X1IconStylePath + "," +
                    "2x2:" + m2X2IconStylePath +
                    "]";
            return sb;
        }
    }
}
