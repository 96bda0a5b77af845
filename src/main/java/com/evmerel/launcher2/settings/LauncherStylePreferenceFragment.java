/*
 * Drives the launcher style settings screen, where a StylePreference picker chooses the style and
 * checkbox items that depend on that style are shown or hidden. initPreference reads the stored
 * style and binds the picker, then updatePreferences calls refreshDrawerPreferences to add or
 * remove the dependent items for the picker's current selection. showChangeStyleDialog asks for
 * confirmation and, on the positive button, stores the new style through setLauncherStyleValue on
 * the data worker thread and posts applyStyleRunnable to the launcher's handler. The other
 * switches write their values through LauncherEnvironmentManager, SpProxy or Settings.Global in
 * onPreferenceChange and report a click event.
 */
package com.evmerel.launcher2.settings;

import app.launcher.debug.LazyLoadManager;
import app.launcher.debug.LoadTimeRecord;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.TipsManager;
import com.torviria.widget.button.VButton;

import launcher.transition.LauncherTransitionController;

import compat.reflection.UserUtils;

import dialog.VDialog;
import dialog.DialogBuilder;

import app.launcher.DataWorkerThread;

import app.drag.DragController;

import app.launcher.util.SerialTaskQueue;

import app.uninstall2.AppExecutors;

import app.util3.TraceHelper;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import log2.Logger;

import allapps.controller.AllAppSuggestionsManager;

public class LauncherStylePreferenceFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String KEY_VALUE_DRAWER_SUGGESTION = "launcher_drawer_suggestion_value";
    private static final String PREF_DRAWERS_APP_STYLE = "pref_key_drawers_app_style";
    private static final String PREF_DRAWER_STYLE_KEY = "pref_key_launcher_style";
    private static final String PREF_KEY_AI_ENGINEER_CLOSE = "pref_key_aiengineer_close";
    private static final String PREF_SLIDE_WIDGET_COMPONENT_SWITCH = "pref_slide_widget_component_switch";
    private static final String TAG = "LauncherStylePreferenceFragment";
    /**
     * This category and the three checkbox preferences below are created lazily by
     * refreshDrawerPreferences and reused afterwards. A null field means the item has never been
     * needed; a non-null one may or may not be on the screen at the moment.
     */
    public LauncherPreferenceCategory mAiEngineerCategory;
    public CustomCheckBoxPreference mDrawerAppStylePref;
    public CustomCheckBoxPreference mDrawerSuggestionPref;
    /**
     * The style in effect, where 1 is treated as the drawer style when passed to setDrawerStyle.
     * It changes only in initPreference and when the dialog's positive button confirms a switch.
     */
    public int mLauncherStyle;
    public CustomCheckBoxPreference mSlideWidgetSwitchPref;
    /**
     * Found by key in initPreference. updatePreferences and the dialog's dismiss listener
     * dereference it, so both need initPreference to have run first.
     */
    public StylePreference mStylePreference;
    public SerialTaskQueue mStyleHelper = new SerialTaskQueue();
    /**
     * Keeps showChangeStyleDialog from opening a second dialog. It is set after show and cleared
     * by either button and by dismiss.
     */
    public boolean isChangeStyleDialogShow = false;
    /**
     * mLauncherStyle is read when the runnable runs, not when it is posted. The positive button
     * sets the field before posting, so the runnable applies the newly chosen style.
     */
    public Runnable applyStyleRunnable = new Runnable() {
        @Override 
        public void run() {
            LauncherEnvironmentManager.getInstance().applyStyle(LauncherStylePreferenceFragment.this.mLauncherStyle, true, false, false, 1, false);
        }
    };
    /**
     * Runs the preference highlight for this fragment. onActivityCreated schedules it on the
     * toolbar 50 ms after initPreference.
     */
    public Runnable showDialogRunnable = new Runnable() {
        @Override 
        public void run() {
            new HighlightPreferenceController().highlightPreference(LauncherStylePreferenceFragment.this);
        }
    };
    /**
     * The last value set by the drawer app style switch: 1 when checked, 0 when unchecked.
     */
    public int drawerAppStyle;
    /**
     * Taken from the launching intent's open_source extra, defaulting to 3, and passed with each
     * style click report.
     */
    public int mOpenSource;

    /**
     * Loads the style config, makes this fragment the picker's change listener and sets the
     * picker's drawer state. For example, a stored style of 1 shows the drawer style selected,
     * while 0 or any other value does not. It then builds the dependent items.
     */
    public final void initPreference() {
        this.mLauncherStyle = LauncherEnvironmentManager.getInstance().getLauncherStyleConfig();
        this.mOpenSource = getActivity().getIntent().getIntExtra("open_source", 3);
        StylePreference stylePreference = (StylePreference) findPreference("pref_key_launcher_style");
        this.mStylePreference = stylePreference;
        stylePreference.setOnPreferenceChangeListener(this);
        this.mStylePreference.setDrawerStyle(this.mLauncherStyle == 1);
        updatePreferences();
    }

    /**
     * checked is the requested drawer state, and the positive button turns it into style 1 (true)
     * or 0 (false). Nothing is stored until then. The method returns at once while a dialog is
     * already up, or when the fragment has no activity or resources.
     */
    public void showChangeStyleDialog(final boolean checked) {
        Logger.d(TAG, "showDlg isChangeStyleDialogShow isChangeStyleDialogShow =" + this.isChangeStyleDialogShow);
        if (this.isChangeStyleDialogShow) {
            return;
        }
        if (getActivity() == null || getResources() == null) {
            return;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), -2);
        dialogBuilder.setMessage(getResources().getString(2131886311));
        dialogBuilder.setNegativeButton(2131886427, new DialogInterface.OnClickListener() {
            @Override 
            public void onClick(DialogInterface dialogInterface, int i) {
                LauncherStylePreferenceFragment.this.isChangeStyleDialogShow = false;
                dialogInterface.cancel();
            }
        });
        dialogBuilder.setPositiveButton(getResources().getString(2131886789), new DialogInterface.OnClickListener() {
            @Override 
            public void onClick(DialogInterface dialogInterface, int i) {
                LoadTimeRecord.start(System.currentTimeMillis(), 1);
                TraceHelper.instance.beginTraceWithResult("styleFragment_changeStyle");
                LauncherStylePreferenceFragment.this.isChangeStyleDialogShow = false;
                dialogInterface.dismiss();
                TipsManager.getInstance().hideIconAndTitleTips(true, "setPositiveButton");
                TipsManager.getInstance().setShowTipsEnabled(false);
                TipsManager.getInstance().setSpecialScene(0, "setPositiveButton");
                LauncherStylePreferenceFragment.this.mLauncherStyle = checked ? 1 : 0;
                Logger.d(LauncherStylePreferenceFragment.TAG, "onCheckedChange unregister remoteanimations.");
                LauncherTransitionController.getInstance().unregisterRemoteAnimations("onCheckedChange");
                // Items of the style being left are taken off the screen immediately. Drawer app
                // style and suggestion go when switching to style 0, the slide widget switch goes
                // when switching to style 1, and the AI engineer category goes in both cases.
                if (LauncherStylePreferenceFragment.this.mDrawerAppStylePref != null && !checked) {
                    LauncherStylePreferenceFragment.this.getPreferenceScreen().removePreference(LauncherStylePreferenceFragment.this.mDrawerAppStylePref);
                }
                if (LauncherStylePreferenceFragment.this.mDrawerSuggestionPref != null && !checked) {
                    LauncherStylePreferenceFragment.this.getPreferenceScreen().removePreference(LauncherStylePreferenceFragment.this.mDrawerSuggestionPref);
                }
                if (LauncherStylePreferenceFragment.this.mSlideWidgetSwitchPref != null && checked) {
                    LauncherStylePreferenceFragment.this.getPreferenceScreen().removePreference(LauncherStylePreferenceFragment.this.mSlideWidgetSwitchPref);
                }
                if (LauncherStylePreferenceFragment.this.mAiEngineerCategory != null) {
                    LauncherStylePreferenceFragment.this.getPreferenceScreen().removePreference(LauncherStylePreferenceFragment.this.mAiEngineerCategory);
                }
                // The write is posted to the data worker thread unless the caller is already on
                // it, so it is not guaranteed to be finished when the following lines run.
                LauncherStylePreferenceFragment.setLauncherStyleValue(LauncherStylePreferenceFragment.this.mLauncherStyle);
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().switchState(Launcher.LauncherState.WORKSPACE, null);
                }
                // Applying the style and showing the loading dialog both need the launcher's
                // handler. Without it, the style is stored but not applied from here.
                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    Launcher.getInstance().getHandler().post(LauncherStylePreferenceFragment.this.applyStyleRunnable);
                    Launcher.getInstance().showSettingLoadingDlg(LauncherStylePreferenceFragment.this.getActivity());
                }
                TraceHelper.instance.endTraceInstance();
            }
        });
        VDialog create = dialogBuilder.create();
        create.setCancelable(true);
        create.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override 
            public void onShow(DialogInterface dialogInterface) {
                // -1 is the value of DialogInterface.BUTTON_POSITIVE, so only the confirm button
                // is recolored.
                VButton button = ((VDialog) dialogInterface).getButton(-1);
                if (button != null) {
                    button.setTextColor(LauncherStylePreferenceFragment.this.getResources().getColorStateList(2131101016, null));
                }
            }
        });
        create.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LauncherStylePreferenceFragment.this.isChangeStyleDialogShow = false;
                // The picker goes back to the style in use unless the switch was confirmed.
                LauncherStylePreferenceFragment.this.mStylePreference.setDrawerStyle(LauncherStylePreferenceFragment.this.mLauncherStyle == 1);
                // After a confirmed switch mLauncherStyle already holds the new value, so the
                // refresh shows the items of the new style. Otherwise it restores those of the old
                // style.
                LauncherStylePreferenceFragment.this.updatePreferences();
            }
        });
        create.show();
        this.isChangeStyleDialogShow = true;
    }

    /**
     * Matches the dependent items to the picker's current selection, so a selection the user has
     * not yet confirmed already shows its items. mLauncherStyle then decides whether each item
     * reflects its stored value or is shown unchecked and disabled. Example: with selection 0
     * while the style is still 1, the slide widget switch is shown unchecked, disabled and with
     * the alternate summary.
     */
    public final void refreshDrawerPreferences() {
        // Without a context no preference can be created, so the screen is left unchanged.
        if (getContext() == null) {
            Logger.w(TAG, "context is null");
            return;
        }
        // Selection 0 shows only the slide widget switch. The drawer items and the AI engineer
        // category are removed.
        if (this.mStylePreference.getStyleSelection() == 0) {
            if (this.mSlideWidgetSwitchPref == null) {
                CustomCheckBoxPreference customCheckBoxPreference = new CustomCheckBoxPreference(getContext());
                this.mSlideWidgetSwitchPref = customCheckBoxPreference;
                customCheckBoxPreference.setKey(PREF_SLIDE_WIDGET_COMPONENT_SWITCH);
                this.mSlideWidgetSwitchPref.setTitle(2131886402);
                this.mSlideWidgetSwitchPref.setSummaryEx(getContext().getString(2131886404));
            }
            // Re-adds a kept instance that an earlier refresh or the dialog removed, without
            // adding it a second time when it is already present.
            if (getPreferenceScreen().findPreference(PREF_SLIDE_WIDGET_COMPONENT_SWITCH) == null && this.mSlideWidgetSwitchPref != null) {
                getPreferenceScreen().addPreference(this.mSlideWidgetSwitchPref);
            }
            boolean isSlideWidgetSwitchOn = LauncherEnvironmentManager.getInstance().isSlideWidgetSwitchOn();
            CustomCheckBoxPreference customCheckBoxPreference2 = this.mSlideWidgetSwitchPref;
            if (customCheckBoxPreference2 != null) {
                customCheckBoxPreference2.setOnPreferenceChangeListener(this);
                if (this.mLauncherStyle == 0) {
                    this.mSlideWidgetSwitchPref.setSummaryEx(getContext().getString(2131886404));
                    this.mSlideWidgetSwitchPref.setVisibleAndChecked(true, isSlideWidgetSwitchOn);
                } else {
                    this.mSlideWidgetSwitchPref.setSummaryEx(getContext().getString(2131886259));
                    this.mSlideWidgetSwitchPref.setVisibleAndChecked(true, false);
                    this.mSlideWidgetSwitchPref.setEnabled(false);
                }
            }
            if (this.mDrawerAppStylePref != null) {
                getPreferenceScreen().removePreference(this.mDrawerAppStylePref);
            }
            if (this.mDrawerSuggestionPref != null) {
                getPreferenceScreen().removePreference(this.mDrawerSuggestionPref);
            }
            PreferenceCategory preferenceCategory = this.mAiEngineerCategory;
            if (preferenceCategory != null) {
                getPreferenceScreen().removePreference(preferenceCategory);
            }
            Logger.d(TAG, "isSlideWidgetSwitchOn checked: " + isSlideWidgetSwitchOn);
            return;
        }
        // Any other selection is the drawer style. The drawer app style switch is always shown,
        // the suggestion switch only where AllAppSuggestionsManager supports it, and the slide
        // widget switch is removed in both sub-cases.
        if (this.mDrawerAppStylePref == null) {
            CustomCheckBoxPreference customCheckBoxPreference3 = new CustomCheckBoxPreference(getContext());
            this.mDrawerAppStylePref = customCheckBoxPreference3;
            customCheckBoxPreference3.setKey(PREF_DRAWERS_APP_STYLE);
            this.mDrawerAppStylePref.setTitle(2131886852);
            this.mDrawerAppStylePref.setSummaryEx(getContext().getString(2131886612));
            getPreferenceScreen().addPreference(this.mDrawerAppStylePref);
        }
        if (getPreferenceScreen().findPreference(PREF_DRAWERS_APP_STYLE) == null && this.mDrawerAppStylePref != null) {
            getPreferenceScreen().addPreference(this.mDrawerAppStylePref);
        }
        // The switch is checked when the stored drawer apps style is 1, but that value is only
        // shown while mLauncherStyle is 1. Otherwise it is forced unchecked and disabled.
        boolean z2 = LauncherEnvironmentManager.getInstance().getDrawerAppsStyle() == 1;
        CustomCheckBoxPreference customCheckBoxPreference4 = this.mDrawerAppStylePref;
        if (customCheckBoxPreference4 != null) {
            customCheckBoxPreference4.setOnPreferenceChangeListener(this);
            if (this.mLauncherStyle == 1) {
                this.mDrawerAppStylePref.setSummaryEx(getContext().getString(2131886612));
                this.mDrawerAppStylePref.setVisibleAndChecked(true, z2);
            } else {
                this.mDrawerAppStylePref.setSummaryEx(getContext().getString(2131886258));
                this.mDrawerAppStylePref.setVisibleAndChecked(true, false);
                this.mDrawerAppStylePref.setEnabled(false);
            }
        }
        if (AllAppSuggestionsManager.getInstance().isSupportDrawerSuggestion()) {
            if (this.mDrawerSuggestionPref == null) {
                CustomCheckBoxPreference customCheckBoxPreference5 = new CustomCheckBoxPreference(getContext());
                this.mDrawerSuggestionPref = customCheckBoxPreference5;
                customCheckBoxPreference5.setKey(KEY_VALUE_DRAWER_SUGGESTION);
                this.mDrawerSuggestionPref.setTitle(2131886084);
                this.mDrawerSuggestionPref.setSummaryEx(getContext().getString(2131886085));
                getPreferenceScreen().addPreference(this.mDrawerSuggestionPref);
            }
            if (getPreferenceScreen().findPreference(KEY_VALUE_DRAWER_SUGGESTION) == null && this.mDrawerSuggestionPref != null) {
                getPreferenceScreen().addPreference(this.mDrawerSuggestionPref);
            }
            boolean isAiSuggestionOn = LauncherEnvironmentManager.getInstance().isAiSuggestionOn();
            CustomCheckBoxPreference customCheckBoxPreference6 = this.mDrawerSuggestionPref;
            if (customCheckBoxPreference6 != null) {
                customCheckBoxPreference6.setOnPreferenceChangeListener(this);
                if (this.mLauncherStyle == 1) {
                    this.mDrawerSuggestionPref.setVisibleAndChecked(true, isAiSuggestionOn);
                } else {
                    this.mDrawerSuggestionPref.setVisibleAndChecked(true, false);
                    this.mDrawerSuggestionPref.setEnabled(false);
                }
            }
            CustomCheckBoxPreference customCheckBoxPreference7 = this.mSlideWidgetSwitchPref;
            if (customCheckBoxPreference7 != null) {
                getPreferenceScreen().removePreference(customCheckBoxPreference7);
            }
            // With the AI engineer feature off, the suggestion switch is forced unchecked and
            // disabled whatever the style. The category keyed pref_key_aiengineer_close is then
            // added after it.
            if (!LauncherEnvironmentManager.getInstance().isAiEngineerEnabled()) {
                this.mDrawerSuggestionPref.setVisibleAndChecked(true, false);
                this.mDrawerSuggestionPref.setEnabled(false);
                if (this.mAiEngineerCategory == null) {
                    this.mAiEngineerCategory = new LauncherPreferenceCategory(getContext());
                    this.mAiEngineerCategory.setKey(PREF_KEY_AI_ENGINEER_CLOSE);
                    this.mAiEngineerCategory.setTitle(2131886081);
                    this.mAiEngineerCategory.setDividerVisibility(false);
                    getPreferenceScreen().addPreference(this.mAiEngineerCategory);
                }
                if (getPreferenceScreen().findPreference(PREF_KEY_AI_ENGINEER_CLOSE) == null && this.mAiEngineerCategory != null) {
                    getPreferenceScreen().addPreference(this.mAiEngineerCategory);
                }
            }
        } else {
            CustomCheckBoxPreference customCheckBoxPreference8 = this.mDrawerSuggestionPref;
            if (customCheckBoxPreference8 != null) {
                getPreferenceScreen().removePreference(customCheckBoxPreference8);
            }
            PreferenceCategory preferenceCategory2 = this.mAiEngineerCategory;
            if (preferenceCategory2 != null) {
                getPreferenceScreen().removePreference(preferenceCategory2);
            }
            CustomCheckBoxPreference customCheckBoxPreference9 = this.mSlideWidgetSwitchPref;
            if (customCheckBoxPreference9 != null) {
                getPreferenceScreen().removePreference(customCheckBoxPreference9);
            }
        }
        Logger.d(TAG, "getDrawerAddAppStyle checked: " + z2);
    }

    /**
     * Returns -1 when no value is stored or when an exception is thrown before any read completes.
     * Exceptions are logged, not rethrown.
     */
    public static int getLauncherStyleValue() {
        int i = -1;
        try {
            Logger.d(TAG, "CurrentUser: " + UserUtils.getCurrentUser());
            if (UserUtils.isOwnerUser()) {
                i = Settings.Global.getInt(LauncherApplication.getInstance().getContentResolver(), "launcher_style", -1);
            } else {
                i = Settings.Global.getInt(LauncherApplication.getInstance().getContentResolver(), "sub_launcher_style", -1);
            }
            // The system setting value replaces the per-user global value
            i = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), "launcher_style", -1);
        } catch (Exception e) {
            Logger.e(TAG, "setLauncherStyleValue Exception: ", e);
        }
        Logger.d(TAG, "getLauncherStyleValue: " + i);
        return i;
    }

    /**
     * Writes value under the per-user global key (launcher_style for the owner user,
     * sub_launcher_style otherwise) and under the system launcher_style key, which is the one
     * getLauncherStyleValue returns. It runs inline on the data worker thread's looper and is
     * posted there otherwise, so callers never block on the write.
     */
    public static void setLauncherStyleValue(final int value) {
        Runnable runnable = new Runnable() {
            @Override 
            public void run() {
                try {
                    Logger.d(LauncherStylePreferenceFragment.TAG, "CurrentUser: " + UserUtils.getCurrentUser());
                    if (UserUtils.isOwnerUser()) {
                        Settings.Global.putInt(LauncherApplication.getInstance().getContentResolver(), "launcher_style", value);
                    } else {
                        Settings.Global.putInt(LauncherApplication.getInstance().getContentResolver(), "sub_launcher_style", value);
                    }
                    Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(), "launcher_style", value);
                } catch (Exception e) {
                    Logger.e(LauncherStylePreferenceFragment.TAG, "setLauncherStyleValue Exception: ", e);
                }
                Logger.d(LauncherStylePreferenceFragment.TAG, "value: " + value);
            }
        };
        if (Looper.myLooper() == DataWorkerThread.getInstance().getLooper()) {
            runnable.run();
        } else {
            DataWorkerThread.getInstance().post(runnable);
        }
    }

    /**
     * The write runs on an AppExecutors thread and may outlive the screen. If the fragment has
     * been detached by then, the application's content resolver is used instead of the activity's.
     */
    public final void saveSettingValue(final String key, final int value) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Context activity = LauncherStylePreferenceFragment.this.getActivity();
                Settings.Global.putInt((activity == null ? LauncherApplication.getInstance() : activity).getContentResolver(), key, value);
            }
        });
    }

    /**
     * Sets up the list's scrolling, then runs initPreference, then schedules the highlight, so the
     * picker is bound before the highlight runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        View listView = getListView();
        if (getVToolbar() != null && listView != null) {
            listView.setPadding(0, 0, 0, 0);
            listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override 
                public void onScrollChange(View view, int i, int i2, int i3, int i4) {
                    if (LauncherStylePreferenceFragment.this.getVToolbar() != null) {
                        // i4 is the old scroll y. The title divider is hidden when it is 0 or more
                        // and shown when it is negative.
                        if (i4 >= 0) {
                            LauncherStylePreferenceFragment.this.getVToolbar().setTitleDividerVisibility(false);
                        } else {
                            LauncherStylePreferenceFragment.this.getVToolbar().setTitleDividerVisibility(true);
                        }
                    }
                }
            });
        }
        initPreference();
        if (getVToolbar() != null) {
            // Removing the callback first means repeated calls leave one pending highlight, not
            // several.
            getVToolbar().removeCallbacks(this.showDialogRunnable);
            getVToolbar().postDelayed(this.showDialogRunnable, 50L);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Inflates the preference hierarchy that initPreference later searches by key. onCreate
        // runs before onActivityCreated, so the keys exist by then.
        addPreferencesFromResource(2132082715);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        LauncherUtilities.setStatusBarEnabled(true, "style Fragment onPause");
    }

    /**
     * Each key handled here carries a Boolean new value, which i turns into 1 or 0. Returning true
     * lets the preference keep the change, and false refuses it. The style picker case runs
     * through the later checks and ends at return false.
     */
    @Override 
    public boolean onPreferenceChange(Preference preference, Object obj) {
        String key = preference.getKey();
        Logger.d(TAG, "key = " + key + " newValue =" + obj);
        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).setBindFinished(true);
        int i = ((Boolean) obj).booleanValue() ? 1 : 0;
        if (PREF_DRAWER_STYLE_KEY.equals(key)) {
            // Unchecking the picker (i 0) reports 1 and checking it reports 2, each together with
            // mOpenSource.
            if (i == 0) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopStyleClick("020|001|01|097", 1, this.mOpenSource);
            } else {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopStyleClick("020|001|01|097", 2, this.mOpenSource);
            }
            updatePreferences();
        }
        if (PREF_DRAWERS_APP_STYLE.equals(key)) {
            // The new value is written three ways: to the environment manager, to SpProxy, and to
            // Settings.Global under the preference key.
            this.drawerAppStyle = i;
            LauncherEnvironmentManager.getInstance().setDrawerAppStyle(this.drawerAppStyle);
            SpProxy.setDrawerAppsStyle(this.drawerAppStyle);
            saveSettingValue(PREF_DRAWERS_APP_STYLE, this.drawerAppStyle);
            // Turning the drawer app style off (0) also clears the new-app guide, marks it shown
            // and, when the launcher exists, calls cancelDrag on the drag controller.
            if (this.drawerAppStyle == 0) {
                SpProxy.clearDrawerNewAppGuide();
                LazyLoadManager.getInstance().setDrawerNewAppGuideShown(true);
                if (Launcher.getInstance() != null && DragController.getInstance() != null) {
                    DragController.getInstance().cancelDrag();
                }
            }
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopStyleClick("020|001|01|097", 2, this.mOpenSource);
            return true;
        }
        if (KEY_VALUE_DRAWER_SUGGESTION.equals(key)) {
            // The suggestion value goes to SpProxy, and the suggestions view is then refreshed so
            // the change shows right away.
            SpProxy.setAiEngineerSwitch(i != 0);
            AllAppSuggestionsManager.getInstance().refreshView(false);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportSwitchEvent("004|007|01|097", i != 0 ? "1" : "0", true, "type", 18);
            return true;
        }
        if (PREF_SLIDE_WIDGET_COMPONENT_SWITCH.equals(key)) {
            SpProxy.setSlideWidgetComponentSwitch(i != 0);
            SpProxy.setSlideWidgetComponentSwitchCount(3);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopStyleClick("020|001|01|097", 1, this.mOpenSource);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any exception, including one from a null mStylePreference before initPreference has run,
        // is only logged, so stopping never fails here.
        try {
            this.mStylePreference.releasePreview();
        } catch (Exception e) {
            Logger.d(TAG, "LauncherStylePreferenceFragment onStop Error");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * The dependent items are refreshed before the picker redraws. Both steps need
     * mStylePreference, which initPreference sets.
     */
    public final void updatePreferences() {
        refreshDrawerPreferences();
        this.mStylePreference.updateView();
    }
}
