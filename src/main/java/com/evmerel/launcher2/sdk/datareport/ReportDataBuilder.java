package com.evmerel.launcher2.sdk.datareport;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import log2.Logger;

/**
 * Builds the list and map values that VivoDataReportHelper puts into its events.
 */
public final class ReportDataBuilder {
    private static final String TAG = "ReportDataBuilder";

    private ReportDataBuilder() {
    }

    /** The packages of the drawer's apps, each once, as a JSON array of {"app_package": name}. */
    public static String buildAppList(Context context) {
        // Never null: no apps give "[]", and a JSON failure keeps the entries added before it.
        JSONArray list = new JSONArray();
        try {
            for (String packageName : drawerPackages(context)) {
                JSONObject app = new JSONObject();
                app.put("app_package", packageName);
                list.put(app);
            }
        } catch (JSONException e) {
            Logger.w(TAG, "buildAppList failed: " + e);
        }
        return list.toString();
    }

    /**
     * The drawer's apps, each once, with their installed version code and whether they came with
     * the system (1) or were installed by the user (0).
     */
    public static String buildAppDataList(Context context) {
        JSONArray list = new JSONArray();
        VersionedList<AppInfo> apps = LauncherModel.getInstance(context).getAllAppItems();
        // First-seen order is kept. A package listed again is skipped, so its version and app_type
        // come from its first item.
        Set<String> seen = new LinkedHashSet<>();
        try {
            for (int i = 0, n = apps.size(); i < n; i++) {
                AppInfo info = apps.get(i);
                String packageName = info == null ? null : info.getPackageName();
                // Null items and empty package names are left out.
                if (TextUtils.isEmpty(packageName) || !seen.add(packageName)) {
                    continue;
                }
                JSONObject app = new JSONObject();
                app.put("app_package", packageName);
                // Every value is sent as a string, the version code included.
                app.put("app_version", String.valueOf(CommonUtils.getVersionCode(context, packageName)));
                // An item without attributes counts as user-installed (0).
                boolean system = info.getAttributes() != null && info.getAttributes().systemFlag;
                app.put("app_type", String.valueOf(system ? 1 : 0));
                list.put(app);
            }
        } catch (JSONException e) {
            Logger.w(TAG, "buildAppDataList failed: " + e);
        }
        return list.toString();
    }

    /** Puts the cutout drawing state (1 on, 0 off) and, while it is on, its mode. */
    public static void putDrawUnderInfo(Map<String, String> data, int state, int mode) {
        data.put("state", String.valueOf(state));
        // Any state other than 1 leaves "mode" out; for example, state 0 with mode 3 gives only
        // {"state": "0"}.
        if (state == 1) {
            data.put("mode", String.valueOf(mode));
        }
    }

    private static Set<String> drawerPackages(Context context) {
        VersionedList<AppInfo> apps = LauncherModel.getInstance(context).getAllAppItems();
        // LinkedHashSet drops repeats but keeps the drawer's order; an empty drawer gives an empty
        // set.
        Set<String> packages = new LinkedHashSet<>();
        for (int i = 0, n = apps.size(); i < n; i++) {
            AppInfo info = apps.get(i);
            String packageName = info == null ? null : info.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                packages.add(packageName);
            }
        }
        return packages;
    }
}
