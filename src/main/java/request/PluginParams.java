package request;

import com.google.gson.annotations.SerializedName;

/**
 * One installed widget plugin in the plugin update request: its package and installed version.
 */
public class PluginParams {
    @SerializedName("pluginPkgName")
    public String mPluginPkgName;

    /**
     * Sent under pluginVersionCode whatever the field is named.
     */
    @SerializedName("pluginVersionCode")
    public int mPluginVersionCode;
}
