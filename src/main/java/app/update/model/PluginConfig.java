/*
 * Maps a plugin configuration JSON through Gson; its int fields are primitives, so an absent
 * sdkVersion or appMinVersion reads as 0, not null.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PluginConfig implements Serializable {

    @SerializedName("appPackage")
    public String mAppPackage;

    @SerializedName("sdkVersion")
    public int mSdkVersion;

    @SerializedName("package")
    public String mPackage;

    @SerializedName("appMinVersion")
    public int mAppMinVersion;

    @SerializedName("provider")
    public List<ProviderInfo> mProvider;

    public String mApkPath;

    public List<ProviderInfo> getProvider() {
        return mProvider;
    }

    public void setProvider(List<ProviderInfo> provider) {
        mProvider = provider;
    }

    /**
     * minHeight and minWidth are ints here, unlike the string size fields in
     * PluginManifest.WidgetInfo.
     */
    public static class ProviderInfo implements Serializable {

        @SerializedName("widgetName")
        public String mWidgetName;

        @SerializedName("description")
        public String mDescription;

        @SerializedName("className")
        public String mClassName;

        @SerializedName("minHeight")
        public int mMinHeight;

        @SerializedName("minWidth")
        public int mMinWidth;
    }
}
