package request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One app that hosts widget plugins in the plugin update request: its package and version, the
 * launcher's version, and the plugins of it that are installed.
 */
public class AppParams {
    /**
     * The JSON keys come from SerializedName, so renaming a field leaves the request unchanged.
     */
    @SerializedName("appPkgName")
    public String mAppPkgName;

    @SerializedName("appVersionCode")
    public int mAppVersionCode;

    @SerializedName("deskVersionCode")
    public int mDeskVersionCode;

    @SerializedName("pluginParams")
    public List<PluginParams> mPluginParams;
}
