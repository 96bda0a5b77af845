/*
 * Runs the launcher's widget settings screen: three checkboxes (widget upgrade network preference,
 * automatic icon alignment, associate-startup-host) and two entries that open the built-in widget
 * list or run an update check. onCreate inflates the preference XML and onActivityCreated calls
 * initPreference, which fills the public preference fields that the lifecycle methods and handlers
 * later use. Checkbox changes are saved through SpProxy, LauncherEnvironmentManager or
 * WidgetAssociateManager and then reported; switching associate-startup-host off first goes
 * through a confirmation dialog. An update check passes package lists to WidgetPackageManager with
 * this fragment as ModeChangeListener, and onModeChanged then either opens the update activity or
 * shows a toast, both queued on taskRunner.
 */
package com.evmerel.launcher2.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.othersettings.launcherwidgets.LauncherWidgetUpgradePreference;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import com.torviria.widget.button.VButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.callback.ModeChangeListener;
import app.collection.VersionedList;
import dialog.VDialog;
import dialog.DialogBuilder;
import app.uninstall2.AppExecutors;
import log2.Logger;
import app.launcher.LauncherModel;
import app.util3.SpProxy;
import dispatch.ReportParam;
import app.launcher.util.SerialTaskQueue;
import widget2.WidgetAssociateManager;
import widget2.WidgetsModel;

public class LauncherWidgetPreferenceFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        ModeChangeListener {
    private static final String TAG = "LauncherWidgetPreferenceFragment";
    private static final String KEY_WLAN_WIDGET_UPGRADE = "pref_wlan_widget_upgrade";
    private static final String KEY_AUTO_ALIGN_ICON = "pref_widget_auto_align_icon";
    private static final String KEY_INTERNAL_WIDGET_LIST = "pref_internal_widget_list_entry_point";
    private static final String KEY_WIDGET_UPDATE_LIST = "pref_launcher_widget_update_list_entry_point";
    private static final String KEY_WIDGET_ASSOCIATE_STARTUP_HOST = "pref_widget_associate_startup_host";

    /**
     * These fields are null until initPreference runs, and each stays null if its key is missing
     * from the inflated XML.
     */
    public CheckBoxPreference wlanWidgetUpgradePref;
    public CheckBoxPreference autoAlignIconPref;
    public PreferenceScreen widgetListEntryPoint;
    public LauncherWidgetUpgradePreference updateListPreference;
    public CheckBoxPreference associateStartupHostPref;

    /**
     * Toasts and activity launches that follow an update check or an entry click are posted to
     * this queue instead of running inside the callback.
     */
    public SerialTaskQueue taskRunner = new SerialTaskQueue();

    //type和mDialogConfirmed用来标记最后一次显示的哪个弹窗被确认
    public boolean mDialogConfirmed = false;

    /** 弹窗类型 */
    public int dialogType = -1;
    private static final int DIALOG_WIDGET_ASSOCIATE_STARTHOST = 2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView listView = getListView();
        // The padding and scroll listener are added only when a toolbar exists. The title divider
        // shows while the list is dragging or settling and hides once it is idle.
        if (getVToolbar() != null && listView != null) {
            listView.setPadding(0, 0, 0, 0);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                                 int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    getVToolbar().setTitleDividerVisibility(newState != RecyclerView.SCROLL_STATE_IDLE);
                }
            });
        }
        // Must run after onCreate has inflated the XML, because findPreference only finds
        // preferences that are already in the hierarchy.
        initPreference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.phone_launcher_widget_settings_prefs);
    }

    @Override
    public void onResume() {
        // Refreshes the red dot each time the screen comes back, for example after the update
        // activity opened by launchUpdateActivity closes.
        updateListPreference.refreshRedDot();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        updateListPreference.refreshRedDot();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // The cast relies on this listener being registered only on the three checkbox preferences
        // in initPreference.
        boolean value = (boolean) newValue;
        Logger.d(TAG, "onPreferenceChange, key = " + key + " value =" + value);
        // A null key rejects the change, so the checkbox keeps its old state.
        if (key == null) {
            return false;
        }
        switch (key) {
            // 仅wifi/任何网络，状态同步
            case KEY_WLAN_WIDGET_UPGRADE: {
                // Stores 1 for checked and 0 for unchecked. syncCheckBoxState reads this back with
                // a default of 1, so an unset value shows as checked when upgrades are allowed.
                SpProxy.setWidgetDownload(value ? 1 : 0);
                wlanWidgetUpgradePref.setChecked(value);

                VCodeDataReport.getInstance(LauncherApplication.getInstance())
                        .reportSwitchEvent("004|007|01|097", (value ? "1" : "0"), true, "type", 11);
                break;
            }
            // 设置自动对齐图标，状态同步
            case KEY_AUTO_ALIGN_ICON: {
                SpProxy.setWidgetAlignIcon(value);
                // Updates both the stored preference and the in-memory environment flag, then asks
                // the launcher to lay its widgets out again.
                LauncherEnvironmentManager.getInstance().setWidgetAlignIcon(value);
                autoAlignIconPref.setChecked(value);

                Launcher launcher = Launcher.getInstance();
                if (launcher != null && launcher.getHandler() != null) {
                    // Removing before posting means rapid toggles leave at most one pending
                    // refresh on the launcher handler.
                    launcher.getHandler().removeCallbacks(refreshThirdWidgetsTask);
                    launcher.getHandler().post(refreshThirdWidgetsTask);
                }

                Map<String, String> stringMap = new HashMap<>();
                // The report reads the value back from SpProxy rather than using newValue.
                stringMap.put("optimized_display", String.valueOf(SpProxy.isPrefWidgetAlignIcon(true) ? 1 : 0));
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportMappedEvent("00004|097", stringMap);
                break;
            }
            case KEY_WIDGET_ASSOCIATE_STARTUP_HOST: {
                // Returning true below lets the box show unchecked while the dialog is open.
                // Nothing is saved until the positive button is pressed, and
                // restoreAssociateStartupHost checks the box again if the dialog closes without
                // confirmation.
                if(!value){ //直接关闭开关，需弹窗确认是否关闭
                    showUpgradeDialog(DIALOG_WIDGET_ASSOCIATE_STARTHOST);
                }else{ //直接开启，不需弹窗
                    AppExecutors.execute(new Runnable() {
                        public void run() {
                            WidgetAssociateManager.getInstance().setAssociateStartUpSwitch(true,true);
                            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097", "1", true, "type", 12);
                        }
                    });
                }
                break;
            }
        }
        // Every non-null key reaches this line, so the preference framework applies the new value,
        // including for unlisted keys.
        return true;
    }

    // 检测微件更新
    public final void checkLauncherWidgetUpgrade() {
        // The progress indicator is hidden again by showUpgradeResultToast or
        // launchUpdateActivity, depending on the outcome of the check.
        updateListPreference.setProgressVisible(true);
        VersionedList<LauncherAppWidgetInfo> appWidgets =
                LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetsList();
        List<String> widgetPkgList = new ArrayList<>();
        Set<String> appPkgList = new HashSet<>();

        Logger.d(TAG, "checkLauncherWidgetUpgrade : appWidgets size = " + appWidgets.size());
        // The widget package list keeps duplicates, while app packages are collected in a set. For
        // example, two widgets from package "a" that both map to app "x" give widgetPkgList [a, a]
        // and appPkgNameList [x].
        if(appWidgets.size() != 0){
            for (int i = 0; i < appWidgets.size(); i++) {
                LauncherAppWidgetInfo widgetInfo = appWidgets.get(i);
                widgetPkgList.add(widgetInfo.getPackageName3());

                String appPackageName = WidgetsModel.getInstance().
                        getAppPkgName(widgetInfo.getPackageName3());
                // A null or empty app package name from WidgetsModel is skipped rather than added.
                if (appPackageName != null && !"".equals(appPackageName)){
                    appPkgList.add(appPackageName);
                }
            }
            List<String> appPkgNameList = new ArrayList<>(appPkgList);
            Logger.d(TAG, "checkLauncherWidgetUpgrade : appPkgList size = " + appPkgNameList.size());
            WidgetsModel.getInstance().removeLauncherWidgets(appPkgNameList);
            // Passing this as the listener routes the result to onModeChanged.
            WidgetPackageManager.getInstance().checkNewVersion(
                    widgetPkgList, appPkgNameList, this);
        } else {
            // With no widgets on the launcher, no network check is made, and result 0 shows the
            // no-update toast.
            WidgetsModel.getInstance().clearLauncherWidgets();
            showUpgradeResultToast(0);
        }
    }

    // 微件更新结果提示
    public void showUpgradeResultToast(int result) {
        // Result 0 shows the no-update message and any other value shows the check-network
        // message; exceptions, such as a null context after detaching, are only logged.
        taskRunner.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    updateListPreference.setProgressVisible(false);
                    updateListPreference.refreshRedDot();

                    if(result == 0){
                        Toast.makeText(getContext(), getContext().getString(R.string.launcher_widget_no_update_security), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getContext(), getContext().getString(R.string.launcher_widget_check_net), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Logger.e(TAG, " exception:", e);
                }
            }
        });
    }

    // 微件更新结果回调
    @Override
    public void onModeChanged(boolean onHasNewVersion, int result) {
        // Reports is_update as 1 or 0, then takes one of two paths: the update activity if a new
        // version exists, otherwise the result toast.
        Logger.d(TAG, "onHasNewVersion=" + onHasNewVersion);
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(
                "097|47|1|128",
                ReportParam.of("is_update", (onHasNewVersion ? 1 : 0)));
        if (onHasNewVersion) {
            launchUpdateActivity();
        } else {
            showUpgradeResultToast(result);
        }
    }

    // 跳转微件更新列表页面
    public void launchUpdateActivity() {
        taskRunner.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    // setPackage keeps the implicit action from resolving outside this app's own
                    // package. The progress indicator is hidden even when no activity is attached
                    // and nothing is started.
                    intent.setAction("com.evmerel.launcher2.action.LAUNCHER_WIDGET_UPDATE_ACTIVITY");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (getActivity() != null) {
                        intent.setPackage(getActivity().getPackageName());
                        getActivity().startActivity(intent);
                    }
                    updateListPreference.setProgressVisible(false);
                } catch (Exception e) {
                    Logger.e(TAG, " exception:", e);
                }
            }
        });
    }

    //初始化界面元素绑定
    public void initPreference() {
        // 仅wifi/任何网络
        TwoStatePreference preference =
                (TwoStatePreference) findPreference(KEY_WLAN_WIDGET_UPGRADE);
        // findPreference returns null for a missing key. The listener setup skips null, and
        // syncCheckBoxState also returns early on a null preference.
        wlanWidgetUpgradePref = (CheckBoxPreference) preference;
        if (wlanWidgetUpgradePref != null) {
            wlanWidgetUpgradePref.setOnPreferenceChangeListener(this);
        }
        syncCheckBoxState((CheckBoxPreference) preference, KEY_WLAN_WIDGET_UPGRADE, 1);

        // 关联宿主启动
        TwoStatePreference associatePreference =
                (TwoStatePreference) findPreference(KEY_WIDGET_ASSOCIATE_STARTUP_HOST);
        associateStartupHostPref = (CheckBoxPreference) associatePreference;
        if (associateStartupHostPref != null) {
            // The method reference routes changes to the same onPreferenceChange as passing this
            // would.
            associateStartupHostPref.setOnPreferenceChangeListener(this::onPreferenceChange);
        }
        syncCheckBoxState((CheckBoxPreference)associatePreference, KEY_WIDGET_ASSOCIATE_STARTUP_HOST, 1);

        // 自动对齐图标
        preference = (TwoStatePreference) findPreference(KEY_AUTO_ALIGN_ICON);
        autoAlignIconPref = (CheckBoxPreference) preference;
        if (autoAlignIconPref != null) {
            autoAlignIconPref.setOnPreferenceChangeListener(this);
        }
        syncCheckBoxState((CheckBoxPreference) preference, KEY_AUTO_ALIGN_ICON, 1);

        // 内置微件列表
        widgetListEntryPoint = (PreferenceScreen) findPreference(KEY_INTERNAL_WIDGET_LIST);
        if(widgetListEntryPoint != null) {
            widgetListEntryPoint.setOnPreferenceClickListener(this);
        }
        // 微件更新列表
        updateListPreference = (LauncherWidgetUpgradePreference) findPreference(KEY_WIDGET_UPDATE_LIST);
        if(updateListPreference != null) {
            WidgetsModel.getInstance().refreshNotInstalledWidgets();
            updateListPreference.setOnPreferenceClickListener(this);
            updateListPreference.refreshRedDot();
        }
    }

    // 设置界面元素的同步
    public final void syncCheckBoxState(CheckBoxPreference preference, String key, int type) {
        if(key == null || preference == null){
            return;
        }
        switch (key) {
            case KEY_WLAN_WIDGET_UPGRADE: {
                // Checked only when the stored value is 1 (default 1) and upgrades are allowed.
                // When upgrades are not allowed, the box is also disabled, so it shows unchecked
                // and greyed out whatever is stored.
                preference.setChecked((SpProxy.getPrefWidgetDownload(1) == 1)
                        && LauncherEnvironmentManager.getInstance().isWidgetUpgradeAllowed());
                preference.setEnabled(LauncherEnvironmentManager.getInstance().isWidgetUpgradeAllowed());
                break;
            }
            case KEY_AUTO_ALIGN_ICON: {
                preference.setChecked(SpProxy.isPrefWidgetAlignIcon(true));
                break;
            }
            case KEY_WIDGET_ASSOCIATE_STARTUP_HOST:{
                // This switch's state comes from WidgetAssociateManager, not SpProxy, which
                // matches how onPreferenceChange and the dialog write it.
                preference.setChecked(WidgetAssociateManager.getInstance().isAssociateStartUpSwitchOn());
                break;
            }
        }
    }

    // 防止用户过快点击
    public static long lastClickTime;

    /**
     * lastClickTime is static, so it is shared by every instance, and it is updated on rapid
     * clicks too. Clicks at 1000, 1400 and 1800 ms: the first is not rapid (the stored time starts
     * at 0), while the second and third are each within 500 ms of the previous one and are rapid.
     */
    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        boolean isRapidClick =  (currentTime - lastClickTime <= 500) ? true : false;
        lastClickTime = currentTime;
        return isRapidClick;
    }

    // 点击内置微件/微件更新页面入口，跳转到对应页面
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        String action = "";
        // The built-in list opens an activity below, while the update list instead runs an update
        // check and returns early.
        if(KEY_INTERNAL_WIDGET_LIST.equals(key)){
            action = "com.evmerel.launcher2.action.INTERNAL_WIDGET_ACTIVITY";
        }else if(KEY_WIDGET_UPDATE_LIST.equals(key)){
            // 防止用户过快点击
            if(!isRapidClick()){
                checkLauncherWidgetUpgrade();
            }
            // The click handler returns false on every path.
            return false;
        }
        if (getActivity() != null && !TextUtils.isEmpty(action)) {
            // Copied into a final local so the anonymous Runnable can capture it.
            String finalAction = action;
            taskRunner.postTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(finalAction);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Checked again because the task runs later, when the fragment may no
                        // longer be attached.
                        if (getActivity() != null) {
                            intent.setPackage(getActivity().getPackageName());
                            getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, key + " exception:", e);
                    }
                }
            });
        }
        return false;
    }

    /**
     * 自动对齐后刷新微件，采用runnable方式避免频繁多次执行
     */
    public final Runnable refreshThirdWidgetsTask = new Runnable() {
        @Override
        public void run() {
            refreshThirdWidgets();
        }
    };

    // 刷新每个微件
    public final void refreshThirdWidgets() {
        VersionedList<LauncherAppWidgetInfo> list =
                LauncherModel.getInstance(Launcher.getInstance()).getWidgetsList();
        // Iterates over a copy of the items, so changes to the model list during the loop do not
        // affect it.
        ArrayList<LauncherAppWidgetInfo> copy = new ArrayList<LauncherAppWidgetInfo>(list.getItems());
        Logger.d(TAG, "refreshThirdWidgets:" + copy.size());
        for (LauncherAppWidgetInfo info3 : copy) {
            // Skips null entries and adaptable widgets. Only the remaining widgets with a host
            // view and inner widget view get requestLayout.
            if (info3 == null || info3.isAdaptable()) {
                continue;
            } else {
                if (info3.getHostView() == null || info3.getHostView().getLauncherAppWidgetView() == null) {
                    Logger.w(TAG, "refreshThirdWidgets: " + info3.getProviderInfo() + " hostview is null!");
                    continue;
                }
                info3.getHostView().getLauncherAppWidgetView().requestLayout();
            }
        }
    }

    /**
     * When run, this posts to the launcher handler the same WLAN checkbox sync as
     * syncCheckBoxState. It does nothing if no launcher or handler exists, or if the preference
     * was never found.
     */
    public Runnable wlanStateSyncTask = new Runnable() {
        @Override
        public void run() {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getHandler() != null) {
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (wlanWidgetUpgradePref != null) {
                            // close holds whether widget upgrade is allowed, and it drives both
                            // the checked and enabled states.
                            boolean close = LauncherEnvironmentManager.getInstance().isWidgetUpgradeAllowed();
                            wlanWidgetUpgradePref.setChecked(
                                    SpProxy.getPrefWidgetDownload(1) == 1 && close);
                            wlanWidgetUpgradePref.setEnabled(close);
                        }
                    }
                });
            }
        }
    };

    /**
     * 显示确认弹窗.
     * @param type 弹窗类型
     */
    public final void showUpgradeDialog(final int type) {
        // Without an attached activity no dialog is shown, so nothing restores the checkbox
        // afterwards.
        if (getActivity() == null) {
            return;
        }
        // Reset before showing, so that a confirmation from an earlier dialog cannot stop this one
        // from being restored.
        mDialogConfirmed = false;
        dialogType = type;

        Resources resources = this.getResources();
        VDialog lAlertDialog = null;
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), -2);
        dialogBuilder.setTitle(type == DIALOG_WIDGET_ASSOCIATE_STARTHOST ? 2131887228 : 2131887224);
        switch (type) {
            case DIALOG_WIDGET_ASSOCIATE_STARTHOST:  {//关闭关联宿主启动开关
                dialogBuilder.setMessage(resources.getString(R.string.settings_widget_associate_startuphost_dialog_summary));
                dialogBuilder.setNegativeButton(R.string.device_dialog_btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling also dismisses the dialog, so the dismiss listener
                                // restores the checkbox.
                                dialog.cancel();
                            }
                        });
                dialogBuilder.setPositiveButton(R.string.app_uninstall_app_delete,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Set before dismiss so that restoreAssociateStartupHost,
                                        // called from the dismiss listener, sees the confirmation
                                        // and leaves the box unchecked.
                                        mDialogConfirmed = true;
                                        dialog.dismiss();
                                        AppExecutors.execute(new Runnable() {
                                            public void run() {
                                                WidgetAssociateManager.getInstance().setAssociateStartUpSwitch(false,true);
                                                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097", "0", true, "type", 12);
                                            }
                                        });
                                    }
                                });
                break;
            }
            default:
                Logger.d(TAG, "unknown dialog type!");
                // An unknown type shows no dialog, but dialogType has already been updated and
                // mDialogConfirmed has already been cleared.
                dialogBuilder = null;
                break;
        }
        if (dialogBuilder != null) {
            // 处理弹窗
            lAlertDialog = dialogBuilder.create();
            // Every close goes through this listener, and restoreAssociateStartupHost uses
            // mDialogConfirmed to decide whether to undo the unchecked state.
            lAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    restoreAssociateStartupHost();
                }
            });

            lAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The positive button exists only once the dialog is shown, so its colour is
                    // set here.
                    VButton b = ((VDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    if (b != null) {
                        b.setTextColor(getResources().getColorStateList(R.color.common_color_dialog_text_bg, null));
                    }
                }
            });

            lAlertDialog.show();
        }
    }

    // 弹窗未确认关闭时，恢复开关状态
    public final void restoreAssociateStartupHost() {
        // After a confirmed close the box stays unchecked. Otherwise it is checked again, because
        // onPreferenceChange returned true and already let it show unchecked.
        if (mDialogConfirmed) {
            return;
        }
        switch(dialogType) {
            case DIALOG_WIDGET_ASSOCIATE_STARTHOST: {
                if (this.associateStartupHostPref != null) {
                    this.associateStartupHostPref.setChecked(true);
                }
                break;
            }
            default:
                break;
        }
    }
}
