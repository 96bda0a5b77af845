/*
 * Turns the recents settings into a JSON snapshot and back for cloud backup, as a process-wide
 * singleton. The snapshot holds the layout mode from RecentsPreferences, the privacy flag, and,
 * only when privacy is on, the dynamic flag and blur package list from WhiteListHelper, plus the
 * speed-up whitelist packages. createDataSummary builds and caches the snapshot in backupJson.
 * getBackupDataBytes serializes that same cached object, so the reported size matches the bytes
 * later sent. restoreFromJson parses a received snapshot and writes each value back through the
 * same helpers.
 */
package launcher.backup;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.evmerel.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.evmerel.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;
import com.evmerel.cloud.backupsdk.commondatabean.data.DataCompatInfo;
import com.evmerel.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickstepBackupDataManager {
    /**
     * Snapshot cached by createDataSummary. It stays null until then, and getBackupDataBytes
     * returns null while it is.
     */
    public JSONObject backupJson;
    public final Context context;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile QuickstepBackupDataManager instance;
    public final String logTag = "QuickstepCloudDataManager";

    public QuickstepBackupDataManager(Context context) {
        // Keeps the application context, so passing an activity does not tie the singleton to that
        // activity's lifetime.
        this.context = context.getApplicationContext();
    }

    public static QuickstepBackupDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (QuickstepBackupDataManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used. Later contexts are ignored.
                    instance = new QuickstepBackupDataManager(context);
                }
            }
        }
        return instance;
    }

    public final JSONObject buildBackupJson() {
        boolean privacySettingOn;
        boolean dynamicSettingOn = false;
        int layoutMode = RecentsPreferences.getInstance(this.context).getLayoutMode();
        LogUtils.d(this.logTag, "getBackUpData layoutMode = " + layoutMode);
        List<String> blurPackages = null;
        if (WhiteListHelper.getInstance(this.context).getIsPrivacySettingOn()) {
            boolean dynamicSettingOn2 = WhiteListHelper.getInstance(this.context).getIsDynamicSettingOn();
            privacySettingOn = true;
            // The blur list and dynamic flag are read only when privacy is on. Otherwise
            // blurPackages stays null and is never written.
            blurPackages = WhiteListHelper.getInstance(this.context).getSelfPrivacyPkgnamesFromSharedPrefs();
            dynamicSettingOn = dynamicSettingOn2;
        } else {
            privacySettingOn = false;
        }
        List<String> lockPackages = WhiteListHelper.getInstance(this.context).getSpeedUpWhiteList();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("layout_mode", layoutMode);
            if (privacySettingOn) {
                jSONObject.put("privacySettingOn", true);
                jSONObject.put("dynamicSettingOn", dynamicSettingOn);
                jSONObject.put("blurPackages", new JSONArray(blurPackages));
            } else {
                jSONObject.put("privacySettingOn", false);
            }
            jSONObject.put("lockPackages", new JSONArray(lockPackages));
        } catch (JSONException e) {
            LogUtils.d(this.logTag, "getBackUpData error:" + e);
        }
        return jSONObject;
    }

    public byte[] getBackupDataBytes() {
        JSONObject jSONObject = this.backupJson;
        if (jSONObject == null) {
            LogUtils.d(this.logTag, "getBackupDataBytes mBackUpData is null");
            return null;
        }
        // UTF-8 is also the charset onDataWriteAfterRestore decodes with, so the round trip is
        // symmetric.
        return jSONObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    public SubModuleBackupConfig createBackupConfig() {
        return new SubModuleBackupConfig.Builder()
                .setModuleId(getModuleId())
                .setBizTag("WP_RECENTTASK")
                .setModuleName(this.context.getString(2131887821))
                .setSupportCode(1)
                .setPkgName("com.evmerel.launcher2").build();
    }

    public SubModuleRestoreConfig createRestoreConfig() {
        return new SubModuleRestoreConfig.Builder().setModuleId(getModuleId())
                .setModuleName(this.context.getString(2131887821))
                .setSupportCode(1)
                .build();
    }

    public int getModuleId() {
        return 122801;
    }

    public DataSummaryInfo createDataSummary() {
        // Rebuilds the snapshot each time a summary is requested, so backup bytes reflect the
        // settings as of the latest summary.
        this.backupJson = buildBackupJson();
        DataCompatInfo compatInfo = new DataCompatInfo.Builder()
                .setResolveVersion(1000)
                .setMinRsvVerWhenRestore(1000)
                .build();
        return new DataSummaryInfo.Builder()
                .setModuleId(getModuleId())
                .setHasAttachment(false).setDataCount(this.backupJson.length())
                .setDataSize(this.backupJson.toString().getBytes(StandardCharsets.UTF_8).length)
                .setDataCompatInfo(compatInfo)
                .build();
    }

    public void restoreFromJson(String backupContent) {
        LogUtils.i(this.logTag, "restore content " + backupContent);
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(backupContent);
        } catch (JSONException e) {
            LogUtils.e(this.logTag, "JSONObject " + e);
        }
        // Input that is not valid JSON is logged and ignored, leaving every setting unchanged.
        if (jSONObject != null) {
            try {
                // layout_mode, privacySettingOn and lockPackages are required. A missing one
                // throws JSONException, which aborts the steps after it. For example, a snapshot
                // without lockPackages still restores the layout mode and privacy settings but
                // adds no whitelist entries.
                int layoutMode = jSONObject.getInt("layout_mode");
                LogUtils.d(this.logTag, "layout_mode" + layoutMode);
                RecentsPreferences.getInstance(this.context).saveLayoutMode(layoutMode);
                boolean privacySettingOn = jSONObject.getBoolean("privacySettingOn");
                List<String> recentsBlurList = new ArrayList<>();
                // a backup taken with the privacy setting off has no dynamic setting and no blur list
                boolean dynamicSettingOn = jSONObject.optBoolean("dynamicSettingOn", false);
                JSONArray jSONArray = jSONObject.optJSONArray("blurPackages");
                if (jSONArray == null) {
                    jSONArray = new JSONArray();
                }
                LogUtils.d(this.logTag, jSONArray.toString());
                for (int i = 0; i < jSONArray.length(); i++) {
                    recentsBlurList.add(jSONArray.get(i).toString());
                }
                // The blur list is saved even when absent, as an empty list.
                WhiteListHelper.getInstance(this.context).saveSelfPrivacyPkgnames(recentsBlurList);
                WhiteListHelper.getInstance(this.context).updateRecentsSettings(privacySettingOn, dynamicSettingOn);
                JSONArray jSONArray2 = jSONObject.getJSONArray("lockPackages");
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    String reason = jSONArray2.get(i2).toString();
                    LogUtils.d(this.logTag, reason);
                    // Each backed-up package is added one by one, with 0 for both extra arguments.
                    WhiteListHelper.getInstance(this.context).addAppToSpeedUpWhiteList(reason, 0, 0);
                }
            } catch (JSONException e2) {
                LogUtils.e(this.logTag, "JSONObject " + e2);
            }
        }
    }
}
