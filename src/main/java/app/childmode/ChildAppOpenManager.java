/*
 * Process-wide singleton that decides how a launcher tap on an app from the children-mode list is
 * handled. reloadChildApps fills the list through ChildAppParser under lock, and isChildAppPackage
 * checks a package against it. showModeSwitchDialog lets the user either open the tapped app
 * through the children-mode home activity (positive button, launchChildHome) or launch it normally
 * (negative button, onItemClick). Each button stores the checkbox choice through SpProxy and
 * reports the button through VCodeDataReport. The checkbox state lives in a static field shared by
 * the listeners, the buttons and the accessors.
 */
package app.childmode;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.CompoundButton;

import com.android.launcher3.util.Executors;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.launcher.contract.FolderEditor;
import app.workspace.IconPresenter;
import com.torviria.widget.selection.VCheckBox;

import java.util.List;

import app.clone.CloneAppManager;

import sysutil.SystemServices;

import app.util3.SpProxy;

import dialog.DialogBuilder;

import log2.Logger;

public class ChildAppOpenManager {
    private static final String TAG = "ChildAppOpenManager";
    public static volatile ChildAppOpenManager instance;
    /**
     * Null until the first reload, and null again whenever the parser returns null; this class
     * reads and replaces it only while holding lock.
     */
    public List<ChildAppEntry> childApps;
    /**
     * Passed to the parser on each reload; the parser uses it only when its fixed data copy
     * exists.
     */
    public String xmlPath = "/data/bbkcore/default_apps.xml";
    public ChildAppParser fileParser;
    public final Object lock = new Object();
    public LauncherApplication app;
    /**
     * Static, so every manager and both instance accessors share one value.
     */
    public static boolean modeSwitchPending = false;
    /**
     * Static checkbox state from the most recent dialog: reset from the checkbox's initial state
     * each time showModeSwitchDialog runs, then changed by its listener and read by both buttons.
     */
    public static boolean checkboxChecked = true;

    public ChildAppOpenManager() {
        this.app = LauncherApplication.getInstance();
        this.fileParser = new ChildAppParser();
    }

    /**
     * Double-checked locking; instance is volatile so another thread never sees a half-built
     * manager.
     */
    public static ChildAppOpenManager getInstance() {
        if (instance == null) {
            synchronized (ChildAppOpenManager.class) {
                if (instance == null) {
                    instance = new ChildAppOpenManager();
                }
            }
        }
        return instance;
    }

    public boolean isModeSwitchPending() {
        return modeSwitchPending;
    }

    public void setModeSwitchPending(boolean mode) {
        modeSwitchPending = mode;
    }

    /**
     * @return true: need to show open app tip.  false: no need to show open app tip
     * */
    public boolean shouldAlert() {
        // The tip is shown exactly when the never-alert preference reads false.
        boolean neverAlert = SpProxy.isNeverAlert(false);
        Logger.debug(TAG, "neverAlert: " + neverAlert);
        return !neverAlert;
    }

    /**
     * Whether the children-mode app (com.vivo.childrenmode) is installed, as the app scan last
     * found it.
     */
    public volatile boolean childrenModeInstalled = false;

    public void setChildrenModeInstalled(boolean installed) {
        this.childrenModeInstalled = installed;
    }

    public boolean isChildrenModeInstalled() {
        return childrenModeInstalled;
    }

    /***
     * @return boolean true: open app model is enabled
     */
    public boolean isOpenAppModelEnabled() {
        boolean openAppModel = SpProxy.isOpenAppModel(true);
        Logger.debug(TAG,"openAppModel: " + openAppModel);
        return openAppModel;
    }

    public void reloadChildApps() {
        // The old list is cleared before the parsed one replaces it, so anyone still holding the
        // old reference sees it empty; a null parse result leaves childApps null.
        synchronized (lock) {
            if (childApps != null)
                childApps.clear();
            childApps = fileParser.parse(xmlPath);
        }
    }

    public void clearChildApps() {
        synchronized (lock) {
            if (childApps != null)
                childApps.clear();
        }
    }

    public boolean isChildAppPackage(String pkgName) {
        synchronized (lock) {
            if (childApps != null) {
                for (ChildAppEntry entry : childApps) {
                    // A null pkgName never matches; the comparison is exact and case-sensitive,
                    // and the first match returns.
                    if (pkgName != null && pkgName.equals(entry.getPackageName())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * If inflating, building or showing the dialog throws, the exception is logged and neither
     * launch path runs.
     */
    public void showModeSwitchDialog(Launcher launcher, final ItemInfo2 item, final View icon) {
        Logger.debug(TAG, "childModeSwitchDialog");
        try {
            View accountView = SystemServices.getLayoutInflater().inflate(R.layout.child_app_dialog , null);
            VCheckBox checkBox = accountView.findViewById(R.id.account_check_box);
            // Seed the shared flag from the layout's initial checkbox state so both buttons read a
            // correct value even if the user never toggles it.
            checkboxChecked = checkBox.isChecked();
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setCheckboxChecked(isChecked);
                    if (isChecked) {
                        Logger.debug(TAG, "onCheckedChanged : true");
                    } else {
                        Logger.debug(TAG, "onCheckedChanged : false");
                    }
                }
            });

            new DialogBuilder(launcher, -2).setTitle(R.string.open_app_switch_title).setView(accountView).
                    setNegativeButton(launcher.getResources().getString(R.string.open_app_cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.debug(TAG, "setNegativeButton");
                            // Cancel path: stores the inverse of the checkbox as the first flag
                            // and false as the second, then launches the app normally with the
                            // tapped view.
                            SpProxy.setModeSwitchWarn(!isCheckboxChecked(), false);
                            forwardItemClick(ChildAppOpenManager.this, launcher, item, icon);
                            // Button reports use "0" for the normal launch and "1" for the
                            // children-mode launch, plus the checkbox as "1" or "0" from
                            // getCheckedValue.
                            VCodeDataReport.getInstance(getApp(ChildAppOpenManager.this)).reportAppDialogButton("0", getCheckedValue());
                        }
                    }).
                    setPositiveButton(launcher.getResources().getString(R.string.open_app_sure_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Logger.debug(TAG, "setPositiveButton");
                            // Confirm path: stores true and the checkbox state, then hands the
                            // item to the children-mode home activity.
                            SpProxy.setModeSwitchWarn(true, isCheckboxChecked());
                            startChildApp(ChildAppOpenManager.this, launcher, item);
                            VCodeDataReport.getInstance(getApp(ChildAppOpenManager.this)).reportAppDialogButton("1", getCheckedValue());
                        }
                    }).create().show();

            // Runs right after show(), before any button is pressed, so one dialog report is sent
            // per display with the tapped package.
            VCodeDataReport.getInstance(app).reportAppDialog(item.getPackageName3());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "showDialogChild e : ", e);
        }
    }

    /**
     * Static bridges that let the anonymous listeners reach instance members; each one only
     * delegates.
     */
    public static void forwardItemClick(ChildAppOpenManager manager, Launcher launcher, ItemInfo2 item, View view) {
        manager.onItemClick(launcher, item, view);
    }


    public static LauncherApplication getApp(ChildAppOpenManager manager) {
        return manager.app;
    }

    public String getCheckedValue() {
        return checkboxChecked ? "1" : "0";
    }

    public static boolean isCheckboxChecked() {
        return checkboxChecked;
    }

    public static boolean setCheckboxChecked(boolean isChecked) {
        return checkboxChecked = isChecked;
    }

    public static void startChildApp(ChildAppOpenManager manager, Launcher launcher, ItemInfo2 item) {
        manager.launchChildHome(launcher, item);
    }

    /**
     * Starts the children-mode home activity by explicit component, passing fromLauncher=true plus
     * the tapped item's package and class name so that activity can open it; any exception,
     * including a null component on the item or an unresolvable activity, is logged as a warning
     * and not rethrown.
     */
    public final void launchChildHome(Launcher launcher, ItemInfo2 item) {
        try {
            Intent i = new Intent("android.intent.action.MAIN");
            i.addCategory("android.intent.category.LAUNCHER");
            i.setComponent(new ComponentName("com.vivo.childrenmode",
                    "com.vivo.childrenmode.activity.ChildHomeActivity"));
            i.putExtra("fromLauncher", true);
            i.putExtra("package", item.getPackageName3());
            i.putExtra("classname", item.getComponent2().getClassName());
            launcher.startActivity(i);
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "child mode open app error", e);
        }
    }

    /**
     * Normal launch path: sets first-launch flags for clone-whitelisted packages, stamps the
     * item's intent with the icon's on-screen bounds, then asks the icon's presenter to launch.
     */
    public final void onItemClick(Launcher launcher, final ItemInfo2 item, final View view) {

        if (CloneAppManager.getInstance().isPkgInWhiteList(item.getPackageName3())) {
            CloneAppManager.getInstance().setFirstLaunchFlags(launcher, item);
        }

        Intent intent = item.getIntent();
        Logger.debug(TAG, " click shortcut info is " + item.toString());
        // Example: a view at screen position (100, 200) sized 80x90 gives source bounds (100, 200,
        // 180, 290).
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        intent.setSourceBounds(new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1]
                        + view.getHeight()));
        // Only an ItemIcon whose presenter is an IconPresenter leads to launchApp; for any other
        // view the bounds are set but this method starts no launch.
        if (view instanceof ItemIcon) {
            // The launch is posted to UI_BOOST_EXECUTOR, and the task captures location, so it
            // uses the coordinates read before posting.
            Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    FolderEditor presenter = ((ItemIcon) view).getPresenter();
                    if (presenter instanceof IconPresenter) {
                        ((IconPresenter) presenter).launchApp(location);
                    }
                }
            });
        }
    }
}
