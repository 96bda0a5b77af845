/*
 * Turns update-flow callbacks into analytics reports. Each callback reads the target version code,
 * level and original level from AppUpdateInfo, sending "-1" for each when it is null. It adds an
 * install type and a small extras map, then passes everything to ReportImpl under a fixed origin
 * code. showUpgradeDialogWithTips and the failure branch of showUpgradeDialogWithOptions report at
 * once when connected and otherwise take the 30-second delayed path. dismiss refreshes the enabled
 * flag, which must happen before any report is accepted.
 */
package com.vivo.upgradelibrary.normal.report;

import com.vivo.upgradelibrary.common.ui.UiCallback;
import com.vivo.upgradelibrary.common.chain.app.AppRequestManager;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;
import java.util.Map;

public final class ReportFacade implements UiCallback {
    /**
     * All callbacks report through this one instance, so they share its enabled flag and executor.
     */
    public ReportImpl reporter = new ReportImpl();

    @Override
    public final void showMessage(String packageName, String result) {
        // Looked up in the shared app-info cache by package name. On a cache miss it is null, and
        // the version fields below become "-1".
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) AppRequestManager
                .getInstance()
                .getAppInfoCache()
                .get(packageName);
        String successCode = "0";
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("d_param4", result);
        // Here the install field comes from the result, not from getPatchType: "0" gives "1", and
        // any other value, null included, gives "2". The raw result also travels as d_param4.
        reporter.reportImmediate(packageName, "138", String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.vercode), String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.level), (!successCode.equals(result)
                ? "2"
                : "1"), String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.originalLevel), hashMap);
    }

    @Override
    public final void showDownloadDialog(String packageName, AppUpdateInfo appUpdateInfo, String failedType, String reason) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("failed_type", failedType);
        hashMap.put("reason", reason);
        // getPatchType receives the update info even when it is null; only the version fields have
        // their own "-1" fallback.
        reporter.reportImmediate(packageName, "107", String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.vercode), String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.level), DeviceRegionUtils.getPatchType(appUpdateInfo), String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.originalLevel), hashMap);
    }

    @Override
    public final void showUpgradeDialogWithTips(String packageName, AppUpdateInfo appUpdateInfo, String reason, String requestUrl) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("failed_type", "3");
        hashMap.put("reason", reason);
        hashMap.put("request_url", requestUrl);
        // report right away when the network is available, otherwise retry later
        if (NetworkUtils.isNetworkConnected(ModuleBridge
                .getInstance()
                .getContext())) {
            reporter.reportImmediate(packageName, "105", String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.vercode), String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.level), DeviceRegionUtils.getPatchType(appUpdateInfo), String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.originalLevel), hashMap);
            return;
        }
        // Offline path: the same report runs in 30 seconds, and sendRequest then makes one attempt
        // without checking connectivity again.
        reporter.reportDelayed(packageName, "105", String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.vercode), String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.level), DeviceRegionUtils.getPatchType(appUpdateInfo), String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.originalLevel), hashMap);
    }

    @Override
    public final void showUpgradeDialogWithOptions(String packageName, AppUpdateInfo appUpdateInfo, boolean success, String failedType, String reason) {
        if (success) {
            // A success sends null extras, so fillParams creates a fresh map. A failure sends
            // failed_type, reason and download_url.
            reporter.reportImmediate(packageName, "13", String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.vercode), String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.level), DeviceRegionUtils.getPatchType(appUpdateInfo), String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.originalLevel), null);
            return;
        }
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("failed_type", failedType);
        hashMap.put("reason", reason);
        // An empty string instead of null keeps download_url out of the encoder's literal "null"
        // output.
        hashMap.put("download_url", appUpdateInfo == null
                ? ""
                : appUpdateInfo.durl);
        if (NetworkUtils.isNetworkConnected(ModuleBridge
                .getInstance()
                .getContext())) {
            reporter.reportImmediate(packageName, "106", String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.vercode), String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.level), DeviceRegionUtils.getPatchType(appUpdateInfo), String.valueOf(appUpdateInfo == null
                    ? -1
                    : appUpdateInfo.originalLevel), hashMap);
            return;
        }
        reporter.reportDelayed(packageName, "106", String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.vercode), String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.level), DeviceRegionUtils.getPatchType(appUpdateInfo), String.valueOf(appUpdateInfo == null
                ? -1
                : appUpdateInfo.originalLevel), hashMap);
    }

    @Override
    public final void showMessageWithTitle(String packageName, String targetVerCode, String param) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("d_param1", param);
        // Only the caller's target version code is known, so level and original level go out as
        // "-1" and install goes out empty.
        reporter.reportImmediate(packageName, "14", targetVerCode, "-1", "", "-1", hashMap);
    }

    @Override
    public final void showUpgradeDialog(String packageName, AppUpdateInfo appUpdateInfo) {
        // Without update info this callback sends nothing, while the other callbacks fall back to
        // "-1".
        if (appUpdateInfo == null) {
            return;
        }
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("allowSiUpdate", Integer.toString(appUpdateInfo.allowSiUpdate));
        reporter.reportImmediate(packageName, "134", String.valueOf(appUpdateInfo.vercode), String.valueOf(appUpdateInfo.level), DeviceRegionUtils.getPatchType(appUpdateInfo), String.valueOf(appUpdateInfo.originalLevel), hashMap);
    }

    @Override
    public final void showUpgradeDialogWithTip(String packageName, AppUpdateInfo appUpdateInfo, String param) {
        String verCode;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("d_param1", param);
        ReportImpl reportImpl = reporter;
        String pkg = packageName;
        String origin = "137";
        // Each missing field falls back to "-1", the same defaults as the inline ternaries above.
        // The report uses origin "137" with d_param1 as its only extra.
        if (appUpdateInfo == null) {
            verCode = String.valueOf(-1);
        } else {
            verCode = String.valueOf(appUpdateInfo.vercode);
        }
        String level;
        String installType;
        if (appUpdateInfo == null) {
            level = String.valueOf(-1);
        } else {
            level = String.valueOf(appUpdateInfo.level);
        }
        installType = DeviceRegionUtils.getPatchType(appUpdateInfo);
        String originalLevel;
        if (appUpdateInfo == null) {
            originalLevel = String.valueOf(-1);
        } else {
            originalLevel = String.valueOf(appUpdateInfo.originalLevel);
        }
        reportImpl.reportImmediate(pkg, origin, verCode, level, installType, originalLevel, hashMap);
    }

    @Override
    public final void reportEvent(String pkgName, String origin, String targetVerCode, String level, String install, String originalLevel, Map<String, String> extraParams) {
        // Passed through unchanged, so ReportImpl still drops an empty origin or one containing
        // "165".
        reporter.reportImmediate(pkgName, origin, targetVerCode, level, install, originalLevel, extraParams);
    }

    @Override
    public final void dismiss() {
        // Re-runs the region check. Until it has run at least once, enabled stays false and every
        // report is dropped.
        reporter.updateEnabled();
    }

    @Override
    public final void runOnUi(Runnable r) {
        // Runs r on the reporter's executor, not a UI thread, and only while reporting is enabled;
        // otherwise r never runs.
        reporter.postNow(r);
    }
}
