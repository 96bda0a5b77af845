/*
 * Keeps an in-memory list of hidden apps, answers lookups against it, and shows a tips dialog when
 * a broadcast names a package. The first getInstance call builds the singleton, which registers
 * itself for the package broadcast and prepares a folder descriptor flagged as the hidden-apps
 * folder. loadHideApps rebuilds the list from two providers and marks each entry as regular or
 * cloned. findHideApp and isHideApp then match entries by package name and item type.
 */
package com.evmerel.fenvatec.hideapps;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.hideapps.HideAppsProvider;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.HideAppItem;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.util.LogUtils2.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 为化隐藏应用而生～～～
 */
public class VSHideAppsManager extends BroadcastReceiver {
    /**
     * Holds the last tips dialog so a later broadcast can tell whether it is still on screen.
     */
    private AlertDialog hideAppsTipsDialog = null;

    /**
     * Filled only by loadHideApps, so lookups before the first load return null or false;
     * CopyOnWriteArrayList lets lookups iterate a snapshot while a reload changes the contents.
     */
    private final CopyOnWriteArrayList<HideAppItem> hideApps = new CopyOnWriteArrayList<>();
    /**
     * Carries only the hidden-apps folder flag and the localized title set in the constructor.
     */
    private final FolderInfo hideAppsSettings = new FolderInfo();

    private Context context;

    private VSFolderIcon folderIcon = null;

    private boolean hideAppsEnabled = true;

    private String packageNameKey = "package_name";

    private static VSHideAppsManager instance;

    /**
     * Uses the application context, so the receiver registered here is tied to the process rather
     * than to one activity; registration happens once, on the first getInstance.
     */
    private VSHideAppsManager() {
        context = LauncherApplication.getContext();

        registerHideAppsReceiver();

        hideAppsSettings.setHideAppsFolder(true);
        hideAppsSettings.setTitle(context.getResources().getString(R.string.hide_apps_name));
    }

    private void showHideAppsTips(CharSequence title) {
        Logger.debug("Launcher.HideAppsManager", "showHideAppsTips, title:" + title);
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }

        // A second broadcast while the dialog is up closes it and returns without opening a new
        // one, so two broadcasts in a row leave no dialog showing.
        if ((hideAppsTipsDialog != null) && hideAppsTipsDialog.isShowing()) {
            hideAppsTipsDialog.dismiss();
            return;
        }

        Resources resource = launcher.getResources();
        String mTipsTitle = resource.getString(R.string.hide_apps_tips_title, title);
        String mTipsText = resource.getString(R.string.hide_apps_tips_content);
        String mTipsOk = resource.getString(R.string.hide_apps_tips_dismiss);

        // Built on the current launcher activity because a dialog needs an activity window; the
        // null check above guards that lookup.
        hideAppsTipsDialog = new AlertDialog.Builder(FenvaTecLauncher.getInstance())
                .setTitle(mTipsTitle)
                .setMessage(Html.fromHtml(mTipsText))
                .setPositiveButton(mTipsOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        hideAppsTipsDialog.show();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from both constructing it.
     */
    public static VSHideAppsManager getInstance() {
        if (instance == null) {
            synchronized (VSHideAppsManager.class) {
                if (instance == null) {
                    instance = new VSHideAppsManager();
                }
            }
        }
        return instance;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null name matches an entry whose package
     * name is also null; name and type must both match, and the first match in list order wins.
     */
    public HideAppItem findHideApp(String packgeName, int type) {
        for (HideAppItem item : hideApps) {
            if (TextUtils.equals(item.getPackageName(), packgeName) && item.getItemType() == type) {
                return item;
            }
        }

        return null;
    }

    public void registerHideAppsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("vivo.intent.action.PACKAGE_BTVH");
        try {
            // A failed registration is only logged, so the instance still exists but never
            // receives the tips broadcast.
            context.registerReceiver(this, filter);
            Logger.debug("Launcher.HideAppsManager", "registerReceiver success !");
        } catch (Exception sfe) {
            Logger.debug("Launcher.HideAppsManager", "registerReceiver failed !", sfe);
        }
    }

    /**
     * Unlike findHideApp, entries with a null package name never match here, and the caller string
     * is used only in the log line.
     */
    public boolean isHideApp(String packgeName, int type, String caller) {
        boolean match = false;

        Logger.debug("Launcher.HideAppsManager", "isHideAppsJudgeByLocal , packageName:" + packgeName + ",caller:" + caller + ",itemType:" + type);

        if (hideApps != null) {
            for (HideAppItem item : hideApps) {
                Logger.debug("Launcher.HideAppsManager", "dump mHideApps , packageName: + " + item.getPackageName() + ",itemType:" + item.getItemType());

                if (null != item.getPackageName()
                        && item.getPackageName().equals(packgeName)
                        && item.getItemType() == type) {
                    match = true;
                    break;
                }
            }
        }

        return match;
    }

    public void loadHideApps() {
        Logger.debug("Launcher.HideAppsManager", "loadHideApps: ");
        // Cleared before the providers are read, so a reader iterating during the reload can see
        // an empty or partly rebuilt list.
        hideApps.clear();

        List<ApplicationInfo> hideAppsInfo = HideAppsProvider.getHideApps();
        List<ApplicationInfo> cloneHideAppsInfo = ClonedHideAppsProvider.getHideCloneApps();
        boolean isAcked = FenvaTecLauncherEnvironmentManager.getInstance().isAcked();
        if (hideAppsInfo != null && hideAppsInfo.size() > 0) {
            for (ApplicationInfo ai : hideAppsInfo) {
                Logger.debug("Launcher.HideAppsManager", "hideApps packageName:" + ai.packageName);
                // An entry without a class name is kept only when the environment reports
                // acknowledged, and then its package name is copied into className; with
                // acknowledged false and className null, that app never enters the list.
                if (ai.className == null) {
                    if (isAcked) {
                        Logger.debug("Launcher.HideAppsManager", "loadHideApps:info.className is null.");
                        ai.className = ai.packageName;
                    } else {
                        Logger.debug("Launcher.HideAppsManager", "loadHideApps:info.className is null.just return.");
                        continue;
                    }
                }
                // The second argument is false for the regular provider and true for the
                // cloned-app provider below.
                HideAppItem item = new HideAppItem(ai, false);
                hideApps.add(item);
            }
        }

        if (cloneHideAppsInfo != null && cloneHideAppsInfo.size() > 0) {
            for (ApplicationInfo ai : cloneHideAppsInfo) {
                Logger.debug("Launcher.HideAppsManager", "hideCloneApps packageName:" + ai.packageName);
                if (ai.className == null) {
                    if (isAcked) {
                        Logger.debug("Launcher.HideAppsManager", "loadHideApps:info.className is null");
                        ai.className = ai.packageName;
                    } else {
                        Logger.debug("Launcher.HideAppsManager", "loadHideApps:info.className is null.just return.");
                        continue;
                    }
                }
                HideAppItem item = new HideAppItem(ai, true);
                hideApps.add(item);
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            if ("vivo.intent.action.PACKAGE_BTVH".equals(action)) {
                // A missing extra passes a null package name to the title lookup; a null title
                // means no dialog is shown.
                String packageName = intent.getStringExtra("packageName");
                Logger.debug("Launcher.HideAppsManager", "packageName:" + packageName);
                CharSequence title = HideAppsProvider.getAppTitle(packageName);
                if (title != null) {
                    Logger.debug("Launcher.HideAppsManager", "title:" + title);
                    showHideAppsTips(title);
                }
            }
        } catch (Exception e) {
            Logger.error("Launcher.HideAppsManager", "happened exception e = ", e);
        }
    }
}
