/*
 * Backs the other-settings screen, which holds check boxes for mirafen, wallpaper change,
 * self-upgrade, widget download and the widget associate startup switch, plus click rows that open
 * the internal widget list and the PelsaLia settings. On each resume, initPreference finds the
 * rows, registers this fragment as their listener and has bindPreferenceState copy stored values
 * into them. Some values are read inside AppExecutors and applied later through taskRunner. A
 * toggle reaches onPreferenceChange, which either writes at once or opens a confirm dialog through
 * showDialog. dialogType and dialogHandled carry the dialog state to updateMirafenState, which
 * runs on dismiss and undoes the toggle when no positive button was pressed.
 */
package com.evmerel.launcher2.settings.othersettings;

import app.launcher.util.SerialTaskQueue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.HighlightPreferenceController;
import com.evmerel.launcher2.settings.BasePreferenceFragment;
import com.torviria.widget.button.VButton;

import log2.Logger;

import dialog.VDialog;
import dialog.DialogBuilder;

import app.uninstall2.AppExecutors;

import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import widget2.WidgetAssociateManager;

/**
 * Settings screen for the mirafen, wallpaper, upgrade and widget switches. Each switch is written
 * either to Settings.System/Secure or through SpProxy, and is re-read into its check box on every
 * resume.
 */
public class LauncherOtherSettingsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "LauncherOtherSettingsFragment";
    /**
     * Filled in by initPreference on each resume and read by the dialog buttons and
     * updateMirafenState to confirm or roll back the switch.
     */
    public CheckBoxPreference mirafen;
    public CheckBoxPreference changeWallpaper;
    /**
     * Dialog type codes passed to showDialog and stored in dialogType. updateMirafenState treats
     * any value other than TYPE_ASSOCIATE_HOST and TYPE_MIRAFEN_ON as the off dialog.
     */
    public final int TYPE_MIRAFEN_OFF = 0;
    public final int TYPE_MIRAFEN_ON = 1;
    public final int TYPE_ASSOCIATE_HOST = 2;
    // save the dialog type
    public int dialogType = -1;
    /**
     * Every check box update from a background read in bindPreferenceState and every activity
     * launch from onPreferenceClick is queued here rather than run directly.
     */
    public SerialTaskQueue taskRunner = new SerialTaskQueue();
    public PelsaLiaSettingPreference pelsaLiaSettings;
    /**
     * Only gets a click listener; a click starts the internal widget activity through
     * onPreferenceClick.
     */
    public PreferenceScreen internalWidgetListScreen;
    public CheckBoxPreference wlanUpgrade;
    public CheckBoxPreference wlanWidgetUpgrade;
    public CheckBoxPreference widgetAssociateStartupHost;
    /**
     * Set to true only by a positive button, before its dismiss() call. updateMirafenState reads
     * it on dismiss and skips the check box rollback when it is true.
     */
    public boolean dialogHandled = false;

    /**
     * Runs on every onResume, so it finds each row again, registers the listener again and reads
     * the stored state again, which picks up values changed while the screen was hidden. A
     * listener is set only when findPreference returns a row, and bindPreferenceState ignores a
     * null row.
     */
    public final void initPreference() {
        wlanWidgetUpgrade = (CheckBoxPreference) findPreference("pref_wlan_widget_upgrade");
        if (wlanWidgetUpgrade != null) {
            wlanWidgetUpgrade.setOnPreferenceChangeListener(this);
        }
        // For this key the value comes from SpProxy.getPrefWidgetDownload with its own default of
        // 1, so the defaultValue argument is not used.
        bindPreferenceState(wlanWidgetUpgrade, "pref_wlan_widget_upgrade", 1);
        widgetAssociateStartupHost = (CheckBoxPreference) findPreference("pref_widget_associate_startup_host");
        if (widgetAssociateStartupHost != null) {
            widgetAssociateStartupHost.setOnPreferenceChangeListener(this);
        }
        // The associate switch ignores the default and reads WidgetAssociateManager directly on
        // the calling thread.
        bindPreferenceState(widgetAssociateStartupHost, "pref_widget_associate_startup_host", 1);

        internalWidgetListScreen = (PreferenceScreen) findPreference("pref_internal_widget_list_entry_point");
        if (internalWidgetListScreen != null) {
            internalWidgetListScreen.setOnPreferenceClickListener(this);
        }

        wlanUpgrade = (CheckBoxPreference) findPreference("pref_wlan_upgrade");
        if (wlanUpgrade != null) {
            wlanUpgrade.setOnPreferenceChangeListener(this);
        }
        // Besides setting the check state, this also disables the row when self-upgrade is
        // unsupported.
        bindPreferenceState(wlanUpgrade, "pref_wlan_upgrade", 1);

        mirafen = (CheckBoxPreference) findPreference("pref_mirafen");
        if (mirafen != null) {
            mirafen.setOnPreferenceChangeListener(this);
        }
        // The mirafen read runs inside AppExecutors, so the check box is set later through
        // taskRunner, not by the time this call returns.
        bindPreferenceState(mirafen, "pref_mirafen", 1);

        // The title and summary follow the same upgrade-mode flag that onCreate uses to choose the
        // XML file, so the upgrade texts go with the upgrade layout.
        String title = getString(R.string.wlan_upgrade_title);
        String summary = getString(R.string.wlan_upgrade_des);
        if (LauncherEnvironmentManager.getInstance().isLauncherUpgradeMode()) {
            title = getString(R.string.launcher_upgrade_title);
            summary = getString(R.string.launcher_upgrade_des);
        }
        wlanUpgrade.setTitle(title);
        try {
            // The summary is replaced only when the row already has one. If getSummary throws an
            // Error, the catch sets the summary anyway, so on that path the row always gets the
            // new text.
            if (null != wlanUpgrade.getSummary()) {
                wlanUpgrade.setSummary(summary);
            }
        } catch (Error e) {
            wlanUpgrade.setSummary(summary);
            if (Logger.DEBUG) {
                Logger.d(TAG, "The setSummaryEx method does not exist ,upgrade Check Box Description");
            }
        }
        changeWallpaper = (CheckBoxPreference) findPreference("pref_change_wallpaper");
        if (changeWallpaper != null) {
            changeWallpaper.setOnPreferenceChangeListener(this);
            // The store key differs from the row key. The row is pref_change_wallpaper, but the
            // bind reads Settings.System change_launcher_wallpaper_enable, the same name that
            // onPreferenceChange writes.
            bindPreferenceState(changeWallpaper, "change_launcher_wallpaper_enable", 1);
        }

        // findPreference returns null here once onViewCreated has removed the row in simple
        // mirafen mode, and then no click listener is set.
        pelsaLiaSettings = (PelsaLiaSettingPreference) findPreference("pref_pelsalia_settings");
        if (pelsaLiaSettings != null) {
            pelsaLiaSettings.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Dismiss handler for every dialog from showDialog. The negative buttons call cancel(), which
     * also ends in dismiss, so a cancel or a back press reaches here with dialogHandled false. The
     * check box already holds the new value because onPreferenceChange returned true, and it is
     * set back here. Example: unchecking mirafen shows TYPE_MIRAFEN_OFF; on cancel the else branch
     * checks it again and nothing is written.
     */
    public final void updateMirafenState() {
        // A positive button has already written the new value, so the check box keeps it.
        if (dialogHandled) {
            return;
        }
        // the widget associate dialog was canceled, keep its switch on
        if (dialogType == TYPE_ASSOCIATE_HOST) {
            widgetAssociateStartupHost.setChecked(true);
            return;
        }
        // user has canceled the dialog,set the check box false
        if (dialogType == TYPE_MIRAFEN_ON) {
            mirafen.setChecked(false);
            // The boolean tells which mirafen dialog was refused: true for the on dialog, false
            // for the off dialog.
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClickWithIcon("002|002|01|097",
                    true, 0);
        } else {
            // Reached for TYPE_MIRAFEN_OFF and for any other unhandled type. The off request was
            // refused, so the switch goes back on.
            mirafen.setChecked(true);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClickWithIcon("002|002|01|097",
                    false, 0);
        }
    }

    /**
     * bind the preference state with the value saved in database
     *
     * @param prf the check box preference
     * @param key the key that describes the check box
     */
    public final void bindPreferenceState(final CheckBoxPreference prf, final String key, final int defaultValue) {
        // A null key or row does nothing, which also covers rows missing from the loaded XML. Keys
        // not listed in the switch are ignored.
        if (null == key || null == prf) {
            return;
        }

        switch (key) {
            // The key read depends on the mode. Simple mirafen mode reads the secure
            // simple_mirafen_enabled flag with default 0 and ignores defaultValue. Launcher mode 0
            // reads mirafen_enabled and other modes read launcher_mirafen_enabled_two, both with
            // defaultValue. Example: in mode 0 with mirafen_enabled unset, getInt returns 1, so
            // the box is checked.
            case "pref_mirafen":
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
                        boolean isChecked;
                        if (LauncherEnvironmentManager.getInstance().isSimpleMirafenMode()) {
                            isChecked = Settings.Secure.getInt(contentResolver, "simple_mirafen_enabled", 0) == 1;
                        } else {
                            if (LauncherEnvironmentManager.getInstance().getLauncherMode() == 0) {
                                isChecked = Settings.System.getInt(contentResolver, "mirafen_enabled", defaultValue) == 1;
                            } else {
                                isChecked = Settings.System.getInt(contentResolver, "launcher_mirafen_enabled_two", defaultValue) == 1;
                            }
                            // Mirafen and infinite scrolling are kept mutually exclusive. If both
                            // are found on, scrolling for the current launcher mode is switched
                            // off here. This does not happen in simple mode.
                            if (LauncherEnvironmentManager.getInstance().getLauncherMode() == 0) {
                                // infinite scrolling is turned off while the mirafen is enabled
                                if (isChecked && LauncherEnvironmentManager.getInstance().isInfiniteScrollingEnabled()) {
                                    Settings.System.putInt(contentResolver, "launcher_infinite_scrolling_enable", 0);
                                }
                            } else {
                                if (isChecked && LauncherEnvironmentManager.getInstance().isInfiniteScrollingEnabled()) {
                                    Settings.System.putInt(contentResolver, "launcher_infinite_scrolling_enable_two", 0);
                                }
                            }
                        }
                        // The check box is touched only through taskRunner, never from inside the
                        // AppExecutors task itself.
                        taskRunner.postTask(new Runnable() {
                            @Override
                            public void run() {
                                prf.setChecked(isChecked);
                            }
                        });

                    }
                });
                break;

            case "pref_widget_associate_startup_host":
                // Read synchronously, unlike the keys backed by Settings.
                prf.setChecked(WidgetAssociateManager.getInstance().isAssociateStartUpSwitchOn());
                break;

            // Matched by the key argument rather than the row key. key and defaultValue are
            // captured by the background task, which is why they are final.
            case "change_launcher_wallpaper_enable":
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isChecked = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), key, defaultValue) == 1;

                        taskRunner.postTask(new Runnable() {
                            @Override
                            public void run() {
                                prf.setChecked(isChecked);
                            }
                        });

                    }
                });
                break;
            case "pref_wlan_widget_upgrade":
                // A missing SpProxy value counts as on because of the default of 1.
                prf.setChecked(SpProxy.getPrefWidgetDownload(1) == 1);
                break;
            case "pref_wlan_upgrade":
                // The row is checked only when the config is 1 and self-upgrade is supported. When
                // self-upgrade is unsupported the row also shows off and is disabled, so it cannot
                // be toggled. refreshWlanUpgradeTask applies the same rule.
                prf.setChecked(SpProxy.getSelfUpgradeConfig(1) == 1 && LauncherEnvironmentManager.getInstance().isSelfUpgradeSupported());
                prf.setEnabled(LauncherEnvironmentManager.getInstance().isSelfUpgradeSupported());
                break;
        }
    }

    /**
     * show the mirafen or widget associate dialog
     */
    public final void showDialog(int type) {
        // Without an activity nothing is shown, and dialogType and dialogHandled keep their
        // earlier values.
        if (getActivity() == null) {
            return;
        }
        // Reset for each new dialog, so a positive press on an earlier dialog does not block the
        // rollback of this one.
        dialogHandled = false;
        dialogType = type;
        // build the dialog
        DialogBuilder dialog = null;
        // get the resources
        Resources res = getResources();
        // Both the title and the buttons reuse the mirafen close strings for the associate dialog
        // too; only the message differs.
        dialog = new DialogBuilder(getActivity(), -2);
        // Only the associate dialog gets its own title; both mirafen dialogs use
        // mirafen_close_dialog_title.
        dialog.setTitle(type == TYPE_ASSOCIATE_HOST
                ? com.evmerel.launcher2.R.string.associate_start_host_mpermission_dialog_title
                : com.evmerel.launcher2.R.string.mirafen_close_dialog_title);
        String positive = null;
        switch (type) {
            // On dialog, reached only when mirafen is checked while infinite scrolling is enabled.
            case TYPE_MIRAFEN_ON:
                dialog.setMessage(res
                        .getString(com.evmerel.launcher2.R.string.open_mirafen_dialog_content));
                // cancel() leads to the dismiss listener with dialogHandled still false, so
                // updateMirafenState unchecks the box again.
                dialog.setNegativeButton(com.evmerel.launcher2.R.string.mirafen_close_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.setPositiveButton(com.evmerel.launcher2.R.string.open_mirafen_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set before dismiss() because dismiss fires the dismiss listener,
                                // and updateMirafenState must already see true to keep the new
                                // value.
                                dialogHandled = true;
                                dialog.dismiss();
                                if (LauncherUtilities.isNewLayoutAvailable()) {
                                    CustomLayoutContainer.setMirafenEnabled(true);
                                }
                                // Turning mirafen on here also switches off infinite scrolling for
                                // the same launcher mode. This keeps the two features exclusive.
                                // In simple mode, the secure simple-mode flag is written as well.
                                if (LauncherEnvironmentManager.getInstance().isSimpleMirafenMode()) {
                                    putSecureInt("simple_mirafen_enabled", 1);
                                }
                                // Only the keys of the current launcher mode are written. The
                                // check box needs no update because it is already on from the
                                // accepted change.
                                if (LauncherEnvironmentManager.getInstance().getLauncherMode() == 0) {
                                    putSystemInt("mirafen_enabled", 1);
                                    putSystemInt("launcher_infinite_scrolling_enable", 0);
                                } else {
                                    putSystemInt("launcher_mirafen_enabled_two", 1);
                                    putSystemInt("launcher_infinite_scrolling_enable_two", 0);
                                }
                                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClickWithIcon("002|002|01|097",
                                        true, 2);
                                // The switch event reports "1" here, the same value
                                // onPreferenceChange reports when mirafen is turned on without a
                                // dialog.
                                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097",
                                        "1", true, "type",
                                        13);
                            }
                        });
                break;
            // Off dialog, shown whenever the user unchecks mirafen.
            case TYPE_MIRAFEN_OFF:
                positive = res.getString(com.evmerel.launcher2.R.string.mirafen_close_dialog_ok);
                dialog.setMessage(res
                        .getString(com.evmerel.launcher2.R.string.close_mirafen_dialog_content));
                dialog.setNegativeButton(com.evmerel.launcher2.R.string.mirafen_close_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.setPositiveButton(com.evmerel.launcher2.R.string.mirafen_close_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogHandled = true;
                                dialog.dismiss();
                                if (LauncherUtilities.isNewLayoutAvailable()) {
                                    CustomLayoutContainer.setMirafenEnabled(false);
                                }
                                // Unlike the on dialog, simple mode here clears only the secure
                                // flag and leaves the system mirafen keys as they are. On each
                                // path the check box is set to false explicitly.
                                if (LauncherEnvironmentManager.getInstance().isSimpleMirafenMode()) {
                                    putSecureInt("simple_mirafen_enabled", 0);
                                    mirafen.setChecked(false);
                                } else {
                                    if (LauncherEnvironmentManager.getInstance().getLauncherMode() == 0) {
                                        putSystemInt("mirafen_enabled", 0);
                                        mirafen.setChecked(false);
                                    } else {
                                        putSystemInt("launcher_mirafen_enabled_two", 0);
                                        mirafen.setChecked(false);
                                    }
                                }
                                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClickWithIcon("002|002|01|097",
                                        false, 1);
                                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097",
                                        "0", true, "type",
                                        13);


                            }
                        });

                // Recorded when the off dialog is built, before the user picks a button.
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportOnsClick("002|001|02|097", false);
                break;
            // Shown when the widget associate switch is unchecked. Its title and message differ
            // from the mirafen dialogs, but it uses the same button texts.
            case TYPE_ASSOCIATE_HOST:
                dialog.setMessage(res
                        .getString(com.evmerel.launcher2.R.string.associate_start_host_mpermission_dialog_content));
                dialog.setNegativeButton(com.evmerel.launcher2.R.string.mirafen_close_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                // bind the btn listener
                dialog.setPositiveButton(com.evmerel.launcher2.R.string.mirafen_close_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogHandled = true;
                                dialog.dismiss();
                                // Only the positive choice turns the associate switch off. A
                                // cancel leaves it on through updateMirafenState.
                                AppExecutors.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        WidgetAssociateManager.getInstance().setAssociateStartUpSwitch(false, true);
                                    }
                                });

                            }
                        });
                break;
            // An unknown type builds no dialog, so no dismiss listener runs and nothing is rolled
            // back, though dialogType already holds the unknown value.
            default:
                Logger.d(TAG, "unknown dialog type!");
                dialog = null;
                break;
        }
        if (null != dialog) {
            VDialog alert = dialog.create();
            // Every dialog gets the same dismiss listener. It fires after both a positive
            // dismiss() and a cancel, and dialogHandled tells them apart.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    updateMirafenState();
                }
            });
            // Recolors the positive button once the dialog is shown; a null button is skipped.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    VDialog alertDialog2 = (VDialog) dialogInterface;
                    VButton button = alertDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setTextColor(getResources().getColorStateList(R.color.high_light_color_dark, null));
                    }
                }
            });
            alert.show();
        }

    }

    /**
     * The write runs in AppExecutors, so callers return before the value is stored. Falling back
     * to the application context lets the write finish after the fragment is detached, when
     * getActivity() returns null.
     */
    public final void putSecureInt(String name, int enable) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity();
                if (context == null) {
                    context = LauncherApplication.getInstance();
                }
                Settings.Secure.putInt(context.getContentResolver(), name, enable);
            }
        });
    }

    /**
     * Same as putSecureInt, but writes to Settings.System.
     */
    public final void putSystemInt(String name, int enable) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity();
                if (context == null) {
                    context = LauncherApplication.getInstance();
                }
                Settings.System.putInt(context.getContentResolver(), name, enable);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        final RecyclerView listView = getListView();
        // use the VToolbar
        if (getVToolbar() != null && listView != null) {
            // Padding and the scroll listener are changed only when both the VToolbar and the list
            // exist.
            listView.setPadding(0, 0, 0, 0);
            // set the divider view's visible when recyclerview is scrolled
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The title divider shows while the list is dragged or settling and hides once
                    // scrolling is idle.
                    getVToolbar().setTitleDividerVisibility(newState != RecyclerView.SCROLL_STATE_IDLE);
                }
            });
        }
        new HighlightPreferenceController().highlightPreference(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        // init and load the resource
        if (LauncherEnvironmentManager.getInstance().isLauncherUpgradeMode()) {
            addPreferencesFromResource(R.xml.other_settings_launcher);
        } else {
            addPreferencesFromResource(R.xml.other_settings);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy...");
    }

    /**
     * This is interface for PreferenceFragment. It will be invoked when
     * CheckBoxPreference's state has changed.
     *
     * @param preference The changed preference
     * @param newValue   The new value of the preference
     * @return True to update the state of the preference with the new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String preferenceKey = preference.getKey();
        // Every row registered with this listener in initPreference is a CheckBoxPreference, so
        // newValue is a Boolean.
        boolean isOpen = (boolean) newValue;
        Logger.d(TAG, "onPreferenceChange, key = " + preferenceKey + " value =" + isOpen);
        // A row without a key is refused, leaving its check box unchanged.
        if (preferenceKey == null) {
            return false;
        }
        switch (preferenceKey) {
            case "pref_mirafen":
                // There are three cases. Turning on with infinite scrolling enabled asks first,
                // turning off always asks, and turning on without scrolling writes at once.
                // Example: checking the box in launcher mode 1, outside simple mode and with
                // scrolling off, writes launcher_mirafen_enabled_two = 1 with no dialog.
                if (isOpen && LauncherEnvironmentManager.getInstance().isInfiniteScrollingEnabled()) { // show dialog to choose
                    // whether to turn off infinite scroll simultaneously
                    showDialog(TYPE_MIRAFEN_ON);
                } else if (!isOpen) { // show close dialog
                    showDialog(TYPE_MIRAFEN_OFF);
                } else { // just turn on Mirafen
                    if (LauncherUtilities.isNewLayoutAvailable()) {
                        CustomLayoutContainer.setMirafenEnabled(isOpen);
                    }
                    // In simple mode only the secure flag is written here, while the on dialog's
                    // positive button writes the system key as well.
                    if (LauncherEnvironmentManager.getInstance().isSimpleMirafenMode()) {
                        putSecureInt("simple_mirafen_enabled", isOpen ? 1 : 0);
                    } else {
                        if (LauncherEnvironmentManager.getInstance().getLauncherMode() == 0) {
                            putSystemInt("mirafen_enabled", isOpen ? 1 : 0);
                        } else {
                            putSystemInt("launcher_mirafen_enabled_two", isOpen ? 1 : 0);
                        }
                    }
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097",
                            (isOpen ? "1" : "0"), true, "type",
                            13);
                }
                break;
            case "pref_change_wallpaper":
                // Stored under change_launcher_wallpaper_enable, the key that bindPreferenceState
                // reads back for this row.
                putSystemInt("change_launcher_wallpaper_enable", isOpen ? 1 : 0);
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097",
                        (isOpen ? "1" : "0"), true, "type",
                        2);
                break;
            case "pref_wlan_upgrade":
                // The value is kept in SpProxy, and the check box is set explicitly to match it.
                SpProxy.setSelfUpgradeConfig(isOpen ? 1 : 0);
                wlanUpgrade.setChecked(isOpen);
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097",
                        (isOpen ? "1" : "0"), true, "type",
                        14);
                break;
            case "pref_wlan_widget_upgrade":
                SpProxy.setWidgetDownload(isOpen ? 1 : 0);
                wlanWidgetUpgrade.setChecked(isOpen);
                break;
            case "pref_widget_associate_startup_host":
                // Turning the associate switch off needs confirmation. Turning it on is applied at
                // once in AppExecutors.
                if (!isOpen) {
                    showDialog(TYPE_ASSOCIATE_HOST);
                } else {
                    AppExecutors.execute(new Runnable() {
                        @Override
                        public void run() {
                            WidgetAssociateManager.getInstance().setAssociateStartUpSwitch(true, true);
                        }
                    });
                }
            default:
                break;
        }
        // Returning true lets the check box take newValue even when a dialog is opened. If the
        // user backs out, the dismiss handler reverts it.
        return true;
    }

    /**
     * Called when a Preference has been clicked.
     *
     * @param preference The Preference that was clicked.
     * @return True if the click was handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Maps the clicked key to a package and an action, then starts the activity through
        // taskRunner. Any other key leaves the action empty, so nothing starts. Every path returns
        // false.
        String key = preference.getKey();
        String packageName = getActivity().getPackageName();
        String action = "";
        if ("pref_internal_widget_list_entry_point".equals(key)) {
            packageName = getActivity().getPackageName();
            action = "com.evmerel.launcher2.action.INTERNAL_WIDGET_ACTIVITY";
        } else if ("pref_pelsalia_settings".equals(key)) {
            Context context = LauncherApplication.getInstance().getApplicationContext();
            // 检查莫愁应用是否安装
            if (!LauncherUtilities.isAppInstalled(context, "com.vivo.pelsalia")) {
                // 从系统预置目录安装莫愁
                LauncherUtilities.installApk(LauncherApplication.getInstance().getApplicationContext(),
                        "/system/custom/app/PelsaLia/PelsaLia.apk");

                // When the app is missing, the click only starts the install from the system image
                // path and records a reinstall event.
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPelsaLiaReinstallEvent(
                        "2");

                // Returns before the launch block, so this click does not open the settings
                // activity.
                return false;
            } else {
                packageName = "com.vivo.pelsalia";
                action = "com.vivo.pelsalia.PELSALIA_SETTINGS_ACTIVITY";
            }
        }

        // The activity is checked again inside the task because the fragment may be detached by
        // the time taskRunner runs it. A failed startActivity, for example when no activity
        // matches the intent, is only logged.
        if (getActivity() != null && !TextUtils.isEmpty(action)) {
            final String finalPackageName = packageName;
            final String finalAction = action;
            taskRunner.postTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(finalAction);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (getActivity() != null) {
                            intent.setPackage(finalPackageName);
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

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here keeps the check boxes in step with values changed outside this screen.
        initPreference();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mirafen summaries get "BrandOne" replaced by "BrandTwo" in both branches. In the
        // new-layout branch, the switch is removed entirely if the mirafen APK is still disabled
        // after the enable attempt.
        boolean isSupportMirafenIndevelopment = LauncherUtilities.isNewLayoutAvailable();
        if (isSupportMirafenIndevelopment) {
            if (!CustomLayoutContainer.isMirafenApkEnabled()) {
                CustomLayoutContainer.enableMirafenApk();
            }
            final CheckBoxPreference mirafen = (CheckBoxPreference) findPreference("pref_mirafen");
            String summary = "";
            boolean noException = true;
            // Only an Error is caught. In that case noException becomes false, and summary keeps
            // whatever value it had before.
            try {
                // "pref_mirafen" may be missing, so mirafen is checked for null first.
                if (null != mirafen && null != mirafen.getSummary()) {
                    summary = mirafen.getSummary().toString();
                }
            } catch (Error e) {
                noException = false;
                if (Logger.DEBUG) {
                    Logger.d(TAG, "The setSummaryEx method does not exist ,is Support Mirafen Independent");
                }
            }
            summary = LauncherUtilities.replaceInString(summary, "BrandOne", "BrandTwo");
            // setSummary is skipped when replaceInString returns null or the row is missing.
            if (null != summary && null != mirafen) {
                if (noException) {
                    mirafen.setSummary(summary);
                } else {
                    mirafen.setSummary(summary);
                }
            }
            if (!CustomLayoutContainer.isMirafenApkEnabled() && (mirafen != null)) {
                getPreferenceScreen().removePreference(mirafen);
            }
        } else {
            final CheckBoxPreference mirafen = (CheckBoxPreference) findPreference("pref_mirafen");
            String summary = "";
            boolean noException = true;

            try {
                if (null != mirafen.getSummary()) {
                    summary = mirafen.getSummary().toString();
                }
            } catch (Error e) {
                noException = false;
                if (Logger.DEBUG) {
                    Logger.d(TAG, "The setSummaryEx method does not exist ,not Support Mirafen Independent");
                }
            }
            summary = LauncherUtilities.replaceInString(summary, "BrandOne", "BrandTwo");
            if (null != summary) {
                if (noException) {
                    mirafen.setSummary(summary);
                } else {
                    mirafen.setSummary(summary);
                }
            }

        }

        // 隐藏莫愁入口
        if (LauncherEnvironmentManager.getInstance().isSimpleMirafenMode()) {
            // The row is removed from its category, not from the screen, and only when both the
            // category and the row are found. After that, initPreference gets null for
            // pref_pelsalia_settings and sets no click listener.
            PreferenceCategory moodmoodCubePersonaliseCat = (PreferenceCategory) getPreferenceScreen().findPreference(
                    "pre_pelsalia_personalise_setting");
            if (moodmoodCubePersonaliseCat != null) {
                PelsaLiaSettingPreference pelsaLiaPreference = (PelsaLiaSettingPreference) findPreference("pref_pelsalia_settings");
                if (pelsaLiaPreference != null) {
                    moodmoodCubePersonaliseCat.removePreference(pelsaLiaPreference);
                }
            }
        }

    }

    /**
     * Posts to the Launcher handler and applies the pref_wlan_upgrade rule again. The row is
     * checked only if the config is 1 and self-upgrade is supported, and it is disabled when
     * self-upgrade is unsupported. Example: config 1 while unsupported gives an unchecked,
     * disabled row. Nothing happens when there is no Launcher instance or handler, or when
     * wlanUpgrade was never found.
     */
    public Runnable refreshWlanUpgradeTask = new Runnable() {
        @Override
        public void run() {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null || launcher.getHandler() == null) {
                return;
            }
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (wlanUpgrade != null) {
                        final boolean enable = LauncherEnvironmentManager.getInstance().isSelfUpgradeSupported();
                        wlanUpgrade.setChecked(
                                SpProxy.getSelfUpgradeConfig(1) == 1 && enable);
                        wlanUpgrade.setEnabled(enable);
                    }
                }
            });
        }
    };
}
