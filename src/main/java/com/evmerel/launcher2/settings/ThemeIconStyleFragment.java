/*
 * Settings screen with two checkboxes, one for the deform icon style and one for the wallpaper
 * style. Checking a box writes true to LauncherEnvironmentManager at once. Unchecking opens a
 * confirmation dialog, and false is written only from that dialog's positive button. The checkbox
 * states are reloaded from SpProxy in onActivityCreated and again in every onResume. Every dialog
 * shown is recorded in showingDialogs and cancelled on pause and on destroy.
 */
package com.evmerel.launcher2.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.ArrayList;
import java.util.List;

import app.util3.SpProxy;
import dialog.VDialog;
import dialog.DialogBuilder;
import log2.Logger;

public class ThemeIconStyleFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "Launcher.ThemeIconStyleFragment";
    private static final String PREF_KEY_DEFORM_ICON_STYLE = "pref_deform_icon_style";
    private static final String PREF_KEY_DEFORM_WALLPAPER_STYLE = "pref_deform_wallpaper_style";

    /**
     * Cached copies of the stored flags. Both default to true, are refreshed by loadStyleStates,
     * and are set to true when a box is checked.
     */
    public boolean iconStyleEnabled = true;
    public boolean wallpaperStyleEnabled = true;
    public CheckBoxPreference iconStylePreference;
    public CheckBoxPreference wallpaperStylePreference;
    //弹出弹窗列表
    public List<DialogInterface> showingDialogs = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, "onActivityCreated..");
        initPreference();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.debug(TAG, "onCreate..");
        // The preferences are inflated here, in onCreate, so that findPreference in initPreference
        // finds them once onActivityCreated runs.
        addPreferencesFromResource(R.xml.activity_settings_theme_icon_style_preference);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy..");
        dismissShowingDialogs();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause..");
        // Open dialogs are cancelled on pause. Because onResume reloads the stored state, a
        // cancelled dialog leaves the checkbox matching storage again.
        dismissShowingDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume..");
        // On the first show initPreference runs twice, from onActivityCreated and then from
        // onResume. Each run re-reads storage.
        initPreference();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        String key = preference.getKey();
        // The cast relies on CheckBoxPreference delivering its new value as a Boolean.
        boolean value = (boolean) obj;
        Logger.debug(TAG, "onPreferenceChange, key = " + key + " value =" + value);
        LauncherEnvironmentManager launcherEnvironmentManager = LauncherEnvironmentManager
                .getInstance();
        if (PREF_KEY_DEFORM_ICON_STYLE.equals(key)) {
            if (value) {
                iconStyleEnabled = true;
                launcherEnvironmentManager.setDeformIconStyle(true);
            } else {
                // Disabling is deferred. Because true is returned below, the box already appears
                // unchecked while the dialog waits for an answer.
                showStyleConfirmDialog(PREF_KEY_DEFORM_ICON_STYLE);
            }
        } else if (PREF_KEY_DEFORM_WALLPAPER_STYLE.equals(key)) {
            if (value) {
                wallpaperStyleEnabled = true;
                launcherEnvironmentManager.setDeformWallpaperStyle(true);
            } else {
                showStyleConfirmDialog(PREF_KEY_DEFORM_WALLPAPER_STYLE);
            }
        }
        // Accepts every change, so the checkbox always takes the new state immediately. Any revert
        // is done later by the dialog handlers.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves click handling to the default preference behaviour.
        return false;
    }

    public final void initPreference() {
        // Both casts assume the XML defines these keys as checkboxes. A missing key would fail at
        // the setChecked calls in loadStyleStates.
        iconStylePreference = (CheckBoxPreference) findPreference(PREF_KEY_DEFORM_ICON_STYLE);
        wallpaperStylePreference =
                (CheckBoxPreference) findPreference(PREF_KEY_DEFORM_WALLPAPER_STYLE);
        // init states
        loadStyleStates();

        iconStylePreference.setOnPreferenceChangeListener(this);
        wallpaperStylePreference.setOnPreferenceChangeListener(this);
    }

    public final void loadStyleStates() {
        // When nothing has been stored yet, each style defaults to enabled.
        iconStyleEnabled = SpProxy.isDeformIconStyle(true);
        iconStylePreference.setChecked(iconStyleEnabled);
        wallpaperStyleEnabled = SpProxy.isDeformWallpaperStyle(true);
        wallpaperStylePreference.setChecked(wallpaperStyleEnabled);
    }

    /**
     * show the confirm dialog for closing a style
     *
     * @param key preference key
     */
    public final void showStyleConfirmDialog(String key) {
        DialogBuilder builder = new DialogBuilder(getContext(), -1);
        builder.setTitleRes(R.string.desktop_icon_style_close_title);
        LauncherEnvironmentManager launcherEnvironmentManager = LauncherEnvironmentManager
                .getInstance();
        switch (key) {
            case PREF_KEY_DEFORM_ICON_STYLE: {
                builder.setMessageRes(R.string.collision_label_tip_sure_to_close);
                // The positive button carries the dialog_no label and confirms turning the style
                // off. The negative button carries dialog_yes and re-checks the box.
                builder.setPositiveButtonRes(R.string.dialog_no,
                        (dialog, which) -> onIconStyleDialogNo(launcherEnvironmentManager, dialog, which));
                builder.setNegativeButtonRes(R.string.dialog_yes,
                        (dialog, which) -> onIconStyleDialogYes(dialog, which));
            }
            break;
            case PREF_KEY_DEFORM_WALLPAPER_STYLE: {
                builder.setMessageRes(R.string.wallpaper_label_tip_sure_to_close);
                builder.setPositiveButtonRes(R.string.dialog_no,
                        (dialog, which) -> onWallpaperStyleDialogNo(launcherEnvironmentManager, dialog, which));
                builder.setNegativeButtonRes(R.string.dialog_yes,
                        (dialog, which) -> onWallpaperStyleDialogYes(dialog, which));
            }
            break;
            // Any other key still shows a dialog, but with only the title set.
            default:
                break;
        }
        VDialog dialog = builder.showDialog();
        // The dialog can also be closed by back or by touching outside it, and then neither button
        // handler runs.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Recorded so that dismissShowingDialogs can cancel it on pause or destroy.
        showingDialogs.add(dialog);
    }

    /**
     * icon style dialog yes
     *
     * @param dialog dialog
     * @param which  which
     */
    private void onIconStyleDialogYes(DialogInterface dialog, int which) {
        // Setting the checked state in code does not call the change listener. So the box turns
        // back on without opening a new dialog, and nothing is written, since false was never
        // stored.
        iconStylePreference.setChecked(true);
    }

    /**
     * icon style dialog no
     *
     * @param launcherEnvironmentManager launcherEnvironmentManager
     * @param dialog  dialog
     * @param which   which
     */
    private void onIconStyleDialogNo(LauncherEnvironmentManager launcherEnvironmentManager,
            DialogInterface dialog, int which) {
        // The new value is written to the manager before the checkbox and the dialog list are
        // updated.
        launcherEnvironmentManager.setDeformIconStyle(false);
        iconStylePreference.setChecked(false);
        removeShowingDialog(dialog);
    }

    /**
     * wallpaper style dialog yes
     *
     * @param dialog  dialog
     * @param which   which
     */
    private void onWallpaperStyleDialogYes( DialogInterface dialog, int which) {
        wallpaperStylePreference.setChecked(true);
    }

    /**
     * wallpaper style dialog no
     *
     * @param launcherEnvironmentManager launcherEnvironmentManager
     * @param dialog  dialog
     * @param which   which
     */
    private void onWallpaperStyleDialogNo(LauncherEnvironmentManager launcherEnvironmentManager,
            DialogInterface dialog, int which) {
        launcherEnvironmentManager.setDeformWallpaperStyle(false);
        wallpaperStylePreference.setChecked(false);
        removeShowingDialog(dialog);
    }

    /**
     * remove showing dialog
     *
     * @param dlg dialog
     */
    public void removeShowingDialog(DialogInterface dlg) {
        if (Logger.isLoggable) {
            Logger.debug(TAG, "removeShowingDlg: " + dlg);
        }
        // Removal uses equality. A dialog that is not in the list leaves it unchanged.
        showingDialogs.remove(dlg);
    }

    /**
     * dismiss showing dialog
     *
     * @return is dialog showing
     */
    public final boolean dismissShowingDialogs() {
        // Returns true when at least one non-null dialog was cancelled.
        boolean isShowing = false;
        if (showingDialogs != null) {
            for (DialogInterface dlg : showingDialogs) {
                if (dlg != null) {
                    dlg.cancel();
                    isShowing = true;
                }
            }
            // The list is emptied, nulls included, so a later pause or destroy does not cancel
            // these dialogs again.
            showingDialogs.clear();
        }
        return isShowing;
    }
}
