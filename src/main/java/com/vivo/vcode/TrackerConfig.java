/*
 * Keeps SDK-wide settings in static fields and forwards most setters, on BackgroundExecutor, to
 * the config service from TrackerServices.getTrackerConfig(); the call is skipped when that
 * service is null. init does its setup once: it resolves the app's module id at once, then in a
 * background task prepares the direct-boot context, initializes TrackerServices, applies the
 * identifier, replays the cached settings and finally calls config.init. Because of that replay,
 * settings made before init are kept, but setBatchParam has no cache. setObserverActivity is read
 * only by the first init, and initByComponent runs init itself when needed before queuing
 * component setup.
 */
package com.vivo.vcode;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import tracker2.BackgroundExecutor;

import app.exposure.PageExposureTracker;

import tracker.TrackerServices;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.fbe.DirectBootCompat;
import com.vivo.vcode.impl.transfer.NativeTransfer;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodeimpl.identifier.IIdentifier;
import com.vivo.vcodeimpl.identifier.IdentifierManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public final class TrackerConfig {
    private static final String TAG = RuleUtil.genTag(TrackerConfig.class);
    /**
     * This is bit 0 of the power-module value, the bit isScreenEnabled tests;
     * setPowerModule(MODE_SCREEN) makes that check true.
     */
    public static final byte MODE_SCREEN = 0x1;
    /**
     * This is bit 1, tested by isPowerSavingEnabled; MODE_SCREEN | MODE_POWER, which is 3, enables
     * both.
     */
    public static final byte MODE_POWER = 0x2;
    /**
     * It is set once by init's compareAndSet and never cleared in this class, so only the first
     * init performs setup.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Bit flags are cached here so init can replay them and the two enabled checks can answer on
     * the caller's thread.
     */
    private static int sPowerModule = 0;
    private static boolean sUseEip = false;
    private static boolean sTrackerEnabled = true;
    private static boolean sActivityDurationAutoStat = false;
    /**
     * Session timeout in milliseconds, 30 s unless setSessionTimeoutMillis changes it.
     */
    private static long sSessionTimeoutMillis = 30 * 1000;
    /**
     * Holds the last identifier passed to setIdentifier; initByComponent reuses it when it has to
     * run init itself.
     */
    private static IIdentifier mIdentifier = null;
    /**
     * Read only in init's first run, so it must be set before init to start page exposure
     * tracking.
     */
    private static boolean isObserverActivity = false;
    private static boolean sOverSea = false;
    /**
     * Null until init resolves it; Tracker uses it to fill events that carry no module id.
     */
    private static String sModuleId;
    /**
     * Holds the caller's list itself; it stays null until setFirstLaunchEvent accepts a list.
     */
    private static ArrayList<String> sFirstLaunchEvent;

    private TrackerConfig() {
    }

    /**
     * Returns the stored reference, not a copy, so changes made through it alter what init
     * replays.
     */
    public static ArrayList<String> getFirstLaunchEvent() {
        return sFirstLaunchEvent;
    }

    public static String getModuleId() {
        return sModuleId;
    }

    public static long getSessionTimeoutMillis() {
        return sSessionTimeoutMillis;
    }

    /**
     * 初始化vcode
     *
     * @param application 应用上下文
     * @param isTest 是否测试
     * @param identifier 自定义标识符
     */
    public static void init(Application application, boolean isTest ,IIdentifier identifier) {
        // The cast selects the Context overload; the Application type adds no extra handling.
        init((Context) application ,isTest,identifier);
    }

    /**
     * 组件化初始化接口
     *
     * @param application 应用上下文
     * @param isTest 是否测试
     * @param moduleInfo 组件信息
     */
    public static void initByComponent(final Context application,
        final boolean isTest, final ModuleInfo moduleInfo) {
        // This check takes no lock, but init's compareAndSet still lets only one caller run setup;
        // a caller that loses that race falls into init's else branch and only re-sets the
        // identifier.
        if (!isInit.get()) {
            LogUtil.i(TAG, "vcode not init yet, init vcode first!");
            // Uses the identifier kept from an earlier setIdentifier call, which may be null.
            init(application ,isTest , mIdentifier);
        }
        // The component task is submitted after init has submitted its own task, and it is skipped
        // when no config service exists yet.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.initByComponent(moduleInfo);
                }
            }
        });
    }

    /**
     * 初始化 Visualization
     *
     * @param context context
     * @param id moduleid
     */
    private static void initVisualization(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }

        try {
            // The class is loaded by name, so it is optional. If the class, getInstance or create
            // is missing, or a call throws, only a debug line is logged and init goes on.
            Class c = Class.forName("com.vivo.vcode.visualization2.VcodeVisualAPI");
            Method getMethod = c.getDeclaredMethod("getInstance");
            getMethod.setAccessible(true);
            // Invoking with a null target treats getInstance as static; setAccessible above
            // permits a non-public declaration, whereas create must be public because getMethod
            // finds only public members.
            Object obj = getMethod.invoke(null);
            Method create = c.getMethod("create", Context.class, String.class);
            create.invoke(obj, context, id);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            LogUtil.d(TAG, "initVisualization：" + e.getMessage());
        }
    }

    /**
     * 是否开启省电模式
     *
     * @return 是否开启
     */
    public static boolean isPowerSavingEnabled() {
        // Shifts bit 1 down to bit 0 and takes the remainder by 2: module 2 or 3 gives 1
        // (enabled), while module 1 gives 0 (disabled).
        int flag = (sPowerModule >> 1) % 2;
        return flag == 1;
    }

    /**
     * 是否开启熄灭屏
     *
     * @return 是否开启
     */
    public static boolean isScreenEnabled() {
        // The remainder by 2 is bit 0: 1 and 3 count as enabled, 0 and 2 do not.
        return (sPowerModule % 2) == 1;
    }

    /**
     * tracker是否开启
     *
     * @return 是否开启
     */
    public static boolean isTrackerEnabled() {
        return sTrackerEnabled;
    }

    /**
     * Activity自动统计时长开关
     *
     * @param b b
     */
    public static void setActivityDurationAutoStat(boolean b) {
        // No task is queued when the value is unchanged. Because the default is false, setting
        // false first sends nothing, and init replays the cached value anyway.
        if (sActivityDurationAutoStat == b) {
            return;
        }
        sActivityDurationAutoStat = b;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.setActivityDurationAutoStat(b);
                }
            }
        });
    }

    /**
     * 动态调整缓存数
     *
     * @param cache   缓存数量
     * @param batch batch
     */
    public static void setBatchParam(final int cache, final int batch) {
        // Unlike the other setters, this value is not cached. If no config service exists when the
        // task runs, it is lost, and init has nothing to replay.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.setBatchParam(cache, batch);
                }
            }
        });
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setCustomIdentifier(final String umidDefault, final String macDefault,
            final String oaidDefault,
            final String imeiDefault, final String vaidDefault, final String ouidDefault,
            final String imeiSecondDefault,
            final String emmcidDefault, final String serialDefault) {
    }

    /**
     * 开启debug模式
     */
    public static void setDebug() {
        TestUtil.setLogDebug();
    }

    /**
     * 设置首次启动事件
     *
     * @param eventId 启动事件
     */
    public static void setFirstLaunchEvent(final ArrayList<String> eventId) {
        // A null or empty list is refused, and a single illegal id rejects the whole list, leaving
        // any earlier list in place.
        if (eventId == null || eventId.size() < 1) {
            LogUtil.e(TAG, "setFirstLaunchEvent invalid params");
            return;
        }
        for (String event : eventId) {
            if (!RuleUtil.isLegalEventId(event)) {
                LogUtil.e(TAG, "setFirstLaunchEvent invalid eventId:" + event);
                return;
            }
        }
        // Cached before queuing, so an init task that runs later still replays it.
        sFirstLaunchEvent = eventId;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.setFirstLaunchEvent(eventId);
                }
            }
        });
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setIdentifier(int type) throws IllegalAccessException {
    }

    /**
     * 设置log打印限制
     *
     * @param b 限制
     */
    public static void setLogLimit(boolean b) {
        LogUtil.setLogLimit(b);
    }

    /**
     * 是否监听activity
     *
     * @param observerActivity 监听activity
     */
    public static void setObserverActivity(boolean observerActivity) {
        // Only stored; nothing is sent to the config service.
        isObserverActivity = observerActivity;
    }

    /**
     * 海外设置
     */
    public static void setOverSea() {
        // Nothing in this class clears the flag; the task reads the field when it runs rather than
        // capturing a value.
        sOverSea = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.setOverSea(sOverSea);
                }
            }
        });
    }

    /**
     * 设置熄灭屏相关埋点
     *
     * @param module module
     */
    public static void setPowerModule(final int module) {
        // Cached first, so isScreenEnabled and isPowerSavingEnabled answer from the new value at
        // once; no range check is applied.
        sPowerModule = module;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.setPowerModule(module);
                }
            }
        });
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setPowerSavingEnable(boolean help) throws IllegalAccessException {
    }

    /**
     * 设置会话过期时间
     *
     * @param time ms
     */
    public static void setSessionTimeoutMillis(final long time) {
        // Any long is accepted, including zero or negative values, and is forwarded unchanged.
        sSessionTimeoutMillis = time;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.setSessionTimeoutMillis(time);
                }
            }
        });
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setStopEmmcid() throws IllegalAccessException {
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setStopImei() throws IllegalAccessException {
    }

    /**
     * 设置tracker开关
     *
     * @param b b
     */
    public static void setTrackerEnable(final boolean b) {
        // Tracker.onDataEvent reads this static field, so the switch applies to data events
        // immediately, ahead of the queued service update.
        sTrackerEnabled = b;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.setTrackerEnable(b);
                }
            }
        });
    }

    /**
     * 启用EIP
     */
    public static void setUseEip(final boolean b) {
        sUseEip = b;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    config.setUseEip(b);
                }
            }
        });
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setVivoIdentifier() {
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static void setIdentifier(String identifier, int identifierType) {
    }

    /**
     * 设置自定义标识符
     *
     * @param identifier 自定义标识符
     */
    public static void setIdentifier(final IIdentifier identifier) {
        // The identifier reaches IdentifierManager only if a config service exists when the task
        // runs; otherwise it survives only in mIdentifier, for initByComponent's fallback init.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TrackerServices.getTrackerConfig() != null) {
                    if (null != identifier) {
                        IdentifierManager.getInstance().setIdentifier(identifier);
                    } else {
                        IdentifierManager.getInstance().setIdentifier(null);
                    }
                }
            }
        });
        // Stored on the caller's thread after queuing, whatever the task later finds.
        mIdentifier = identifier;
    }

    /**
     * 初始化vcode
     *
     * @param context       应用上下文
     * @param isTest        是否测试
     * @param identifier    自定义标识符
     */
    public static void init(final Context context, final boolean isTest , IIdentifier identifier){
        // Only the first call does setup; later calls, whatever their context or isTest, only
        // update the identifier.
        if (isInit.compareAndSet(false, true)) {
            // Resolved synchronously so Tracker can fill module ids as soon as init returns,
            // before the background setup finishes.
            sModuleId = ModuleUtil.getMyModuleId(context);
            if (sModuleId == null) {
                LogUtil.i(TAG, "self-app moduleId not defined");
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The direct-boot helper must run before its global context is read. If that
                    // context is null, setup stops here, and because isInit is already true,
                    // calling init again does not repeat it.
                    DirectBootCompat.appInit(context);
                    Context deContext = DirectBootCompat.getGlobalContext();
                    if (deContext == null) {
                        LogUtil.i(TAG, " DContext empty");
                        return;
                    }
                    LogUtil.i(TAG, "init sdk :" + 31004L);
                    TrackerServices.init(deContext);
                    ITrackerConfig config = TrackerServices.getTrackerConfig();
                    if (config != null) {
                        // The identifier from this init call is applied to IdentifierManager
                        // before any settings are replayed.
                        if (null != identifier) {
                            IdentifierManager.getInstance().setIdentifier(identifier);
                        } else {
                            IdentifierManager.getInstance().setIdentifier(null);
                        }
                        // Settings are read from the static fields when this task runs, so setters
                        // called before init, or between init returning and this point, are all
                        // included. config.init comes only after they are applied.
                        config.setTrackerEnable(sTrackerEnabled);
                        config.setPowerModule(sPowerModule);
                        config.setOverSea(sOverSea);
                        config.setUseEip(sUseEip);
                        config.setSessionTimeoutMillis(sSessionTimeoutMillis);
                        config.setActivityDurationAutoStat(sActivityDurationAutoStat);
                        // A first-launch list is sent only if setFirstLaunchEvent accepted one.
                        if (sFirstLaunchEvent != null) {
                            config.setFirstLaunchEvent(sFirstLaunchEvent);
                        }
                        config.init(31004L, 31004L, deContext);
                    }
                }
            });
            Context appContext = context;
            // Page exposure tracking starts only when the context is an Application and
            // setObserverActivity(true) was called before this init; sModuleId may still be null
            // here.
            if (appContext instanceof Application && isObserverActivity) {
                PageExposureTracker.getInstance().init((Application) appContext, sModuleId);
            }
            // Runs on the caller's thread, so it does not wait for the background setup queued
            // above.
            NativeTransfer.init(sModuleId, isTest);
        } else {
            LogUtil.i(TAG, "has already init! not init again!");
            setIdentifier(identifier);
        }
    }

    /**
     * 组件化初始化接口
     *
     * @param application   应用上下文
     * @param isTest        是否测试
     * @param moduleInfo    组件信息
     */
    public static void initByComponent(Application application, boolean isTest, ModuleInfo moduleInfo) {
        initByComponent((Context) application, isTest, moduleInfo);
    }

}
