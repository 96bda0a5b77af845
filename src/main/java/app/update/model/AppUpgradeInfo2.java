/*
 * Holds one upgrade record as Gson maps it from the JSON keys named in @SerializedName, with the
 * nested CurrentState and PluginReport objects filled from curState and report. Numbers and flags
 * are boxed, so a key missing from the JSON leaves the field null rather than 0 or false, and
 * callers must null-check before unboxing. The nested classes also implement Serializable, so
 * serializing a record does not fail on them.
 */
package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppUpgradeInfo2 implements Serializable {
    @SerializedName("appPkgName")
    public String mAppPkgName;

    @SerializedName("attachmentUrl")
    public String mAttachmentUrl;

    @SerializedName("versionName")
    public String mVersionName;

    @SerializedName("versionCode")
    public Integer mVersionCode;

    @SerializedName("appMinVerCode")
    public Integer mAppMinVerCode;

    @SerializedName("deskMinVerCode")
    public Integer mDeskMinVerCode;

    @SerializedName("upgradeLevel")
    public Integer mUpgradeLevel;

    @SerializedName("downloadUrl")
    public String mDownloadUrl;

    @SerializedName("fileMd5")
    public String mFileMd5;

    @SerializedName("fileSize")
    public Integer mFileSize;

    @SerializedName("prompt")
    public String mPrompt;

    @SerializedName("curState")
    public CurrentState mCurState;

    @SerializedName("pkgName")
    public String mPkgName;

    @SerializedName("ext")
    public String mExt;

    @SerializedName("report")
    public PluginReport mReport;

    /**
     * Both lists stay null when their keys are absent, which differs from an empty list in the
     * payload.
     */
    public static class CurrentState implements Serializable {
        @SerializedName("state")
        @Deprecated
        public Integer mState;

        @SerializedName("forbiddenWidgets")
        public List<String> mForbiddenWidgets;

        @SerializedName("offSaleWidgets")
        public List<String> mOffSaleWidgets;

        @SerializedName("hasNewVersion")
        public Boolean mHasNewVersion;
    }

    public static class PluginReport implements Serializable {
        @SerializedName("pluginPkgName")
        public String mPluginPkgName;

        @SerializedName("pluginVersionCode")
        public Integer mPluginVersionCode;

        @SerializedName("targetPluginVersionCode")
        public Integer mTargetPluginVersionCode;
    }
}
