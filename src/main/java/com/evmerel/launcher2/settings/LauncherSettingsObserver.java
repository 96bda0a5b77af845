/*
 * Keeps the launcher's cached copy of a set of system, global and secure settings and reacts when
 * any of them change. getInstance creates one shared observer whose callbacks arrive on a
 * main-looper handler. registerObservers subscribes that instance to each settings URI and then
 * calls initSettings, which reads the starting values and brings the animation settings in line
 * with the power-save mode. onChange picks a handler by matching the changed URI, refreshes the
 * cached field and passes it on to the transition, unlock, multi-window, report or overlay
 * managers. Animation settings are kept as a current value plus a remembered last value persisted
 * through SpProxy, and the mAutoChange flags mark writes this class makes itself.
 */
package com.evmerel.launcher2.settings;

import multiwindow.MultiWindowServiceManager;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.quickstep.utils.FeatureUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.folder.Folder;

import app.launcher.LauncherModel;
import app.launcher.util.HeavyWorker;
import app.util3.SpProxy;
import app.util3.SystemPropertyUtils;
import app.util3.TypefaceHelper;
import anim.UnLockAnimManager;
import simplemode.SimpleControllerManager;
import launcher.transition.LauncherTransitionController;
import log2.Logger;
import overlay.MirafenOverlay;
import app.launcher.bind.MirafenManager;

public final class LauncherSettingsObserver extends ContentObserver {
    private static final String TAG = "Launcher.LauncherSettingsObserver";
    /**
     * Set once by the double-checked locking in getInstance; volatile so a thread that sees it
     * non-null also sees the finished constructor. registerObservers always registers this shared
     * instance, not the receiver.
     */
    public static volatile LauncherSettingsObserver sInstance;
    public ContentResolver mResolver;
    public String mColorJson;
    public int mPowerSaveMode;
    /**
     * Observed for changes and also queried with getType; the returned type string is cached in
     * mAppstoreActive, and only the exact string "true" counts as active.
     */
    public static final Uri APPSTORE_ACTIVE_URI = Uri.parse("content://com.evmerel.appstore.systemwlan/active?package=com.evmerel.launcher2");
    public String mAppstoreActive = null;
    public boolean mFavoriteEnable;//保存收藏是否可用状态
    public boolean mAudioReadFavoriteEnable;//保存AudioRead卡片是否可用状态
    /**
     * Starts at 2, the same default initSettings and onChange use when the setting is absent.
     */
    public int mEnterExitAppAnim = 2;
    /**
     * The enter/exit animation the user chose outside power-save modes 5 and 6;
     * restoreLastAnimSettings writes it back whenever it differs from mEnterExitAppAnim.
     */
    public int mLastEnterExitAppAnim = 2;
    /**
     * The enter/exit animation the user picks while power-save mode is 5 or 6, written to the
     * setting when updatePowerSaveModeAnim enters either mode.
     */
    public int mMonsterEnterExitAppAnim = 1;
    public int mUnusedAnimState = 0;
    public int mUnlockAnim = 0;
    /**
     * Holds 3 only until initSettings replaces it with the stored or current unlock animation.
     */
    public int mLastUnlockAnim = 3;
    /**
     * Set to true just before this class writes enter_exit_app_animation itself, so the next
     * onChange for that key clears it instead of saving the value as a user choice.
     */
    public boolean mAutoChangeEnterExitAppAnim = false;
    /**
     * Same role as mAutoChangeEnterExitAppAnim, for unlock_enter_launcher_animation.
     */
    public boolean mAutoChangeUnlockAnim = false;
    public boolean mBindWaivePriority;
    /**
     * -1 means not read yet; isBenchMarkMode then reads the setting directly instead of trusting
     * this cache.
     */
    public int mBenchMarkMode = -1;

    /**
     * The handler decides which thread receives onChange; getInstance always passes one bound to
     * the main looper.
     */
    public LauncherSettingsObserver(Handler handler) {
        super(handler);
        mResolver = LauncherApplication.getInstance().getContentResolver();
    }

    /**
     * Double-checked locking: the lock is taken only on the first calls while sInstance is null,
     * and the second null check stops two racing threads from each building an instance.
     */
    public static LauncherSettingsObserver getInstance() {
        if (sInstance == null) {
            synchronized (LauncherSettingsObserver.class) {
                if (sInstance == null) {
                    sInstance = new LauncherSettingsObserver(new Handler(Looper.getMainLooper()));
                }
            }
        }
        return sInstance;
    }

    /**
     * 清空收藏的状态
     */
    public void clearFavorites() {
        // Type 1 clears the AudioRead card flag; type 2 falls into the non-1 branch and clears the
        // favorites flag. Both values are also persisted through SpProxy.
        setFavoriteEnableByType(false, 1L);
        setFavoriteEnableByType(false, 2L);
    }

    /**
     * 获取AppStore激活状态
     *
     * @return 激活状态
     */
    public String getAppstoreActive() {
        return mAppstoreActive;
    }

    /**
     * Before initSettings has run, the cache is -1 and the setting is read live; afterwards only a
     * cached 1 gives true, so 0 or any other value gives false.
     */
    public boolean isBenchMarkMode() {
        boolean isBenchmarkMode = false;
        if (mBenchMarkMode == -1) {
            isBenchmarkMode = Settings.System.getInt(mResolver, "bench_mark_mode", 0) == 1;
        } else if (mBenchMarkMode == 1) {
            isBenchmarkMode = true;
        }
        return isBenchmarkMode;
    }

    /**
     * 获取当前正在使用的启动应用退出应用动画类型
     *
     * @return the current animation type
     */
    public int getEnterExitAppAnimType() {
        return mEnterExitAppAnim;
    }

    /**
     * 获取上次记录的启动应用退出应用动画类型
     *
     * @return the last animation type
     */
    public int getLastEnterExitAppAnimType() {
        return mLastEnterExitAppAnim;
    }

    /**
     * 获取上次记录的屏幕解锁动画类型
     *
     * @return the last animation type
     */
    public int getLastUnlockAnimType() {
        return mLastUnlockAnim;
    }

    /**
     * 获取省电模式下的设置值
     *
     * @return the power save mode type
     */
    public int getPowerSaveMode() {
        return mPowerSaveMode;
    }

    /**
     * 获取屏幕解锁动画类型
     *
     * @return the current animation type
     */
    public int getUnlockAnimType() {
        return mUnlockAnim;
    }

    /**
     * 初始化监听的设置项值
     */
    public void initSettings() {
        // The order of reads matters: mEnterExitAppAnim and mUnlockAnim must be loaded before
        // their last-value fallbacks, and mPowerSaveMode before the switch that reconciles the
        // animations with it.
        HeavyWorker.runOrPost(new Runnable() {
            @Override
            public void run() {
                initAppstoreActive();
                // 获取收藏开启状态
                mFavoriteEnable = SpProxy.isFavouriteEnable();
                // 获取AudioRead语音卡片开启状态
                mAudioReadFavoriteEnable = SpProxy.isAudioReadFavouriteEnable();
                // 获取基准测试模式开关状态
                mBenchMarkMode = Settings.System.getInt(mResolver, "bench_mark_mode", 0);
                // 获取省电模式设置
                mPowerSaveMode = Settings.System.getInt(mResolver, "power_save_type", 1);
                // 获取当前的启动应用退出应用动画类型
                mEnterExitAppAnim = Settings.System.getInt(mResolver, "enter_exit_app_animation", 2);
                LauncherTransitionController controller = LauncherTransitionController.getInstance();
                if (controller != null) {
                    controller.setAnimationChoice(mEnterExitAppAnim);
                } else {
                    Logger.d(TAG, "init: launcherQuickstepAppTransitionManager is null.");
                }
                // SpProxy reports -1 when no last value is stored. On that first run the current
                // setting is taken as the last choice and persisted, so later restores have
                // something to go back to.
                int lastEnterExitAnimLocal = SpProxy.getLastEnterExitAppAnim();
                if (lastEnterExitAnimLocal != -1) {
                    mLastEnterExitAppAnim = lastEnterExitAnimLocal;
                } else {
                    mLastEnterExitAppAnim = mEnterExitAppAnim;
                    SpProxy.setLastEnterExitAppAnim(mEnterExitAppAnim);
                }
                mMonsterEnterExitAppAnim = SpProxy.getMonsterEnterExitAppAnim();
                //初始化省电动画类型
                UnLockAnimManager.getInstance().setPowerSaveMode(mPowerSaveMode == 2);
                //获取当前的屏幕解锁动画类型
                mUnlockAnim = getUnlockEnterLauncherAnim(mResolver);
                //更新静态变量
                UnLockAnimManager.getInstance().setCurrentUnLockAnim(mUnlockAnim, "init");
                // Same seeding as for the enter/exit animation: with nothing stored, the current
                // unlock animation becomes the remembered last one.
                int lastUnlockLocal = SpProxy.getLastUnlockAnim();
                if (lastUnlockLocal != -1) {
                    mLastUnlockAnim = lastUnlockLocal;
                } else {
                    mLastUnlockAnim = mUnlockAnim;
                    SpProxy.setLastUnlockAnim(mUnlockAnim);
                }
                // Mode 1 puts back the user's remembered choices that an earlier power-save mode
                // may have left overwritten. For example, last unlock 3 with current 0 writes 3.
                // Mode 2 only applies animation type 2 through the anim config. Any other mode
                // changes nothing here.
                switch (mPowerSaveMode) {
                    case 1:
                        // When the product series property equals the value tested here, the
                        // enter/exit animation is left alone, but the unlock animation below is
                        // still restored.
                        if (!SystemPropertyUtils.get("ro.vivo.product.series", "VIVO").equals("IQOO")) {
                            // With animation trial support, the anim config re-applies its own
                            // type and the enter/exit setting is not written.
                            if (FeatureUtils.shouldSupportAnimationTrial()) {
                                int animType = LauncherEnvironmentManager.getInstance().getAnimConfig().getAnimType();
                                LauncherEnvironmentManager.getInstance().getAnimConfig().applyAnimType(animType);
                            } else if (mLastEnterExitAppAnim != mEnterExitAppAnim) {
                                try {
                                    // The cache is updated before the write so it already matches
                                    // the restored value; the onChange this write triggers records
                                    // the same value as last, leaving both consistent.
                                    mEnterExitAppAnim = mLastEnterExitAppAnim;
                                    Settings.System.putInt(mResolver,
                                            "enter_exit_app_animation", mLastEnterExitAppAnim);
                                } catch (IllegalArgumentException iae) {
                                    Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
                                }
                            }
                        }
                        if (mLastUnlockAnim != mUnlockAnim) {
                            try {
                                Settings.System.putInt(mResolver,"unlock_enter_launcher_animation", mLastUnlockAnim);
                            } catch (IllegalArgumentException iae) {
                                Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
                            }
                        }
                        break;
                    case 2:
                        if (!SystemPropertyUtils.get("ro.vivo.product.series", "VIVO").equals("IQOO")) {
                            //一体化动画应用省电模式下的动画类型
                            if (FeatureUtils.shouldSupportAnimationTrial()) {
                                LauncherEnvironmentManager.getInstance().getAnimConfig().applyAnimType(2);
                            }
                        }
                        break;                    
                }
                // Any positive value counts as a docked stack; a missing setting reads as 0,
                // meaning none.
                int multiWindowInit =
                        Settings.System.getInt(mResolver, "in_multi_window", 0);
                MultiWindowServiceManager.getInstance(LauncherApplication.getInstance())
                        .setDockedStackExists(multiWindowInit > 0);
                // May be null when the secure setting has never been written.
                mColorJson = Settings.Secure.getString(mResolver, "theme_customization_overlay_packages");
                Logger.d(TAG, "init mColorJson =" + mColorJson + " powerSaveMode =" + mPowerSaveMode + " mFavoriteEnable = " + mFavoriteEnable
                 + " mAudioReadFavoriteEnable = " + mAudioReadFavoriteEnable + " mEnterExitAppAnim = " + mEnterExitAppAnim + " mLastEnterExitAppAnimType = " + mLastEnterExitAppAnim
                 + " mMonsterEnterExitAppAnimType = " + mMonsterEnterExitAppAnim + " mUnlockAnim = " + mUnlockAnim + " mLastUnlockAnim = " + mLastUnlockAnim
                 + " mBenchMarkMode = " + mBenchMarkMode);
                    // isInit is true here, so mirafen is not rebound during startup; only the flag
                    // is read.
                    readMirafenBindState(true);
            }
        });
    }

    /**
     * 初始化AppStore的激活状态
     */
    public void initAppstoreActive() {
        // The provider answers through getType rather than a query; when nothing answers, the
        // value is null and isAppstoreActive returns false.
        mAppstoreActive = mResolver.getType(APPSTORE_ACTIVE_URI);
        Logger.d(TAG, "initAppstoreActive mAppstoreActive=" + mAppstoreActive);
    }

    /**
     * AppStore是否激活
     *
     * @return true will active AppStore
     */
    public boolean isAppstoreActive() {
        // The constant goes first so a null cache simply gives false.
        return "true".equals(mAppstoreActive);
    }

    /**
     * hiboard是否以低优先级绑定
     *
     * @return 低优先级绑定时返回true
     */
    public boolean isBindWaivePriority() {
        return mBindWaivePriority;
    }

    /**
     * 超级省电模式开关状态
     *
     * @return  省电模式类型为6时代表开启 其他关闭
     */
    public boolean isUltraPowerSave() {
        return mPowerSaveMode == 6;
    }

    /**
     * 收藏是否启用
     *
     * @param type 1时返回AudioRead卡片状态，其他返回收藏状态
     * @return 对应收藏是否开启
     */
    public boolean isFavoriteEnable(long type) {
        // The initial true is always overwritten: type 1 returns the AudioRead flag, and every
        // other type, 2 included, returns the favorites flag.
        boolean isFavoriteEnable = true;
        if (1L == type) {
            isFavoriteEnable = mAudioReadFavoriteEnable;
        } else {
            isFavoriteEnable = mFavoriteEnable;
        }
        return isFavoriteEnable;
    }

    /**
     * 收藏与AudioRead卡片是否都未开启
     */
    public boolean areAllFavoritesDisabled() {
        return !mAudioReadFavoriteEnable && !mFavoriteEnable;
    }

    /**
     * On the special device path only the favorites flag matters. Otherwise the type maps to the
     * other favorite's folder id (1 to 2, 2 to 1, anything else to -1), and the result is true
     * only when both flags are on and that folder id is a key in the model's folder map.
     */
    public boolean isFavoriteAvailable(long type) {
        if (Folder.isSpecialDeviceAndAndroid9()) {
            return mFavoriteEnable;
        }
        boolean shouldDelete = true;
        long currentFavoriteId;
        if (type == 1L) {
            currentFavoriteId = 2L;
        } else if (type == 2L) {
            currentFavoriteId = 1L;
        } else {
            currentFavoriteId = -1;
        }

        // If the model or its folder map is null the lookup is skipped, the folder is treated as
        // present, and only the two flags decide. For example, type 1 with key 2 present and both
        // flags on returns true.
        if (null != LauncherModel.getInstance(LauncherApplication.getInstance()) && null != LauncherModel.getInstance(LauncherApplication.getInstance()).getFolderMap()) {
            shouldDelete =  LauncherModel.getInstance(LauncherApplication.getInstance()).getFolderMap().containsKey(currentFavoriteId);
        }

        shouldDelete = !shouldDelete;
        return mFavoriteEnable && mAudioReadFavoriteEnable && !shouldDelete;
    }

    /**
     * 省电模式类型是否为1
     *
     * @return  当前不是基准测试模式，且省电模式类型为1时，返回true
     */
    public boolean isNormalPowerSaveMode() {
        // Goes through isBenchMarkMode, so before initSettings it still reads the benchmark
        // setting live.
        return (getPowerSaveMode() == 1) && (!isBenchMarkMode());
    }

    public final void readMirafenBindState(boolean isInit) {
        // Only the value 1 turns low-priority binding on; a missing setting reads as 0 and turns
        // it off.
        int mirafenMode = Settings.Global.getInt(mResolver, "bind_mirafen_low_priority", 0);
        Logger.d(TAG, "readMirafenBindState BIND_WAIVE_PRIORITY mirafenMode:" + mirafenMode + ",isInit:" + isInit);
        setBindWaivePriority(mirafenMode == 1);
        // A rebind happens only on a real setting change, and only when mirafen is supported. The
        // overlay scroll is released either way.
        if (!isInit && LauncherEnvironmentManager.getInstance().isMirafenSupported()) {
            MirafenManager.getInstance().connectService(LauncherApplication.getInstance().getApplicationContext());
        }
        if (MirafenOverlay.getInstance() != null) {
            MirafenOverlay.getInstance().onScrollRelease();
        }
    }

    /**
     * Each registration sits in its own try so one SecurityException does not skip the rest.
     * Descendant URIs are observed too. The Appstore URI is left out when the environment says to
     * skip it.
     */
    public void registerObservers() {
        if (!LauncherEnvironmentManager.getInstance().shouldSkipAppstoreObserver()) {
            try {
                mResolver.registerContentObserver(APPSTORE_ACTIVE_URI, true, sInstance);
            } catch (SecurityException se) {
                Logger.error(TAG, "error", se);
            }
        }
        try {
            mResolver.registerContentObserver(Settings.System.getUriFor("enter_exit_app_animation"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "error", se);
        }
        //监听屏幕解锁动画类型
        try {
            mResolver.registerContentObserver(Settings.System.getUriFor("unlock_enter_launcher_animation"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "error", se);
        }

        try {
            mResolver.registerContentObserver(Settings.System.getUriFor("in_multi_window"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "error", se);
        }

        try {
            mResolver.registerContentObserver(Settings.System.getUriFor("power_save_type"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "error", se);
        }

        try {
            mResolver.registerContentObserver(Settings.System.getUriFor("reduced_dynamic_effects"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "error", se);
        }

        try {
            mResolver.registerContentObserver(Settings.System.getUriFor("user_experience_improve_plan"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "error", se);
        }

        try {
            mResolver.registerContentObserver(Settings.Global.getUriFor("launcher_sensitive_behavior_network"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "error", se);
        }

        try {
            mResolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "error", se);
        }

        try {
            mResolver.registerContentObserver(Settings.Global.getUriFor("bind_mirafen_low_priority"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "register mirafen error:", se);
        }

        try {
            mResolver.registerContentObserver(Settings.Global.getUriFor("cur_old_def_font_type"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "register current Old fontType error:", se);
        }

        try {
            mResolver.registerContentObserver(Settings.System.getUriFor("bench_mark_mode"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "register globalSearch error:", se);
        }

        //初始化设置项的值
        initSettings();
    }

    /**
     * Registered apart from registerObservers; onChange refreshes simple mode for this key only
     * when the environment supports simple style.
     */
    public void registerSystemSimpleStyleObserver() {
        try {
            mResolver.registerContentObserver(Settings.Secure.getUriFor("system_simple_style"), true, sInstance);
        } catch (SecurityException se) {
            Logger.error(TAG, "register system_simple_style error:", se);
        }
    }

    /**
    * 恢复动画设置
    */
    public final void restoreLastAnimSettings() {
        //一体化动画恢复动画类型
        if (FeatureUtils.shouldSupportAnimationTrial()) {
            // With animation trial support, the anim config re-applies its current type before the
            // settings below are compared.
            int animType = LauncherEnvironmentManager.getInstance().getAnimConfig().getAnimType();
            LauncherEnvironmentManager.getInstance().getAnimConfig().applyAnimType(animType);
        }

        // The auto flag is cleared rather than set, so the onChange caused by this write treats
        // the restored value as a user choice. For example, last 2 and current 0 writes 2, and
        // onChange then sets both current and last to 2 (or the monster value instead, if
        // power-save mode is 5 or 6).
        if (mLastEnterExitAppAnim != mEnterExitAppAnim) {
            setAutoChangeEnterExitAppAnim(false);
            try {
                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                        "enter_exit_app_animation", mLastEnterExitAppAnim);
            } catch (IllegalArgumentException iae) {
                Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
            }
        }
        //恢复屏幕解锁动画类型
        if (mLastUnlockAnim != mUnlockAnim) {
            setAutoChangeUnlockAnim(false);
            try {
                Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                        "unlock_enter_launcher_animation", mLastUnlockAnim);
            } catch (IllegalArgumentException iae) {
                Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
            }
        }
    }

    public final void setAutoChangeEnterExitAppAnim(boolean flag) {
        mAutoChangeEnterExitAppAnim = flag;
        Logger.d(TAG, "setAutoChangeEnterExitAppAnim mAutoChangeEnterExitAppAnim:" + mAutoChangeEnterExitAppAnim);
    }

    public final void setAutoChangeUnlockAnim(boolean flag) {
        mAutoChangeUnlockAnim = flag;
        Logger.d(TAG, "setAutoChangeEnterExitAppAnim mAutoChangeUnlockAnim:" + mAutoChangeUnlockAnim);
    }

    public void setBindWaivePriority(boolean enable) {
        mBindWaivePriority = enable;
    }

    /**
     * 设置当前使用动画
     *
     * @param animType 动画类型
     */
    public void setEnterExitAppAnimType(int animType) {
        // Changes only the cache; nothing is written to the setting and the transition controller
        // is not told.
        mEnterExitAppAnim = animType;
    }

    public void setLastEnterExitAppAnimType(int animType) {
        mLastEnterExitAppAnim = animType;
    }

    /**
     * 设置收藏是否启用，并保存状态
     *
     * @param enable   是否启用
     * @param type 1时设置AudioRead卡片状态，其他设置收藏状态
     */
    public void setFavoriteEnableByType(boolean enable, long type) {
        // Type 1 updates the AudioRead card flag and any other type the favorites flag; each
        // change is saved through SpProxy so initSettings reads it back on the next start.
        if (1L == type) {
            mAudioReadFavoriteEnable = enable;
            // 存储AudioRead语音卡片开启状态
            SpProxy.setAudioReadFavouriteEnable(enable);
        } else {
            mFavoriteEnable = enable;
            // 存储收藏开启状态
            SpProxy.setFavouriteEnable(enable);
        }
    }

    /**
     * Callers pass the newly cached mPowerSaveMode. When reduced dynamic effects are on, nothing
     * changes, because updateReducedDynamicEffectAnim owns the animations in that state. Otherwise
     * the user's choices are restored first, and then the new mode may overwrite them.
     */
    public final void updatePowerSaveModeAnim(final int newMode) {
        HeavyWorker.runOrPost(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "updatePowerSaveModeAnim newMode:" + newMode + " mEnterExitAppAnim:" + mEnterExitAppAnim
                        + " mUnlockAnim:" + mUnlockAnim + " mLastEnterExitAppAnimType:" + mLastEnterExitAppAnim
                        + " mLastUnlockAnim:" + mLastUnlockAnim + " mMonsterEnterExitAppAnimType" + mMonsterEnterExitAppAnim);
                // 获取减弱模式的状态,1为开，0为关
                boolean reducedDynamic =
                        Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), "reduced_dynamic_effects", 0) == 1;
                //减弱动画模式开启时不需要走新的省电动画
                if (reducedDynamic) {
                    return;
                }

                //将之前保存的动画状态应用到动画设置项
                restoreLastAnimSettings();
                // Modes 5 and 6 write the monster animation. Mode 2 writes 0 for the unlock
                // animation and, outside the tested product series, either applies anim type 2 or
                // writes 0 for enter/exit. Any other mode only logs, so the restore above is the
                // final state. Each write sets its auto flag first so onChange does not record it
                // as a user choice.
                switch (newMode) {
                    case 6 :
                    case 5 :
                        setAutoChangeEnterExitAppAnim(true);
                        try {
                            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                                    "enter_exit_app_animation", mMonsterEnterExitAppAnim);
                        } catch (IllegalArgumentException iae) {
                            Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
                        }
                        break;
                    case 2 :
                        if(!SystemPropertyUtils.get("ro.vivo.product.series","VIVO").equals("IQOO")) {
                            if(FeatureUtils.shouldSupportAnimationTrial()) {
                                LauncherEnvironmentManager.getInstance().getAnimConfig().applyAnimType(2);
                            } else {
                                setAutoChangeEnterExitAppAnim(true);
                                try {
                                    Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                                            "enter_exit_app_animation", 0);
                                } catch (IllegalArgumentException iae) {
                                    Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
                                }
                            }
                        }
                        setAutoChangeUnlockAnim(true);
                        try {
                            Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                                    "unlock_enter_launcher_animation", 0);
                        } catch (IllegalArgumentException iae) {
                            Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
                        }
                        break;
                    default :
                        Logger.d(TAG, "updatPowerSaveModeAnim exit : mLastEnterExitAnimType = " + mLastEnterExitAppAnim
                        + ", mEnterExitAnimType = " + mEnterExitAppAnim
                        + " mLastUnlockAnim = " + mLastUnlockAnim + ", mUnlockAnim = " + mUnlockAnim);
                        break;
                }
            }
        });
    }

    /**
     * Reduced effects on writes 0 to both animation settings, flagged as automatic so the
     * remembered choices survive. Off restores the remembered choices. The power-save mode is not
     * consulted on either path.
     */
    public final void updateReducedDynamicEffectAnim(final boolean reducedDynamic) {
        HeavyWorker.runOrPost(new Runnable() {
            @Override
            public void run() {
                if (reducedDynamic) {
                    setAutoChangeEnterExitAppAnim(true);
                    try {
                        Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                                "enter_exit_app_animation", 0);
                    } catch (IllegalArgumentException iae) {
                        Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
                    }
                    setAutoChangeUnlockAnim(true);
                    try {
                        Settings.System.putInt(LauncherApplication.getInstance().getContentResolver(),
                                "unlock_enter_launcher_animation", 0);
                    } catch (IllegalArgumentException iae) {
                        Logger.d(TAG, "onClick IllegalArgumentException=" + iae.toString());
                    }
                } else {
                    Logger.d(TAG, "updateReducedDynamicEffectAnim exit : mLastEnterExitAnimType = " + mLastEnterExitAppAnim
                            + ", mEnterExitAnimType :" + mEnterExitAppAnim);
                    Logger.d(TAG, "updateReducedDynamicEffectAnim exit : mLastUnlockAnim = " + mLastUnlockAnim
                            + ", mUnlockAnim :" + mUnlockAnim);
                    //将之前保存的动画状态应用到动画设置项
                    restoreLastAnimSettings();
                }
            }
        });
    }

        /**
         *
         * 监听的设置项变化时，处理对应的更新
         */
    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
        // A null URI is ignored. The string is captured as final so the posted runnable can match
        // on it later.
        super.onChange(selfChange, uri);
        Logger.d(TAG, "onChange-uriChanged:" + uri);
        if (uri == null) {
            return;
        }
        final String uriString = uri.toString();
        HeavyWorker.runOrPost(new Runnable() {
            @Override
            public void run() {
                // Branches match by substring and the first match wins, so a URI containing two
                // keys goes to the earlier branch. Only the theme branch compares the exact last
                // path segment.
                if (uriString.contains("content://com.evmerel.appstore.systemwlan/active?")) {
                    mAppstoreActive = mResolver.getType(APPSTORE_ACTIVE_URI);
                } else if (uriString.contains("enter_exit_app_animation")) {
                    // 记录用户设置的动画类型.
                    int currentEnterExitAppAnim = Settings.System.getInt(mResolver,
                            "enter_exit_app_animation", 2);
                    // A user change is saved as last outside modes 5 and 6, or as the monster
                    // value inside them. A change this class made itself only clears the flag. For
                    // example, in mode 6 the user picks 1, so monster becomes 1 and last is kept
                    // for the restore when the mode ends.
                    if (!mAutoChangeEnterExitAppAnim) {
                        if (mPowerSaveMode != 6 &&  mPowerSaveMode != 5) {
                            mLastEnterExitAppAnim = currentEnterExitAppAnim;
                            SpProxy.setLastEnterExitAppAnim(currentEnterExitAppAnim);
                        } else {
                            mMonsterEnterExitAppAnim = currentEnterExitAppAnim;
                            SpProxy.setMonsterEnterExitAppAnim(currentEnterExitAppAnim);
                        }
                    } else {
                        setAutoChangeEnterExitAppAnim(false);
                    }
                    // The cache and the transition controller take the new value on both paths,
                    // whether the change was automatic or the user's.
                    mEnterExitAppAnim = currentEnterExitAppAnim;
                    LauncherTransitionController controller = LauncherTransitionController.getInstance();
                    if (controller != null) {
                        controller.setAnimationChoice(mEnterExitAppAnim);
                    }
                    Logger.d(TAG, "onChange, currentEnterExitAppAnim:" + currentEnterExitAppAnim + " mAutoChangeEnterExitAppAnim:" +
                     mAutoChangeEnterExitAppAnim + " mPowerSaveMode:" + mPowerSaveMode + " mMonsterEnterExitAppAnimType:"
                     + mMonsterEnterExitAppAnim + " mLastEnterExitAppAnimType:" + mLastEnterExitAppAnim);
                } else if (uriString.contains("unlock_enter_launcher_animation")) {
                    // The current value is always cached and sent to UnLockAnimManager; it becomes
                    // the remembered last value only when the change did not come from this class.
                    mUnlockAnim = getUnlockEnterLauncherAnim(mResolver);
                    if (!mAutoChangeUnlockAnim) {
                        // 记录屏幕解锁动画的变化并保存当前动画
                        mLastUnlockAnim = mUnlockAnim;
                        SpProxy.setLastUnlockAnim(mUnlockAnim);
                    } else {
                        setAutoChangeUnlockAnim(false);
                    }
                    //缓存当前的动画
                    UnLockAnimManager.getInstance().setCurrentUnLockAnim(mUnlockAnim, "onChange");
                    Logger.d(TAG, "onChange, currentUnlockAnim:" + mUnlockAnim + " mAutoChangeUnlockAnim:" +
                            mAutoChangeUnlockAnim + " mLastUnlockAnim:" + mLastUnlockAnim);
                } else if (uriString.contains("in_multi_window")) {
                    final int multiWindow =
                            Settings.System.getInt(mResolver, "in_multi_window", 0);
                    MultiWindowServiceManager.getInstance(LauncherApplication.getInstance())
                            .setDockedStackExists(multiWindow > 0);
                } else if (uriString.contains("power_save_type")) {
                    // An absent setting counts as mode 1. updatePowerSaveModeAnim posts its own
                    // work, so the animation writes happen after this runnable returns.
                    mPowerSaveMode = Settings.System.getInt(mResolver,
                    "power_save_type", 1);
                    UnLockAnimManager.getInstance().setPowerSaveMode(mPowerSaveMode == 2);
                    updatePowerSaveModeAnim(mPowerSaveMode);
                } else if (uriString.contains("reduced_dynamic_effects")) {
                    // 获取减弱模式的状态,1为开，0为关
                    boolean reducedDynamic =
                            Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                            "reduced_dynamic_effects", 0) == 1;
                    updateReducedDynamicEffectAnim(reducedDynamic);
                } else if (uriString.contains("user_experience_improve_plan")) {
                    boolean userExperienceEnabled =
                            Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                            "user_experience_improve_plan", 0) == 1;
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).setUserExperienceEnabled(userExperienceEnabled);
                } else if (uriString.contains("launcher_sensitive_behavior_network")) {
                    // The default -1 makes an absent setting count as allowed; only a stored 0
                    // disallows.
                    boolean sensitiveBehavior = Settings.Global.getInt(
                            LauncherApplication.getInstance().getContentResolver(), "launcher_sensitive_behavior_network", -1) != 0;
                    LauncherEnvironmentManager.getInstance().setSensitiveNetworkAllowed(sensitiveBehavior);
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null) {
                        launcher.checkNetworkPermission();
                        launcher.notifyAllWidgetContainerChanged();
                    }
                } else if (uriString.contains(Settings.Global.DEVICE_PROVISIONED)) {
                    int provisioned = Settings.Global.getInt(LauncherApplication.getInstance().getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
                    // Only the value 1 counts as provisioned; an absent setting reads as 0.
                    LauncherEnvironmentManager.getInstance().setDeviceProvisioned(provisioned == 1);
                } else if (TextUtils.equals(uri.getLastPathSegment(), "theme_customization_overlay_packages")) {
                    mColorJson = Settings.Secure.getString(mResolver, "theme_customization_overlay_packages");
                    Logger.d(TAG, "onChange mColorJson =" + mColorJson);
                } else if (uriString.contains("bind_mirafen_low_priority")) {
                    readMirafenBindState(false);
                } else if (uriString.contains("cur_old_def_font_type")) {
                    // Stored in a static field of TypefaceHelper, so every reader sees the new
                    // font type; an absent setting gives 0.
                    TypefaceHelper.defaultFontType = Settings.Global.getInt(mResolver, "cur_old_def_font_type", 0);
                } else if (uriString.contains("system_simple_style")) {
                    if (LauncherEnvironmentManager.getInstance().isSimpleStyleSupported()) {
                        SimpleControllerManager.getInstance().refresh(false, true, true);
                        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportDesktopStyleEvent(2, 2);
                    }
                } else if (uriString.contains("bench_mark_mode")) {
                    //启动测试模式监听
                    mBenchMarkMode = Settings.System.getInt(mResolver, "bench_mark_mode", 0);
                    // The unchanged mEnterExitAppAnim is passed to the controller again after the
                    // benchmark flag changes.
                    LauncherTransitionController controller = LauncherTransitionController.getInstance();
                    if (controller != null) {
                        controller.setAnimationChoice(mEnterExitAppAnim);
                    }
                }
            }
        });
    }

    /**
     * Static so any resolver can be used; an absent setting gives 0, unlike the enter/exit default
     * of 2.
     */
    public static int getUnlockEnterLauncherAnim(ContentResolver resolver) {
        return Settings.System.getInt(resolver, "unlock_enter_launcher_animation", 0);
    }
}
