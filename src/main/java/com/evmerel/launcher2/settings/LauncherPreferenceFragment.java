/*
 * Builds and runs the launcher's main settings screen: it loads a preference XML resource, removes
 * entries the device or mode does not support, binds listeners, and fills each checkbox and
 * summary from system settings, SpProxy or LauncherEnvironmentManager. Checkbox changes arrive in
 * onPreferenceChange and are written back to the same stores; some of them also send layout events
 * through ResponsibilityChainManager. Row clicks arrive in onPreferenceClick, which opens
 * sub-screens or restarts the home activity with an extra flag. Three of the flows go through
 * showSlideDialog first, which tracks its dialogs in mShowingDialogs so onPause and onDestroy can
 * cancel them. Storage reads and writes run on AppExecutors, and their UI updates are posted back
 * through mUiHandler.
 */
package com.evmerel.launcher2.settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.android.quickstep.OverviewComponentObserver;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.officialtheme.ThemeEntrancePreference;
import com.torviria.widget.button.VButton;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.compat.DeviceCompatInfo;
import dialog.DialogBuilder;
import dialog.VDialog;
import app.uninstall2.AppExecutors;
import app.iconcache.IconCache;
import iconstyle.IconStyleChangeTask;
import log2.Logger;
import launcher.message.LauncherMessage;
import launcher.message.LayoutEvent;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.SerialTaskQueue;
import compat.reflection.PreferenceFragmentReflection;
import app.theme.ThemeUtils;
import launcher.transition.LauncherTransitionController;
import launcher.upgrade.UpgradeSdkManager;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.launcher.DataWorkerThread;
import app.workspace.MenuPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LauncherPreferenceFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "LauncherSettingsFragment";

    /**
     * Each key matches a preference key in the loaded XML. A few of them are also used directly as
     * storage names: PREF_LOCK_DRAG, PREF_AUTO_ALIGN, PREF_UNINSTALL_ICON_AUTO_FILL and
     * PREF_EXHALE_GLOBAL_DRAWER as SpProxy flag names, and PREF_REPLACE_ICON and
     * PREF_REDRAW_THIRD_APP as Settings.System names. Renaming one of those changes where the
     * value is stored.
     */
    private static final String PREF_INFINITE_SCROLLING = "pref_infinite_scrolling";
    private static final String PREF_UNINSTALL_ICON_AUTO_FILL = "pref_uninstall_icon_auto_fill";
    private static final String PREF_DYNAMIC_ICON = "pref_dynamic_icon";
    private static final String PREF_EXHALE_GLOBAL_DRAWER = "pref_exhale_global_drawer";
    private static final String PREF_REDRAW_THIRD_APP = "pref_redraw_third_app";
    private static final String PREF_AUTO_ALIGN = "pref_auto_align";
    private static final String PREF_LOCK_DRAG = "pref_lock_drag";
    private static final String PREF_KEY_UPGRADE = "pref_key_upgrade";
    private static final String PREF_KEY_INTERNET_REMINDER = "pref_key_internet_reminder";
    private static final String PREF_LAUNCHER_WIDGET_SETTINGS = "pref_launcher_widget_settings";
    private static final String PREF_HOTSEAT_SETTINGS = "pref_hotseat_settings";
    private static final String PREF_FOLDER_SETTINGS = "pref_folder_settings";
    private static final String PREF_OTHER_SETTINGS = "pref_other_settings";
    private static final String PREF_ICON_TYPE = "pref_icon_type";
    private static final String PREF_LAYOUT_SWITCH = "pref_layout_switch";
    private static final String PREF_SCROLLING_SETTING = "pref_scrolling_setting";
    private static final String PREF_DESKTOP_STYLE = "pref_desktop_style";
    //图标风格替换
    private static final String PREF_REPLACE_ICON = "pref_replace_icon";
    private static final String PREF_PELSALIA_TIPS = "pref_pelsalia_tips";

    //新增官方主题入口
    private static final String PREF_THEME_ENTRANCE = "pre_key_theme_entrance";
    //iconstyle设置
    private static final String PREF_ICONSTYLE_SETTING = "pref_iconstyle_setting";
    //上滑手势
    private static final String PREF_DESKTOP_SLIDE = "pref_desktop_slide";
    //launcher设置智能推荐
    private static final String PREF_SETTING_RECOMMEND = "pref_launcher_setting_recommend";


    /**
     * Remembers the notification Intent that already triggered an upgrade check. checkNotifyIntent
     * compares it with the activity's current Intent, so an Intent that is seen again on each
     * onResume triggers the check only once.
     */
    public Intent pendingIntent = null; // 待处理的Intent

    /**
     * Queue that every UI-side update and activity launch in this class goes through. This
     * includes the checkbox states loaded in the background and the sub-screen intents started
     * from clicks.
     */
    public final SerialTaskQueue mUiHandler = new SerialTaskQueue();
    /**
     * Starts at -1, so on the first click the interval in onPreferenceClick is far above the 500
     * ms debounce and the click goes through.
     */
    public long mLastClickTimes = -1; // 上次点击事件的时间
    /**
     * 设置界面加载时的布局类型，{@code onResume()} 中若发现变化则重新加载 layout 文件
     */
    public int   mCurrentLayoutMode   = 0;           // launcher布局的类型

    /**
     * Slide gesture type currently shown. The values used here are 0, 1, 2 and -1, which are the
     * keys of mSlideSettingIndex and mSlideMsgSummary. It is refreshed from
     * LauncherEnvironmentManager in onCreate and onResume, and set directly when the user picks an
     * item in the slide dialog.
     */
    public int                 mCurrentSlideDown          = 0; //当前上滑下滑手势的具体类型
    // 是否显示控制中心设置
    public boolean             mShouldShowControlCenter   = false;
    // 是否显示全局搜索设置
    public boolean             mShouldShowGlobalSearch    = true;
    // 为 true 时悬停需要设置布局切换摘要的读屏描述
    public boolean             mDescriptionIsSet          = true;
    //用于上滑下滑手势选择的内部索引值
    public HashMap<Integer, Integer>   mSlideSettingIndex = new HashMap<Integer, Integer>();
    /**
     * Maps each slide gesture type to its summary string. The row summary is set from this map
     * after a choice in the slide dialog; updateSlideSummary instead picks the same strings with
     * its own if-chain.
     */
    public HashMap<Integer, String>    mSlideMsgSummary  = new HashMap<Integer, String>();
    /**
     * Reset to false each time showSlideDialog runs and set to true only by the lock-drag confirm
     * button. The dismiss listener reads it to tell a confirm from any other way of closing, and
     * unchecks the box in every other case.
     */
    public boolean mLockDragDialogConfirmed = false; // 是否确定了锁定滑动settings的设置
    // 当前显示中的对话框，退出时统一关闭
    public ArrayList<DialogInterface> mShowingDialogs = new ArrayList<DialogInterface>();

    public CheckBoxPreference  mInfiniteScrollingPref      = null; // 桌面无限循环设置项
    public CheckBoxPreference  mUninstallAutoFillPref      = null; // 卸载时自动填补设置项
    public CheckBoxPreference  mDynamicIconPref            = null; // 应用图标动效设置项
    public CheckBoxPreference  mExhaleDrawerPref           = null; // 唤醒抽屉设置项
    public CheckBoxPreference  mRedrawThirdAppPref         = null; // 重绘第三方图标设置项
    public CheckBoxPreference  mAutoAlignPref              = null; // 桌面自动填补设置项
    public CheckBoxPreference  mLockDragPref               = null; // 拖动锁定设置项
    public CheckBoxPreference  mReplaceIconPref            = null; // 替换图标设置项
    public PreferenceScreen    mDesktopStylePref           = null; // 桌面风格设置项
    public PreferenceScreen    mLayoutSwitchPref           = null; // 布局切换设置项
    public PreferenceScreen    mIconStyleSettingPref       = null; // 图标风格设置项
    public UpgradePreference   mUpgradePref                = null; // 检查新版本设置项
    public LauncherSettingRecommendPreference mLauncherSettingRecommendPref = null; // Launcher设置智能推荐设置项
    public PreferenceScreen    mDesktopSlidePref           = null; // 上滑手势设置项
    public PreferenceScreen    mOtherSettingsPref          = null; // 其他设置项
    public PreferenceScreen    mLauncherWidgetSettingsPref = null; // 桌面小组件设置项
    public PreferenceScreen    mHotseatSettingsPref        = null; // dock区设置项
    public PreferenceScreen    mFolderSettingsPref         = null; // 文件夹设置项
    public PreferenceScreen    mScrollingSettingPref       = null;
    public ThemeEntrancePreference mThemeEntrancePref = null; // 主题入口设置项
    public PreferenceScreen mPelsaLiaTipsPref = null;  // moodcube入口设置

    /**
     * Used only in updateScrollingSummary. There, a detectDeviceType() result of 10 replaces the
     * scrolling summary with a fixed string.
     */
    public DeviceCompatInfo mScrollStateTracker = new DeviceCompatInfo();
    /**
     * Passed as the success callback to the allow-network dialog. Once network access changes, it
     * re-enables the upgrade row and its upgrade action to match the new network state, then
     * removes the reminder row. All of this is posted to mUiHandler rather than run on the calling
     * thread.
     */
    public Runnable mInternetReminderTask = () -> { // 网络拒绝/允许更新事件需要更新
        if (mUiHandler != null) {
            mUiHandler.postTask(() -> {
                if (mUpgradePref != null) {
                    boolean isGlobalSearch = LauncherEnvironmentManager.getInstance().isNetworkAllowed();
                    mUpgradePref.setEnabled(isGlobalSearch);
                    mUpgradePref.setUpgradeEnabled(isGlobalSearch);
                }
                hideInternetReminder();
            });
        }
    };

    /**
     * Highlights a preference on this fragment through HighlightPreferenceController.
     * onActivityCreated posts it to the toolbar with a short delay.
     */
    public Runnable mUpgradeCheckTask = () -> {
        new HighlightPreferenceController().highlightPreference(LauncherPreferenceFragment.this);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        // Preferences are loaded here rather than in onCreatePreferences. initPreference then
        // needs them to already exist, and onResume reloads the same resource when the layout mode
        // changes.
        addPreferencesFromResource(2132082723);
        // 保存从设置界面进入的布局值
        mCurrentLayoutMode = LauncherEnvironmentManager.getInstance().getLayoutMode();
        mCurrentSlideDown =  LauncherEnvironmentManager.getInstance().getSlideDownType();
        initPreference();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getVToolbar() != null) {
            // Removing any pending run before posting means a repeated onActivityCreated leaves
            // only one highlight queued.
            getVToolbar().removeCallbacks(mUpgradeCheckTask);
            getVToolbar().postDelayed(mUpgradeCheckTask, 50);
        }
    }

    /**
     * Left empty on purpose, because onCreate already calls addPreferencesFromResource. Loading
     * here as well would add every entry twice.
     */
    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG, "onViewCreated");

        // Looks up the fragment by its container id and reads its RecyclerView through reflection.
        // If either step yields null, the hover listener is simply not installed.
        LauncherPreferenceFragment preferenceFragment = (LauncherPreferenceFragment) getFragmentManager().findFragmentById(R.id.pref_fragment);
        RecyclerView listView = PreferenceFragmentReflection.getListView(preferenceFragment);
        if (listView != null) {
            // 悬停时为布局切换摘要设置读屏描述
            listView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    // Runs only once: after a content description has been set, mDescriptionIsSet
                    // turns false and later hovers skip this block. The listener returns false, so
                    // hover events still reach the list's normal handling.
                    if (mDescriptionIsSet && LauncherEnvironmentManager.getInstance().getFeatureConfig().isLayoutSwitchSupported()) {
                        // Uses the list's second visible child and its summary TextView. The
                        // description is written only when both layout counts are known (not -1).
                        // It joins the two counts with a localized word between them in place of
                        // the visible "X".
                        View secondView = listView.getChildAt(1);
                        if (secondView != null) {
                            TextView summary = (TextView) secondView.findViewById(android.R.id.summary);
                            int[] layoutCount = LauncherUtilities.getDefaultLayoutCount();
                            if (summary != null && layoutCount[0] != -1 && layoutCount[1] != -1) {
                                summary.setContentDescription(layoutCount[0] + getString(2131887469) + layoutCount[1]);
                                mDescriptionIsSet = false;
                            }
                        }
                    }
                    return false;
                }
            });
        }
        LauncherEnvironmentManager environment = LauncherEnvironmentManager.getInstance();
        // In restricted mode every optional entry is removed at once. Otherwise each entry is
        // removed on its own, based on its feature flag. Some of these removals repeat work that
        // initPreference already did in onCreate; the null checks make the second attempt a no-op.
        if (environment.isRestrictedMode()) {
            removeOptionalPreferences();
        } else {
            if (!environment.getFeatureConfig().isReplaceIconSupported() || LauncherUtilities.isFirstRom12Project()) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(PREF_REPLACE_ICON);
                if (checkBoxPreference != null) {
                    getPreferenceScreen().removePreference(checkBoxPreference);
                }
            }
            // Layout switch and icon type rows are removed only when the feature is off and a
            // Launcher instance exists. With no Launcher running, the rows stay on screen.
            if (!environment.getFeatureConfig().isLayoutSwitchSupported()
                    && Launcher.getInstance() != null) {
                PreferenceScreen pref = (PreferenceScreen) findPreference(PREF_LAYOUT_SWITCH);
                if (pref != null) {
                    getPreferenceScreen().removePreference(pref);
                }
            }
            if (!environment.getFeatureConfig().isIconTypeSupported()
                    && Launcher.getInstance() != null) {
                PreferenceScreen pref = (PreferenceScreen) findPreference(PREF_ICON_TYPE);
                if (pref != null) {
                    getPreferenceScreen().removePreference(pref);
                }
            }
            if (!environment.getFeatureConfig().isDesktopStyleSupported()) {
                PreferenceScreen pref = (PreferenceScreen) findPreference(PREF_DESKTOP_STYLE);
                if (pref != null) {
                    getPreferenceScreen().removePreference(pref);
                }
            }
            if (LauncherUtilities.isFirstRom12Project()) {
                PreferenceGroup persoPrefGroup = (PreferenceCategory) getPreferenceScreen().findPreference(
                        "pre_personalise_setting");
                if (persoPrefGroup != null) {
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) persoPrefGroup.findPreference(PREF_DYNAMIC_ICON);
                    if (checkBoxPreference != null) {
                        persoPrefGroup.removePreference(checkBoxPreference);
                    }
                }
            }
            if (!environment.isExhaleDrawerSupported()) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(PREF_EXHALE_GLOBAL_DRAWER);
                if (checkBoxPreference != null) {
                    getPreferenceScreen().removePreference(checkBoxPreference);
                }
            }
            if (!environment.isThemeEntranceSupported()) {
                ThemeEntrancePreference themeEntrancePreference = (ThemeEntrancePreference) findPreference(PREF_THEME_ENTRANCE);
                if (themeEntrancePreference != null) {
                    PreferenceCategory personalisePreCategory = (PreferenceCategory) getPreferenceScreen()
                            .findPreference("pre_personalise_setting");
                    // Here the category lookup result is used without a null check. The theme
                    // entry is expected to live inside the "pre_personalise_setting" category.
                    personalisePreCategory.removePreference(themeEntrancePreference);
                }
            }
        }
    }

    /**
     * Removes every optional entry for restricted mode. Top-level items are removed from the
     * screen. Folder, hotseat, widget and theme-entrance items are removed from the
     * "pre_personalise_setting" category, and only when that category is found. Each removal is
     * skipped when its key is not present.
     */
    public final void removeOptionalPreferences() {
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(PREF_INFINITE_SCROLLING);
        if (checkBoxPreference != null) {
            preferenceScreen.removePreference(checkBoxPreference);
        }
        checkBoxPreference = (CheckBoxPreference) findPreference(PREF_EXHALE_GLOBAL_DRAWER);
        if (checkBoxPreference != null) {
            preferenceScreen.removePreference(checkBoxPreference);
        }
        checkBoxPreference = (CheckBoxPreference) findPreference(PREF_REDRAW_THIRD_APP);
        if (checkBoxPreference != null) {
            preferenceScreen.removePreference(checkBoxPreference);
        }
        PreferenceScreen preference = (PreferenceScreen) findPreference(PREF_LAYOUT_SWITCH);
        if (preference != null) {
            preferenceScreen.removePreference(preference);
        }

        checkBoxPreference = (CheckBoxPreference) findPreference(PREF_DYNAMIC_ICON);
        if (checkBoxPreference != null) {
            preferenceScreen.removePreference(checkBoxPreference);
        }

        preference = (PreferenceScreen) findPreference(PREF_DESKTOP_STYLE);
        if (preference != null) {
            preferenceScreen.removePreference(preference);
        }


        PreferenceGroup personalisePreCategory = (PreferenceCategory) preferenceScreen.findPreference(
                "pre_personalise_setting");
        if (personalisePreCategory != null) {
            preference = (PreferenceScreen) findPreference(PREF_FOLDER_SETTINGS);
            if (preference != null) {
                personalisePreCategory.removePreference(preference);
            }

            preference = (PreferenceScreen) findPreference(PREF_HOTSEAT_SETTINGS);
            if (preference != null) {
                personalisePreCategory.removePreference(preference);
            }

            preference = (PreferenceScreen) findPreference(PREF_LAUNCHER_WIDGET_SETTINGS);
            if (preference != null) {
                personalisePreCategory.removePreference(preference);
            }

            ThemeEntrancePreference themeEntrancePreference = (ThemeEntrancePreference) findPreference(PREF_THEME_ENTRANCE);
            if (themeEntrancePreference != null) {
                personalisePreCategory.removePreference(themeEntrancePreference);
            }
        }

        preference = (PreferenceScreen) findPreference(PREF_ICONSTYLE_SETTING);
        if (preference != null) {
            preferenceScreen.removePreference(preference);
        }

        checkBoxPreference = (CheckBoxPreference) findPreference(PREF_REPLACE_ICON);
        if (checkBoxPreference != null) {
            preferenceScreen.removePreference(checkBoxPreference);
        }

        LauncherSettingRecommendPreference launcherSettingRecommendPref = (LauncherSettingRecommendPreference) findPreference(PREF_SETTING_RECOMMEND);
        if (launcherSettingRecommendPref != null) {
            preferenceScreen.removePreference(launcherSettingRecommendPref);
        }
    }

    /**
     * check updateOfApk
     */
    public void checkUpgrade(boolean downLoad) {
        // With network access off this returns without checking and without asking for permission.
        // The upgrade row is also disabled in that state by initPreference.
        if (!LauncherEnvironmentManager.getInstance().isNetworkAllowed()) {
            return;
        }
        Context context = getContext();
        // Without READ_PHONE_STATE, permission is requested with code 1001 and no check runs now.
        // The check runs again only through onRequestPermissionsResult with the same code.
        int readPhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // The permission is treated as granted when LauncherUtilities says the check is skipped.
        // The downLoad flag is passed straight to checkSelfUpdate together with the upgrade
        // preference.
        boolean hasPermission = LauncherUtilities.FeatureSupport.isPermissionCheckSkipped() || PackageManager.PERMISSION_GRANTED == readPhoneState;
        if (hasPermission) {
            UpgradeSdkManager.getInstance().checkSelfUpdate(context, 0, mUpgradePref, downLoad);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the upgrade check only when the first grant result is PERMISSION_GRANTED. The
        // retry always passes false for downLoad, whatever the original call asked for.
        if (requestCode == 1001 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkUpgrade(false);
        }
    }

    /**
     * 初始化设置项（设置项点击事件等
     */
    public final void initPreference() {
        // The network reminder row is shown only while network access is disallowed. Clicking it
        // opens the allow-network dialog, and mInternetReminderTask removes the row once access
        // changes.
        Preference notifyPreference = findPreference(PREF_KEY_INTERNET_REMINDER);
        if (LauncherEnvironmentManager.getInstance().isNetworkAllowed()) {
            if (notifyPreference != null) {
                getPreferenceScreen().removePreference(notifyPreference);
            }
        } else {
            if (notifyPreference != null) {
                notifyPreference.setOnPreferenceClickListener(this::onPreferenceClick);
            }
        }

        mInfiniteScrollingPref = (CheckBoxPreference) findPreference(PREF_INFINITE_SCROLLING);
        if (mInfiniteScrollingPref != null) {
            // On the isRom11AndNotSpecial path the infinite-scrolling row is removed and the
            // setting is forced to 0. On the other path the stored value is loaded with default 0
            // from the system table. Desktop index 0 uses the plain key; any other index uses the
            // "_two" key.
            if (LauncherUtilities.isRom11AndNotSpecial()) {
                if (mInfiniteScrollingPref != null) {
                    getPreferenceScreen().removePreference(mInfiniteScrollingPref);
                }
                if (LauncherEnvironmentManager.getInstance().getDesktopIndex() == 0) {
                    putSystemInt("launcher_infinite_scrolling_enable", 0);
                } else {
                    putSystemInt("launcher_infinite_scrolling_enable_two", 0);
                }
            } else {
                mInfiniteScrollingPref.setOnPreferenceChangeListener(this);
                if (LauncherEnvironmentManager.getInstance().getDesktopIndex() == 0) {
                    loadCheckBoxState(mInfiniteScrollingPref, "launcher_infinite_scrolling_enable",
                            0, true);
                } else {
                    loadCheckBoxState(mInfiniteScrollingPref, "launcher_infinite_scrolling_enable_two",
                            0, true);
                }
            }
        }

        mLockDragPref = (CheckBoxPreference) findPreference(PREF_LOCK_DRAG);
        if (mLockDragPref != null) {
            mLockDragPref.setOnPreferenceChangeListener(this);
            // Lock drag state is read from SpProxy with default off. Exhale drawer and uninstall
            // auto-fill are also read from SpProxy, while several other rows below read
            // Settings.System; the last argument of loadCheckBoxState picks the store.
            loadCheckBoxState(mLockDragPref, PREF_LOCK_DRAG, 0, false);
        }

        mExhaleDrawerPref = (CheckBoxPreference) findPreference(PREF_EXHALE_GLOBAL_DRAWER);
        if (mExhaleDrawerPref != null) {
            if (LauncherEnvironmentManager.getInstance().isExhaleDrawerSupported()) {
                mExhaleDrawerPref.setOnPreferenceChangeListener(this);
                loadCheckBoxState(mExhaleDrawerPref, PREF_EXHALE_GLOBAL_DRAWER, 1, false);
            } else {
                getPreferenceScreen().removePreference(mExhaleDrawerPref);
            }
        }
        mRedrawThirdAppPref = (CheckBoxPreference) findPreference(PREF_REDRAW_THIRD_APP);
        if (mRedrawThirdAppPref != null) {
            // When ThemeUtils' theme check passes, the redraw row is enabled and loaded from the
            // system table with default 1. Otherwise it is only disabled. It keeps whatever
            // checked state the XML gave it and gets no change listener.
            if (ThemeUtils.isOriginOsTheme()) {
                mRedrawThirdAppPref.setOnPreferenceChangeListener(this);
                mRedrawThirdAppPref.setEnabled(true);
                loadCheckBoxState(mRedrawThirdAppPref, PREF_REDRAW_THIRD_APP, 1, true);
            } else {
                mRedrawThirdAppPref.setEnabled(false);
            }
        }
        mUninstallAutoFillPref = (CheckBoxPreference) findPreference(PREF_UNINSTALL_ICON_AUTO_FILL);
        if (mUninstallAutoFillPref != null) {
            mUninstallAutoFillPref.setOnPreferenceChangeListener(this);
            loadCheckBoxState(mUninstallAutoFillPref, PREF_UNINSTALL_ICON_AUTO_FILL, 0, false);
        }

        mAutoAlignPref = (CheckBoxPreference) findPreference(PREF_AUTO_ALIGN);
        if (mAutoAlignPref != null) {
            mAutoAlignPref.setOnPreferenceChangeListener(this);
            loadCheckBoxState(mAutoAlignPref, PREF_AUTO_ALIGN, 0, false);
        }

        mOtherSettingsPref = (PreferenceScreen) findPreference(PREF_OTHER_SETTINGS);
        if (mOtherSettingsPref != null) {
            mOtherSettingsPref.setOnPreferenceClickListener(this);
        }

        mHotseatSettingsPref = (PreferenceScreen) findPreference(PREF_HOTSEAT_SETTINGS);
        if (mHotseatSettingsPref != null) {
            mHotseatSettingsPref.setOnPreferenceClickListener(this);
        }

        mFolderSettingsPref = (PreferenceScreen) findPreference(PREF_FOLDER_SETTINGS);
        if (mFolderSettingsPref != null) {
            mFolderSettingsPref.setOnPreferenceClickListener(this);
        }

        mLauncherWidgetSettingsPref = (PreferenceScreen) findPreference(PREF_LAUNCHER_WIDGET_SETTINGS);
        if (mLauncherWidgetSettingsPref != null) {
            mLauncherWidgetSettingsPref.setOnPreferenceClickListener(this);
        }

        // Unlike the other lookups, there is no null check here. The upgrade preference must exist
        // in the loaded XML, or this line throws.
        mUpgradePref = (UpgradePreference) findPreference(PREF_KEY_UPGRADE);
        mUpgradePref.setOnPreferenceClickListener(this);
        mUpgradePref.setEnabled(LauncherEnvironmentManager.getInstance().isNetworkAllowed());

        mDesktopSlidePref = (PreferenceScreen) findPreference(PREF_DESKTOP_SLIDE);
        if (mDesktopSlidePref != null) {
            mDesktopSlidePref.setOnPreferenceClickListener(this);
            // updateSlideSummary enables the row under the same Launcher and font-scale conditions
            // as the other entry rows. It then sets the summary from mCurrentSlideDown.
            updateSlideSummary();
        }
        mLayoutSwitchPref = (PreferenceScreen) findPreference(PREF_LAYOUT_SWITCH);
        if (mLayoutSwitchPref != null) {
            mLayoutSwitchPref.setOnPreferenceClickListener(this);
            updateLayoutSwitchSummary();
        }

        mScrollingSettingPref = (PreferenceScreen) findPreference(PREF_SCROLLING_SETTING);
        if (mScrollingSettingPref != null) {
            mScrollingSettingPref.setOnPreferenceClickListener(this);
            updateScrollingSummary();
        }

        mDynamicIconPref = (CheckBoxPreference) findPreference(PREF_DYNAMIC_ICON);
        if (mDynamicIconPref != null) {
            // The dynamic icon row has three outcomes. It is removed from the personalise category
            // on first-Rom12 projects. It is forced off and disabled, with the system value
            // written as 0, when the theme check passes. Otherwise it is loaded from the system
            // table with default 0.
            if (LauncherUtilities.isFirstRom12Project()) {
                PreferenceGroup persoPrefGroup = (PreferenceCategory) getPreferenceScreen().findPreference(
                        "pre_personalise_setting");
                if (persoPrefGroup != null) {
                    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) persoPrefGroup.findPreference(PREF_DYNAMIC_ICON);
                    if (checkBoxPreference != null) {
                        persoPrefGroup.removePreference(checkBoxPreference);
                    }
                }
            } else if (ThemeUtils.isOriginOsTheme()) {
                putSystemInt("launcher_dynamic_enable", 0);
                mDynamicIconPref.setChecked(false);
                mDynamicIconPref.setEnabled(false);
            } else {
                mDynamicIconPref.setOnPreferenceChangeListener(this);
                loadCheckBoxState(mDynamicIconPref, "launcher_dynamic_enable", 0, true);
            }

        }
        mReplaceIconPref = (CheckBoxPreference) findPreference(PREF_REPLACE_ICON);
        if (mReplaceIconPref != null) {
            if (!LauncherEnvironmentManager.getInstance().getFeatureConfig().isReplaceIconSupported() || LauncherUtilities.isFirstRom12Project()) {
                getPreferenceScreen().removePreference(mReplaceIconPref);
                // The field is set to null after removal so that no later code touches a row that
                // is no longer on screen.
                mReplaceIconPref = null;
            } else {
                mReplaceIconPref.setOnPreferenceChangeListener(this);
                // The default for the replace-icon switch comes from FancyDrawableManager's anim
                // mode. When isReplaceIconDefaultOn is true it is overridden to 1. Example: an
                // anim mode of 0 with default-on set loads as checked unless the system table
                // already holds another value.
                int defaultType = FancyDrawableManager.getInstance().getAnimMode();
                if (LauncherEnvironmentManager.getInstance().isReplaceIconDefaultOn()) {
                    defaultType = 1;
                }
                loadCheckBoxState(mReplaceIconPref, PREF_REPLACE_ICON, defaultType, true);
            }
        }
        mDesktopStylePref = (PreferenceScreen) findPreference(PREF_DESKTOP_STYLE);
        if (mDesktopStylePref != null) {
            mDesktopStylePref.setOnPreferenceClickListener(this::onPreferenceClick);
            updateDesktopStyleSummary();
        }

        mPelsaLiaTipsPref = (PreferenceScreen) findPreference(PREF_PELSALIA_TIPS);
        if (mPelsaLiaTipsPref != null) {
            mPelsaLiaTipsPref.setOnPreferenceClickListener(this);
            updatePelsaliaVisibility();
        }

        mDesktopSlidePref = (PreferenceScreen) findPreference(PREF_DESKTOP_SLIDE);
        if (mDesktopSlidePref != null) {
            mDesktopSlidePref.setOnPreferenceClickListener(this);
            updateSlideSummary();
        }
        mThemeEntrancePref = (ThemeEntrancePreference) findPreference(PREF_THEME_ENTRANCE);
        if (mThemeEntrancePref != null) {
            if (!LauncherEnvironmentManager.getInstance().isThemeEntranceSupported()) {
                PreferenceCategory personalisePreCategory = (PreferenceCategory) getPreferenceScreen()
                        .findPreference("pre_personalise_setting");
                personalisePreCategory.removePreference(mThemeEntrancePref);
            } else {
                mThemeEntrancePref.setOnPreferenceClickListener(this);
                // The theme entrance is enabled only when a Launcher instance exists, its font
                // scale equals this fragment's configuration font scale, and the setting entry is
                // enabled. The same three-part test gates the layout switch, scrolling and slide
                // rows.
                if (Launcher.getInstance() != null
                        && Launcher.getInstance().getFontScale() == getResources().getConfiguration().fontScale
                        && LauncherEnvironmentManager.getInstance().isSettingEntryEnabled()) {
                    mThemeEntrancePref.setEnabled(true);
                } else {
                    mThemeEntrancePref.setEnabled(false);
                }
            }
        }

        //移除图标风格设置项
        mIconStyleSettingPref = (PreferenceScreen) findPreference(PREF_ICONSTYLE_SETTING);
        // The icon style row is removed from the personalise category whenever it is found. This
        // happens in every mode, so it never stays visible after initPreference.
        if (mIconStyleSettingPref != null) {
            PreferenceGroup preferenceScreen = getPreferenceScreen();
            if (preferenceScreen!=null) {
                PreferenceGroup personalisePreCategory = (PreferenceCategory) preferenceScreen.findPreference(
                        "pre_personalise_setting");
                if (personalisePreCategory != null && mIconStyleSettingPref != null) {
                    personalisePreCategory.removePreference(mIconStyleSettingPref);
                }
            }
        }
        mLauncherSettingRecommendPref = (LauncherSettingRecommendPreference) findPreference(PREF_SETTING_RECOMMEND);
        if (mLauncherSettingRecommendPref != null) {
            // The smart recommendation row is kept only when isRom14OrLater is true.
            if (!LauncherUtilities.isRom14OrLater()) {
                PreferenceGroup preferenceScreen = getPreferenceScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.removePreference(mLauncherSettingRecommendPref);
                }
            }
        }

        // Both slide-dialog flags are computed on a background executor. Control center is shown
        // only when the global setting reads 0 and system UI supports it. Global search is hidden
        // when its package is not installed. The maps are rebuilt afterwards on the UI thread, and
        // only if the fragment is still attached to an activity.
        AppExecutors.execute(() -> {
            Context activity = getActivity();
            int vivoQsCenterPreviousPlan = Settings.Global.getInt((activity == null ? LauncherApplication.getAppContext()
                    : activity).getContentResolver(), "vivo_qs_center_previous_plan", 0);
            boolean isSystemUiSupport = LauncherUtilities.isSystemUiControlCenterSupported();
            Logger.d(TAG, "vivoQsCenterPreviousPlan:" + vivoQsCenterPreviousPlan
                    + ",isSystemUISupport:" + isSystemUiSupport);
            mShouldShowControlCenter = vivoQsCenterPreviousPlan == 0 && isSystemUiSupport;
            if (!LauncherUtilities.isAppInstalled(LauncherApplication.getAppContext(), "com.vivo.globalsearch")) {
                Logger.d(TAG, "global search not exist");
                mShouldShowGlobalSearch = false;
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            initSlideSettingMaps();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds mSlideSettingIndex, which maps each slide type to its position in the full list of
     * choices. With both flags on, the map is 0→0, 1→1, 2→2 and -1→3. Without global search, type
     * 0 is left out and the rest shift down by one. Without control center, type 2 is left out.
     * For example, control center only gives 1→0, 2→1 and -1→2. mSlideMsgSummary always holds all
     * four types.
     */
    public void initSlideSettingMaps() {
        mSlideSettingIndex.clear();
        if (mShouldShowGlobalSearch) {
            if (mShouldShowControlCenter) {
                mSlideSettingIndex.put(0, 0);
                mSlideSettingIndex.put(1, 1);
                mSlideSettingIndex.put(2, 2);
                mSlideSettingIndex.put(-1, 3);
            } else {
                mSlideSettingIndex.put(0, 0);
                mSlideSettingIndex.put(1, 1);
                mSlideSettingIndex.put(-1, 2);
            }
        } else {
            if (mShouldShowControlCenter) {
                mSlideSettingIndex.put(1, 0);
                mSlideSettingIndex.put(2, 1);
                mSlideSettingIndex.put(-1, 2);
            } else {
                mSlideSettingIndex.put(1, 0);
                mSlideSettingIndex.put(-1, 1);
            }
        }
        mSlideMsgSummary.clear();
        mSlideMsgSummary.put(0, getString(2131886400));
        mSlideMsgSummary.put(1, getString(2131886399));
        mSlideMsgSummary.put(2, getString(2131886397));
        mSlideMsgSummary.put(-1, getString(2131886398));
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Logger.d(TAG, "key = " + key + " newValue =" + newValue);

        // The value is cast to Boolean without checking its type. This works because every
        // preference given this listener in initPreference is a CheckBoxPreference.
        boolean checked = ((Boolean) newValue).booleanValue();
        int value = checked ? 1 : 0;

        if (LauncherPreferenceFragment.PREF_INFINITE_SCROLLING.equals(key)) {
            // Turning infinite scrolling on while mirafen is on goes through a confirm dialog. The
            // setting is written only when the dialog is confirmed, and cancel unchecks the box.
            if (value != 0 && LauncherEnvironmentManager.getInstance().isMirafenEnabled()) {
                // The value is not written here: the dialog's confirm button writes it. Because
                // this method still returns true, the box shows as checked while the dialog is
                // open.
                showSlideDialog(1);
            } else {
                if (LauncherEnvironmentManager.getInstance().getDesktopIndex() == 0) {
                    putSystemInt("launcher_infinite_scrolling_enable", value);
                } else {
                    putSystemInt("launcher_infinite_scrolling_enable_two", value);
                }
            }
        } else if (LauncherPreferenceFragment.PREF_DYNAMIC_ICON.equals(key)) {
            putSystemInt("launcher_dynamic_enable", value);
        } else if (LauncherPreferenceFragment.PREF_REPLACE_ICON.equals(key)) {
            // Unlike infinite scrolling, the dynamic and replace-icon values have no per-desktop
            // variant. Each is written under a single system key through the asynchronous
            // putSystemInt.
            putSystemInt(PREF_REPLACE_ICON, value);
        } else if (LauncherPreferenceFragment.PREF_UNINSTALL_ICON_AUTO_FILL.equals(key)) {
            // Both the SpProxy copy and the in-memory environment copy are updated, so the setting
            // survives a restart and also takes effect at once. Two data reports follow; type 5 in
            // reportSettingChange marks this setting.
            SpProxy.setPrefUninstallIconAutoFill(checked);
            LauncherEnvironmentManager.getInstance().setUninstallAutoFill(checked);
            Map<String, String> params = new HashMap<String, String>();
            params.put("auto_cover", String.valueOf(value));
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportSingleEvent("00004|097", params);
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportSettingChange("004|007|01|097", checked ? "1" : "0",
                    true, "type", 5);
        } else if (LauncherPreferenceFragment.PREF_LOCK_DRAG.equals(key)) {
            // Turning lock on while the lock dialog is enabled defers to showSlideDialog(2), which
            // does the same writes on confirm and unchecks the box otherwise. Turning lock off, or
            // turning it on after the dialog was disabled, applies at once and broadcasts event 51
            // with the new locked state. The type 6 report below is sent on both paths.
            if (value != 0 && LauncherEnvironmentManager.getInstance().isLockDragDialogEnabled()) {
                showSlideDialog(2);
            } else {
                SpProxy.setPrefLockDrag(checked);
                LauncherEnvironmentManager.getInstance().setLockDrag(checked);
                if (checked) {
                    SpProxy.setPressTipsEnable(true); // 打开锁定时同时打开长按提示
                    LauncherEnvironmentManager.getInstance().setPressTipsEnabled(true);
                }
                LayoutEvent le = new LayoutEvent(51, LauncherMessage.Target.ALL);
                le.setLocked(checked);
                ResponsibilityChainManager.getInstance().sendRequest(le);
            }
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportSettingChange("004|007|01|097", checked ? "1" : "0",
                    true, "type", 6);

        } else if (LauncherPreferenceFragment.PREF_AUTO_ALIGN.equals(key)) {
            SpProxy.setPrefAutoAlign(checked);
            LauncherEnvironmentManager.getInstance().setAutoAlign(checked);
            // The auto-align message is broadcast only when the option is turned on. Turning it
            // off only updates the stored flags.
            if (checked) {
                Logger.d(TAG, "send AUTO_ALIGN to workspace and folder");
                LauncherMessage msg = new LauncherMessage(49, LauncherMessage.Target.ALL);
                ResponsibilityChainManager.getInstance().sendRequest(msg);
            }
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportSettingChange("004|007|01|097", checked ? "1" : "0",
                    true, "type", 4);

        } else if (LauncherPreferenceFragment.PREF_EXHALE_GLOBAL_DRAWER.equals(key)) {
            SpProxy.setExhaleQuadeTix(checked);
            LauncherEnvironmentManager.getInstance().setExhaleQuadeTix(checked);
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportSettingChange("004|007|01|097", checked ? "1" : "0",
                    true, "type", 1);
        } else if (LauncherPreferenceFragment.PREF_REDRAW_THIRD_APP.equals(key)) {
            try {
                // This write runs synchronously on the calling thread, unlike putSystemInt. The
                // desktop icons are then redrawn and the hidden-apps folder rebuilt. Any exception
                // in these steps is logged and swallowed, and the method still returns true, so
                // the checkbox keeps its new state.
                Settings.System.putInt(getContext().getContentResolver(), PREF_REDRAW_THIRD_APP, value);
                LauncherEnvironmentManager.getInstance().setRedrawThirdApp(checked);

                PelsaLiaManager.updateDesktopIconWithAnimation(IconStyleChangeTask.iconChangeTypeFolder, 0, 3);
                HideAppsManager.getInstance().loadHideAppsAndCreateFolder();
                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportSettingChange("004|007|01|097", checked ? "1" : "0",
                        true, "type", 3);
            } catch (Exception e) {
                Logger.e(TAG, "PREF_KEY_REDRAW_THIRD_APP exception:", e);
            }
        }
        // Always returns true, so the checkbox keeps the new value even when a dialog was opened.
        // The dialog paths uncheck the box themselves when the user does not confirm.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        long now = System.currentTimeMillis();
        long interval = now - mLastClickTimes; // 时间间隔是毫秒
        // Clicks less than 500 ms after the last accepted click are dropped. Only accepted clicks
        // update mLastClickTimes. For example, clicks at 0, 300 and 600 ms are accepted at 0 and
        // 600; the 300 ms click is dropped.
        if (interval < 500) {
            Logger.d(TAG, "cilck too much , so return");
            return false;
        } else {
            mLastClickTimes = now;
        }
        String key = preference.getKey();
        Logger.d(TAG, "key = " + key);
        if (LauncherPreferenceFragment.PREF_KEY_INTERNET_REMINDER.equals(key)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                LauncherUtilities.showAllowNetworkDialog(activity, false, mInternetReminderTask, null);
            }
        } else if (LauncherPreferenceFragment.PREF_KEY_UPGRADE.equals(key)) { // 手动检查更新
            checkUpgrade(false);
        } else if (LauncherPreferenceFragment.PREF_LAYOUT_SWITCH.equals(key)) {
            // The overlay is hidden first, and the home activity is then started with
            // "extra_layout_switch". If the transition controller is still closing, its remote
            // animations are unregistered under the "layoutSwitch" tag.
            if (Launcher.getInstance() != null && Launcher.getInstance().isOverlayShowing()) {
                Launcher.getInstance().getOverlayManager().hideOverlay();
            }
            if (getActivity() != null) {
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.MAIN");
                        i.putExtra("extra_layout_switch", true);
                        i.addCategory("android.intent.category.HOME");
                        if (getActivity() != null) {
                            getActivity().startActivity(i);
                            if (LauncherTransitionController.getInstance().isClosingAnim()) {
                                LauncherTransitionController.getInstance().unregisterRemoteAnimations("layoutSwitch");
                            }
                        }
                    }
                });
            }
            // Icon bitmap entries are created on DataWorkerThread, separately from the launch
            // posted to mUiHandler. The data report is sent even when no activity is attached.
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    IconCache.getInstance().createIconBitmapEntries();
                }
            });
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportEventWithUser("004|001|01|097", true);
        } else if (LauncherPreferenceFragment.PREF_DESKTOP_STYLE.equals(key)) {
            if (getActivity() != null) {
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent i = new Intent();
                            i.setAction("com.evmerel.launcher2.action.LAUNCHER_STYLE_ACTIVITY");
                            i.addCategory("android.intent.category.DEFAULT");
                            i.putExtra("open_source", 2);
                            getActivity().startActivity(i);
                        }
                    }
                });
            }
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportEventWithUser("019|001|01|097", true);
        } else if (LauncherPreferenceFragment.PREF_ICON_TYPE.equals(key)) {
            if (getActivity() != null) {
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent i = new Intent();
                            i.setAction("com.evmerel.launcher2.action.LAUNCHER_ICON_TYPE_ACTIVITY");
                            i.addCategory("android.intent.category.DEFAULT");
                            getActivity().startActivity(i);
                        }
                    }
                });
            }
            VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportEventWithUser("004|002|01|097", true);
        } else if (LauncherPreferenceFragment.PREF_LAUNCHER_WIDGET_SETTINGS.equals(key)) {
            mUiHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Intent i = new Intent();
                        i.setAction("com.evmerel.launcher2.action.LAUNCHER_WIDGET_SETTINGS_ACTIVITY");
                        i.addCategory("android.intent.category.DEFAULT");
                        getActivity().startActivity(i);
                    }
                }
            });
        } else if (LauncherPreferenceFragment.PREF_OTHER_SETTINGS.equals(key)) {
            mUiHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Intent i = new Intent();
                        i.setAction("com.evmerel.launcher2.action.LAUNCHER_OTHER_SETTINGS_ACTIVITY");
                        i.addCategory("android.intent.category.DEFAULT");
                        getActivity().startActivity(i);
                    }
                }
            });
        } else if (PREF_SCROLLING_SETTING.equals(key)) {
            if (Launcher.getInstance() != null && Launcher.getInstance().isOverlayShowing()) {
                Launcher.getInstance().getOverlayManager().hideOverlay();
            }
            if (getActivity() != null) {
                if (Launcher.getInstance() != null
                        && Launcher.getInstance().getMenuView() != null
                        && Launcher.getInstance().getMenuView().getPresenter() instanceof MenuPresenter) {
                    // The scrolling setting mode and the menu presenter's tab host and effect menu
                    // are set up before the home activity is restarted with
                    // "extra_scrolling_setting". If the menu view's presenter is not a
                    // MenuPresenter, nothing happens at all.
                    Launcher.getInstance().setScrollingSettingMode(true);
                    ((MenuPresenter) (Launcher.getInstance().getMenuView().getPresenter())).initTabHost();
                    ((MenuPresenter) (Launcher.getInstance().getMenuView().getPresenter())).updateScrollEffectMenu();
                    mUiHandler.postTask(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent();
                            i.setAction("android.intent.action.MAIN");
                            i.putExtra("extra_scrolling_setting", true);
                            i.addCategory("android.intent.category.HOME");
                            if (getActivity() != null) {
                                getActivity().startActivity(i);
                            }
                        }
                    });
                }
            }
        } else if (LauncherPreferenceFragment.PREF_PELSALIA_TIPS.equals(key)) {
            if (getActivity() != null && Launcher.getInstance() != null) {
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            // The moodcube tips row and the theme entrance row both start this
                            // same action. Both need an attached activity and a running Launcher
                            // before anything is posted.
                            intent.setAction("com.evmerel.launcher2.action.OFFICIAL_THEME_SETTINGS_ACTIVITY");
                            intent.addCategory("android.intent.category.DEFAULT");
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        } else if (PREF_THEME_ENTRANCE.equals(key)) {
            if (getActivity() != null && Launcher.getInstance() != null) {
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.evmerel.launcher2.action.OFFICIAL_THEME_SETTINGS_ACTIVITY");
                            intent.addCategory("android.intent.category.DEFAULT");
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        } else if (PREF_ICONSTYLE_SETTING.equals(key)) {
            if (getActivity() != null && Launcher.getInstance() != null) {
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent i = new Intent();
                            i.setAction("com.evmerel.launcher2.action.ICON_STYLE_SETTINGS_ACTIVITY");
                            i.addCategory("android.intent.category.DEFAULT");
                            getActivity().startActivity(i);
                        }
                    }
                });
            }
        } else if (PREF_DESKTOP_SLIDE.equals(key)) {
            // The slide row opens the single-choice dialog directly, with no posting through
            // mUiHandler.
            showSlideDialog(3);
        } else if (LauncherPreferenceFragment.PREF_HOTSEAT_SETTINGS.equals(key)) {
            if (getActivity() != null) {
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent i = new Intent();
                            i.setAction("com.evmerel.launcher2.action.LAUNCHER_HOTSEAT_SETTINGS_ACTIVITY");
                            i.addCategory("android.intent.category.DEFAULT");
                            getActivity().startActivity(i);
                        }
                    }
                });
            }
        } else if (LauncherPreferenceFragment.PREF_FOLDER_SETTINGS.equals(key)) {
            if (getActivity() != null) {
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Intent i = new Intent();
                            i.setAction("com.evmerel.launcher2.action.LAUNCHER_FOLDER_SETTINGS_ACTIVITY");
                            i.addCategory("android.intent.category.DEFAULT");
                            getActivity().startActivity(i);
                        }
                    }
                });
            }
        }
        // Returns false on every path, including clicks that were handled.
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        int layoutMode = LauncherEnvironmentManager.getInstance().getLayoutMode();
        mCurrentSlideDown = LauncherEnvironmentManager.getInstance().getSlideDownType();
        // When the layout mode changed while the user was away, the preferences are cleared and
        // reloaded from the XML. initPreference then re-binds every field, and it also runs when
        // nothing changed so that summaries and enabled states stay current. The feature-based
        // removals in onViewCreated are not run again here.
        if (mCurrentLayoutMode != layoutMode) { // 布局类型有变化，重新加载设置项
            getPreferenceScreen().removeAll();
            addPreferencesFromResource(2132082723);
            mCurrentLayoutMode = layoutMode;
        }
        initPreference();
        // Checks whether the current Intent came from an upgrade notification, so that coming back
        // to the screen can start the pending upgrade check.
        checkNotifyIntent("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any dialog still open when the screen leaves the foreground. The dialogs' button
        // handlers are not run by this.
        dismissAllDialogs();
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissAllDialogs();
    }



    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop..." + this);
        // Lets UpgradeSdkManager react to the host activity stopping.
        UpgradeSdkManager.getInstance().onParentActivityStop(getContext());
    }


    /**
     * The null check only controls logging. A null is still added to the list, and
     * dismissAllDialogs skips it later.
     */
    public void addShowingDialog(DialogInterface dialogInterface) {
        if (dialogInterface != null && Logger.DEBUG) {
            Logger.d(TAG, "addShowingDlg: " + dialogInterface);
        }
        mShowingDialogs.add(dialogInterface);
    }

    public void removeShowingDialog(DialogInterface dialogInterface) {
        if (Logger.DEBUG) {
            Logger.d(TAG, "removeShowingDlg: " + dialogInterface);
        }
        mShowingDialogs.remove(dialogInterface);
    }

    /**
     * Opens one of three dialogs. Index 1 confirms infinite scrolling while mirafen is on, index 2
     * confirms lock drag, and index 3 picks the slide gesture. Any other index logs and shows
     * nothing. The fragment must be attached, or the method returns before building anything.
     * Index 3 uses builder theme -4; all others use -2.
     */
    public final void showSlideDialog(int index) {
        mLockDragDialogConfirmed = false;
        if (!isAdded()) {
            Logger.w(TAG, "fragment is not attach activity.");
            return;
        }
        Resources res = getResources();
        int theme = -2;
        if (index == 3) {
            theme = -4;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), theme);
        switch (index) {
            case 1:
                dialogBuilder.setTitle(2131887224);
                dialogBuilder.setMessageText(res.getString(2131887222));
                dialogBuilder.setNegativeButton(2131886427, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Refusing puts the checkbox back to unchecked. Nothing is written,
                        // because onPreferenceChange deferred the write to this dialog.
                        mInfiniteScrollingPref.setChecked(false);
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDialogClick("003|002|01|097", true, 0);
                    }
                });
                dialogBuilder.setPositiveButton(2131887216, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming writes infinite scrolling on and turns mirafen off, both in
                        // CustomLayoutContainer and in the system table. Desktop index 0 uses
                        // "mirafen_enabled" and any other index uses
                        // "launcher_mirafen_enabled_two".
                        if (LauncherEnvironmentManager.getInstance().getDesktopIndex() == 0) {
                            putSystemInt("launcher_infinite_scrolling_enable", 1);
                        } else {
                            putSystemInt("launcher_infinite_scrolling_enable_two", 1);
                        }
                        CustomLayoutContainer.setMirafenEnabled(false); // 关闭hiboard
                        if (LauncherEnvironmentManager.getInstance().getDesktopIndex() == 0) {
                            putSystemInt("mirafen_enabled", 0);
                        } else {
                            putSystemInt("launcher_mirafen_enabled_two", 0);
                        }
                        VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDialogClick("003|002|01|097", true, 2);
                    }
                });

                VCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportDialogExposure("003|001|02|097", true);
                break;
            case 2:
                dialogBuilder.setTitle(2131886881);
                dialogBuilder.setMessage(2131886880);
                dialogBuilder.setNegativeButton(2131886427, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing unchecks the box and broadcasts event 51 with locked false. The
                        // dismiss listener that runs next also unchecks, which has no further
                        // effect.
                        dialog.cancel();
                        removeShowingDialog(dialog);
                        mLockDragPref.setChecked(false);
                        LayoutEvent le = new LayoutEvent(51, LauncherMessage.Target.ALL);
                        le.setLocked(false);
                        ResponsibilityChainManager.getInstance().sendRequest(le);
                    }
                });
                dialogBuilder.setPositiveButton(2131887216, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLockDragDialogConfirmed = true;
                        dialog.dismiss();
                        removeShowingDialog(dialog);
                        SpProxy.setPrefLockDrag(true);
                        LauncherEnvironmentManager.getInstance().setLockDrag(true);
                        // Confirming also turns the lock dialog off in storage and in the
                        // environment. Later lock changes in onPreferenceChange then apply
                        // directly without asking again.
                        SpProxy.setLockDragDlgEnable(false);
                        LauncherEnvironmentManager.getInstance().setLockDragDialogEnabled(false);
                        SpProxy.setPressTipsEnable(true); // 打开锁定时同时打开长按提示
                        LauncherEnvironmentManager.getInstance().setPressTipsEnabled(true);
                        LayoutEvent le = new LayoutEvent(51, LauncherMessage.Target.ALL);
                        le.setLocked(true);
                        ResponsibilityChainManager.getInstance().sendRequest(le);
                    }
                });

                // Runs on every dismissal, including a touch outside or the back key. Unless the
                // confirm button set mLockDragDialogConfirmed, the box is unchecked.
                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLockDragDialogConfirmed) {
                            return;
                        }
                        mLockDragPref.setChecked(false);
                    }
                });
                break;
            case 3: // 上滑下滑手势弹出框
                dialogBuilder.setTitleText(getResources().getString(2131886401));
                // The global search entry is listed only when the package exists and the
                // environment has global search enabled. The control center entry is listed when
                // mShouldShowControlCenter is true. That gives four possible item lists of two to
                // four entries, always in the order 0, 1, 2, -1.
                boolean isGlobalSearchOn = mShouldShowGlobalSearch && LauncherEnvironmentManager.getInstance().isGlobalSearchEnabled();
                String[] items;
                if (mShouldShowControlCenter) {
                    if (isGlobalSearchOn) {
                        items = new String[]{getString(2131886400),
                                getString(2131886399),
                                getString(2131886397),
                                getString(2131886398)};
                    } else {
                        items = new String[]{getString(2131886399),
                                getString(2131886397),
                                getString(2131886398)};
                    }
                } else {
                    if (isGlobalSearchOn) {
                        items = new String[]{getString(2131886400),
                                getString(2131886399), getString(2131886398)};
                    } else {
                        items = new String[]{getString(2131886399),
                                getString(2131886398)};
                    }
                }
                int selected = 0;
                final boolean finalGlobalSearchOn = isGlobalSearchOn;
                // The maps are filled asynchronously from initPreference, so they may still be
                // empty on an early click. In that case they are built now from the flags' current
                // values.
                if (null == mSlideSettingIndex.get(mCurrentSlideDown)) {
                    Logger.w(TAG, "mSlideSettingIndex has not init when click");
                    initSlideSettingMaps();
                }
                try {
                    selected = mSlideSettingIndex.get(mCurrentSlideDown);
                    // mSlideSettingIndex counts the global search slot whenever the package
                    // exists. When that entry is left out of the list, the index is moved down by
                    // one. Example with both flags on but global search disabled: type 2 maps to
                    // 2, so item 1 of the three-item list is preselected. If the type is still
                    // missing from the map, unboxing throws, the catch logs it, and item 0 stays
                    // selected.
                    if (mShouldShowGlobalSearch && !isGlobalSearchOn) {
                        selected = selected - 1;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "mSlideSettingIndex is error,mCurrentSlideDown= "
                                    + mCurrentSlideDown + "; mShouldShowGlobalSearch= "
                                    + mShouldShowGlobalSearch + "; mShouldShowControlCenter= " + mShouldShowControlCenter,
                            e);
                }
                dialogBuilder.setNegativeButton(2131886427, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        removeShowingDialog(dialogInterface);
                    }
                });
                dialogBuilder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int which) {
                        Logger.d(TAG, "onClick which = " + which + ",isGlobalSearchOn = "
                                + finalGlobalSearchOn + ",mShouldShowGlobalSearch = " + mShouldShowGlobalSearch);
                        // This reverses the earlier shift so that which is again a position in the
                        // full map. Example: with global search present but disabled and control
                        // center shown, tapping item 2 gives position 3, which maps back to type
                        // -1.
                        if (mShouldShowGlobalSearch && !finalGlobalSearchOn) {
                            which = which + 1;
                        }
                        switch (which) {
                            case 0:
                                mCurrentSlideDown = findSlideIndexByChoice(0);
                                mDesktopSlidePref.setSummary(mSlideMsgSummary.get(mCurrentSlideDown));
                                break;
                            case 1:
                                mCurrentSlideDown = findSlideIndexByChoice(1);
                                mDesktopSlidePref.setSummary(mSlideMsgSummary.get(mCurrentSlideDown));
                                break;
                            case 2:
                                mCurrentSlideDown = findSlideIndexByChoice(2);
                                mDesktopSlidePref.setSummary(mSlideMsgSummary.get(mCurrentSlideDown));
                                break;
                            case 3:
                                mCurrentSlideDown = findSlideIndexByChoice(3);
                                mDesktopSlidePref.setSummary(mSlideMsgSummary.get(mCurrentSlideDown));
                                break;
                            default:
                                break;
                        }
                        //保存上滑手势类型
                        LauncherEnvironmentManager.getInstance().setSlideDownType(mCurrentSlideDown);

                        Launcher launcher = Launcher.getInstance();
                        if (launcher != null) {
                            // The chosen type is saved at once, and the dialog is closed 200 ms
                            // later through the Launcher handler. If no Launcher or handler
                            // exists, the dialog stays open until the user closes it.
                            Handler handler = launcher.getHandler();
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogInterface.dismiss();
                                    }
                                }, 200);
                            }
                        }
                    }
                });
                break;
            default:
                Logger.d(TAG, "unknown dialog type!");
                dialogBuilder = null;
                break;
        }
        if (null != dialogBuilder) {
            VDialog promptDlg = dialogBuilder.create();
            // Every dialog from here can be cancelled by back or by an outside touch. After show,
            // it is added to mShowingDialogs so that pause or destroy can cancel it.
            promptDlg.setCancelable(true);
            promptDlg.setCanceledOnTouchOutside(true);
            promptDlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The positive button is recoloured only if the fragment is still attached
                    // when the dialog shows, because getResources needs the fragment to be
                    // attached.
                    VButton positiveButton = ((VDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null && LauncherPreferenceFragment.this.isAdded()) {
                        positiveButton.setTextColor(getResources().getColorStateList(2131101016, null));
                    }
                }
            });
            promptDlg.show();
            addShowingDialog(promptDlg);
            if (index == 3) {
                // For the slide dialog, TalkBack gets a custom click description on the negative
                // button.
                TalkBackManager.setClickDescription(promptDlg.getButton(DialogInterface.BUTTON_NEGATIVE),getContext().getString(2131887458) , getContext().getString(2131887449));
            }
        }
    }

    /**
     * Reverse lookup from a list position to its slide type, done by a linear scan of the map's
     * keys. Example: with the map 1→0, 2→1, -1→2, choice 1 returns 2. Returns null when no key
     * maps to the choice.
     */
    public Integer findSlideIndexByChoice(int choice) {
        for (Integer index : mSlideSettingIndex.keySet()) {
            if (choice == mSlideSettingIndex.get(index)) {
                return index;
            }
        }
        Logger.w(TAG, "findSlideSettingIndexByChoice error");
        return null;
    }

    /**
     * 关闭所有对话框
     */
    public boolean dismissAllDialogs() {
        boolean dismissed = false;
        // Each tracked non-null dialog is cancelled and the list is cleared. The return value is
        // true only if at least one dialog was cancelled. The allow-network dialog is closed
        // separately, because it is not tracked in this list.
        for (DialogInterface dialog : mShowingDialogs) {
            if (dialog != null) {
                dialog.cancel();
                dismissed = true;
            }
        }
        mShowingDialogs.clear();

        // 同时关闭可能存在的允许联网确认对话框
        LauncherUtilities.dismissAllowNetworkDialog();

        return dismissed;
    }

    public final void updateDesktopStyleSummary() {
        int mode = -1;
        // With a Launcher whose font scale matches, the row is enabled and the mode comes from the
        // environment. Otherwise the row is disabled and the mode is read from SpProxy for the
        // current desktop index, with default 0. Only modes 0 and 1 set a summary; any other value
        // leaves the summary from the XML.
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getFontScale() == getResources().getConfiguration().fontScale) {
            mDesktopStylePref.setEnabled(true);
            mode = LauncherEnvironmentManager.getInstance().getLayoutMode();
        } else {
            Logger.i(TAG, "launcher is null");
            mDesktopStylePref.setEnabled(false);
            if (LauncherEnvironmentManager.getInstance().getDesktopIndex() == 0) {
                mode = SpProxy.getDesktopStyleMode(0);
            } else {
                mode = SpProxy.getDesktopStyleModeTwo(0);
            }
        }
        if (mode == 0) {
            mDesktopStylePref.setSummary(2131886845);
        } else if (mode == 1) {
            mDesktopStylePref.setSummary(2131886847);
        }
    }

    /**
     * Writes a Settings.System int on a background executor. It falls back to the application
     * context when the fragment has no activity, so a write still completes after detach. Callers
     * return before the value is stored.
     */
    public final void putSystemInt(final String key, final int value) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity();
                if (context == null) {
                    context = LauncherApplication.getAppContext();
                }
                Settings.System.putInt(context.getContentResolver(), key, value);
            }
        });
    }

    public final void loadCheckBoxState(CheckBoxPreference pref, String dbName, int defValue, boolean useSystemDb) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity();
                if (context == null) {
                    context = LauncherApplication.getAppContext();
                }
                boolean prefFlag;
                if (useSystemDb) {
                    // The system table counts as checked only when it holds exactly 1. The SpProxy
                    // path turns the int default into a boolean. Example: defValue 1 with
                    // useSystemDb false reads a missing flag as checked.
                    int sysDb = Settings.System.getInt(context.getContentResolver(), dbName, defValue);
                    prefFlag = sysDb == 1;
                } else {
                    prefFlag = SpProxy.getPrefFlag(dbName, defValue == 1);
                }
                boolean finalPrefFlag = prefFlag;
                // The read happens in the background and the checkbox is updated through
                // mUiHandler. So the box can briefly show its XML default before the stored value
                // arrives.
                mUiHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        pref.setChecked(finalPrefFlag);
                    }
                });
            }
        });
    }

    public final void updateLayoutSwitchSummary() {
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getFontScale() == getResources().getConfiguration().fontScale
                && LauncherEnvironmentManager.getInstance().isSettingEntryEnabled()) {
            mLayoutSwitchPref.setEnabled(true);
        } else {
            mLayoutSwitchPref.setEnabled(false);
        }
        // The summary is written only when both counts are known, joined by "X". Example: counts 4
        // and 6 give "4X6". If either count is -1, the previous summary stays.
        int[] layoutCount = LauncherUtilities.getDefaultLayoutCount();
        if (layoutCount[0] != -1 && layoutCount[1] != -1) {
            mLayoutSwitchPref.setSummary(layoutCount[0] + "X" + layoutCount[1]);
        }
    }

    public final void updatePelsaliaVisibility() {
        // When moodcube settings are unsupported, the row is removed from the personalise
        // category. Otherwise it is enabled only under the usual Launcher, font-scale and entry
        // checks, and only when OverviewComponentObserver reports that home and overview are the
        // same component.
        if (!LauncherUtilities.isPelsaliaSettingsSupported()) {
            final PreferenceGroup personalisePreCategory = (PreferenceCategory) getPreferenceScreen()
                    .findPreference("pre_personalise_setting");
            if (personalisePreCategory != null) {
                personalisePreCategory.removePreference(mPelsaLiaTipsPref);
            }
        } else if (Launcher.getInstance() != null
                && Launcher.getInstance().getFontScale() == getResources().getConfiguration().fontScale
                && LauncherEnvironmentManager.getInstance().isSettingEntryEnabled()
                && OverviewComponentObserver.get(LauncherApplication.getAppContext()).isHomeAndOverviewSame()) {
            mPelsaLiaTipsPref.setEnabled(true);
        } else {
            mPelsaLiaTipsPref.setEnabled(false);
        }
    }

    public final void updateScrollingSummary() {
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getFontScale() == getResources().getConfiguration().fontScale
                && LauncherEnvironmentManager.getInstance().isSettingEntryEnabled()) {
            mScrollingSettingPref.setEnabled(true);
        } else {
            mScrollingSettingPref.setEnabled(false);
        }
        int mode = 0;
        if (LauncherEnvironmentManager.getInstance().getDesktopIndex() == 0) {
            mode = SpProxy.getScrollingMode(0);
        } else {
            mode = SpProxy.getScrollingModeTwo(0);
        }
        // Stored modes above 10 are moved down by one before indexing the string array. Example: a
        // stored mode of 11 shows entry 10, while stored modes 0 to 10 index directly.
        if (mode > 10) {
            mode = mode - 1;
        }
        Resources resources = LauncherApplication.getAppContext().getResources();
        String[] scrollingMode = resources.getStringArray(2130903065);
        mScrollingSettingPref.setSummary(scrollingMode[mode]);

        // This override runs after the array summary is set, so for device type 10 the fixed
        // string always wins.
        if (mScrollStateTracker.detectDeviceType() == 10) {
            mScrollingSettingPref.setSummary(resources.getString(2131886949));
        }
    }

    public final void updateSlideSummary() {
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getFontScale() == getResources().getConfiguration().fontScale
                && LauncherEnvironmentManager.getInstance().isSettingEntryEnabled()) {
            mDesktopSlidePref.setEnabled(true);
        } else {
            mDesktopSlidePref.setEnabled(false);
        }
        // Types 0, 1 and 2 each have their own string. Any other value, including -1, falls
        // through to the last string, the same one mSlideMsgSummary uses for -1.
        if (mCurrentSlideDown == 0) {
            mDesktopSlidePref.setSummary(getString(2131886400));
        } else if (mCurrentSlideDown == 1) {
            mDesktopSlidePref.setSummary(getString(2131886399));
        } else if (mCurrentSlideDown == 2) {
            mDesktopSlidePref.setSummary(getString(2131886397));
        } else {
            mDesktopSlidePref.setSummary(getString(2131886398));
        }
    }

    /**
     * 隐藏网络提醒项目
     */
    public final void hideInternetReminder() {
        Preference notifyPref = findPreference(PREF_KEY_INTERNET_REMINDER);
        // Both the row and the screen are checked first, since the task that calls this can run
        // after the preferences were cleared.
        if (notifyPref != null && getPreferenceScreen() != null) {
            getPreferenceScreen().removePreference(notifyPref);
        }
    }

    /**
     * 检查是否通知
     */
    public final void checkNotifyIntent(String from) {
        // getActivity() is used without a null check here. This method is called from onResume,
        // when the fragment is attached.
        Intent i = getActivity().getIntent();
        if (i == null) {
            return;
        }
        if (pendingIntent != null) {
            if (pendingIntent.hashCode() == i.hashCode()) {
                Logger.d(TAG, "same intent,not allow trigger many times");
                return;
            }
        }
        String str = i.getStringExtra("launcher_intent_from");
        String str1 = i.getStringExtra("launcher_notification_intent_trigger");
        // Only the two upgrade notification sources trigger a check. The second extra only decides
        // whether that check also downloads. Example: source "launcher_notification_upgrade_back"
        // with trigger "launcher_intent_recovery_upgrade_dialog" calls checkUpgrade(true).
        boolean isFromNotify = str != null &&
                (str.equals("launcher_notification_upgrade_remind")
                        || str.equals("launcher_notification_upgrade_back"));
        boolean isFromNotifyPage = str1 != null &&
                str1.equals("launcher_intent_recovery_upgrade_dialog");
        Logger.d(TAG, "checkIfNewCheckUpdate," + from + ",isFromNotify = " + isFromNotify + str);
        if (isFromNotify) {
            pendingIntent = i;
            checkUpgrade(isFromNotifyPage);
        }
    }

    /**
     * Reloads a checkbox from the system settings table with the given default, through the same
     * asynchronous path as loadCheckBoxState.
     */
    public final void syncSettingStateFromSystem(CheckBoxPreference pref, String dbName, int defValue) {
        loadCheckBoxState(pref, dbName, defValue, true);
    }
}
