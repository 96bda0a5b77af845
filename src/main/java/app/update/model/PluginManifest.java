/*
 * Describes a plugin package and the widgets it provides, mapped by Gson from packageName,
 * versionName, versionCode, sdkVersion and infos; boxed numbers stay null when absent.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PluginManifest implements Serializable {
    @SerializedName("packageName")
    public String mPackageName;

    @SerializedName("versionName")
    public String mVersionName;

    @SerializedName("versionCode")
    public Integer mVersionCode;

    @SerializedName("sdkVersion")
    public Integer mSdkVersion;

    @SerializedName("infos")
    public List<WidgetInfo> mInfos;

    public static class WidgetInfo implements Serializable {
        @SerializedName("widgetName")
        public String mWidgetName;
        @SerializedName("description")
        public String mDescription;
        @SerializedName("type")
        public Integer mType;
        @SerializedName("className")
        public String mClassName;
        @SerializedName("imgLocation")
        public String mImgLocation;
        /**
         * Sizes arrive as strings here, unlike the int sizes in PluginConfig.ProviderInfo, so a
         * caller must parse them and handle null or non-numeric text.
         */
        @SerializedName("minHeight")
        public String mMinHeight;
        @SerializedName("minWidth")
        public String mMinWidth;
        @SerializedName("slideType")
        public String mSlideType;
        @SerializedName("state")
        public Integer mState;
    }
}
