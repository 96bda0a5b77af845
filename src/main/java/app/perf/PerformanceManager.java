/*
 * Picks perf-lock parameter arrays and submits them to several VperfHelper instances. The choice
 * depends on the platform string, the product model, settings modes and feature flags, and several
 * paths clamp the duration to 60000 ms. A lazily created singleton owns five helper fields:
 * mainPerf for general boosts, cpuBoostPerf for a boost filled with the process and render thread
 * ids, cpuLimitPerf and homePerf for limit and exit requests, and loadPerf for a one-shot loader
 * boost. Some requests run on UI_BOOST_EXECUTOR and others on the caller's thread, and each
 * release method drops the helpers that the matching require methods used. The parameter tables
 * are public static mutable arrays, and several methods overwrite slots in them, so a written
 * value stays for every later call; a separate path sends a force-FPSGO code to SurfaceFlinger
 * through a raw binder transaction.
 */
package app.perf;

import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.Trace;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;

import java.util.Arrays;
import java.util.List;

import launcher.config.LauncherConfig;
import log2.Logger;
import app.util3.LauncherUtilities;
import app.util3.SystemPropertyUtils;

/**
 * Manager of {@link VperfHelper} for launcher application.
 */
public final class PerformanceManager {

    private static final String TAG = "PerformanceManager";

    /**
     * Evaluated once at class initialisation from a system property; the "unknown" default makes
     * it false when the property is absent. Only applyPerfParams reads it, and there it is tested
     * before any platform string.
     */
    public static final boolean isQcom = "QCOM".equals(
            SystemPropertyUtils.getProperty("ro.vivo.product.solution", "unknown"));
    public static final List<String> sm8xxList = Arrays.asList("SM8450", "SM8475", "SM8250", "SM8550");
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed object.
     */
    public static volatile PerformanceManager instance;
    /**
     * The constructor sets this in every case, and it receives most boost arrays, so releasing it
     * drops every general boost at once.
     */
    public VperfHelper mainPerf = null;
    /**
     * Created only when BoostThreadHelper.isQcomFlag is set; otherwise it stays null and every
     * mainPidParams request is skipped.
     */
    public VperfHelper cpuBoostPerf = null;
    /**
     * This and homePerf exist only when LauncherUtilities.isFeatureFlagK() is true; without them,
     * limit, exit and home requests still apply the mainPerf part but drop their own part
     * silently.
     */
    public VperfHelper cpuLimitPerf = null;
    public VperfHelper homePerf = null;
    /**
     * Always created, and both requireLoaderPerf and releaseLoader use it without a null check.
     */
    public VperfHelper loadPerf;
    /**
     * Looked up only when BoostThreadHelper.isMtkFlag is set; when it is null, setForceFpsGo logs
     * and returns without sending anything.
     */
    public IBinder surfaceFlinger;
    /**
     * Written on the boost executor inside setForceFpsGo and read from caller threads by
     * enableForceFPSGO and releaseFpsGo, hence volatile; it is true only after code 1060 was sent.
     */
    public volatile boolean fpsGoRequired = false;
    /**
     * Guards requireLoaderPerf so that the loader lock is acquired once; only releaseLoader clears
     * it.
     */
    public boolean hasRequiredLoadPerf;

    public PerformanceManager() {
        mainPerf = new VperfHelper();
        if (LauncherUtilities.isFeatureFlagK()) {
            cpuLimitPerf = new VperfHelper();
            homePerf = new VperfHelper();
        }
        if (BoostThreadHelper.isQcomFlag) {
            cpuBoostPerf = new VperfHelper();
        }
        if (BoostThreadHelper.isMtkFlag) {
            surfaceFlinger = ServiceManager.getService("SurfaceFlinger");
        }
        loadPerf = new VperfHelper();
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from building two instances.
     */
    public static PerformanceManager getInstance() {
        if (instance == null) {
            synchronized (PerformanceManager.class) {
                if (instance == null) {
                    instance = new PerformanceManager();
                }
            }
        }
        return instance;
    }

    /**
     * vPerf for launcher boost.
     */
    public void require(int duration, String caller) {
        // Same as requireWithSF with requireSF forced to false, so selectRequireParams returns the
        // non-SF table for the platform.
        requireWithSF(duration, false, caller);
    }

    /**
     * vPerf for launcher boost with SF boost.
     */
    public void requireWithSF(int duration, boolean requireSF, String caller) {
        Logger.i("PerformanceManager", "require------>duration:" + duration + ",requireSFPerf:" + requireSF + ",caller:" + caller);
        // A zero or negative duration does nothing, not even a lock request, although the line
        // above still logs it.
        if (duration > 0) {
            // For example, 90000 becomes 60000 and 500 stays 500.
            int min = Math.min(duration, 60000); // Max 60S
            // The platform is read fresh on every call, so a change in LauncherConfig takes effect
            // on the next request.
            String platform = LauncherEnvironmentManager.getInstance().getLauncherConfig().getPlatform();
            if (mainPerf != null) {
                // Runs on the caller's thread, unlike requireAsync; on a platform none of the
                // three checks match, it gets defaultParams or defaultBoostParams.
                mainPerf.perfLockAcquireSafe(min, selectRequireParams(requireSF, platform));
            }
        }
    }

    /**
     * vPerf for launcher boost; the form the folder animations call.
     */
    public void requirePerf(int duration, String caller) {
        require(duration, caller);
    }

    /**
     * vPerf for launcher boost with SF boost; the form the menu container calls.
     */
    public void requirePerfWithSf(int duration, boolean requireSF, String caller) {
        requireWithSF(duration, requireSF, caller);
    }

    /**
     * vPerf for the unlock fly-in and fly-out animations, with SF boost when asked.
     */
    public void requireAppStartPerf(int duration, boolean requireSF) {
        // The fixed caller string only labels the log line written by requireWithSF.
        requireWithSF(duration, requireSF, "requireAppStartPerf");
    }

    /**
     * vPerf for launcher boost while a page begins moving.
     */
    public void requireDefaultPerf(int duration) {
        require(duration, "requireDefaultPerf");
    }

    /**
     * vPerf for launcher boost; the form the recents helper calls.
     */
    public void boost(int duration) {
        // Goes through requireBoost, so the work is posted to UI_BOOST_EXECUTOR with no SF table,
        // no FPSGO and no CPU limit.
        requireBoost(duration);
    }

    /**
     * vPerf for exiting an app; the form the recents helper calls.
     */
    public void requireExitApp(int waitTime) {
        requireForExitApp(waitTime);
    }

    /**
     * vPerf for boost before starting an app.
     */
    public void requireBeforeAppStart(int waitTime) {
        // The string is built only when logging is on, so a normal call pays only for the acquire.
        if (Logger.isLoggable) {
            StringBuilder paramsStr = new StringBuilder();
            for (int i = 0; i < beforeAppStartParams.length; ++i) {
                // Indices 5, 7 and the last one are printed in decimal and all others in hex, each
                // followed by ", "; for example, index 5 prints "2054", while 4095 at index 9
                // prints "fff".
                if (i == 5 || i == 7 || i == beforeAppStartParams.length - 1) {
                    paramsStr.append(beforeAppStartParams[i]).append(", ");
                } else {
                    paramsStr.append(Integer.toHexString(beforeAppStartParams[i])).append(", ");
                }
            }
            Logger.i(TAG, "requireBeforeAppStart--->perfParam:" + paramsStr);
        }
        // Unlike requireWithSF, waitTime is not clamped here, and mainPerf is used without a null
        // check; a non-positive waitTime skips the acquire but not the log.
        if (waitTime > 0) {
            mainPerf.perfLockAcquireAsync(waitTime, beforeAppStartParams);
        }
    }

    /**
     * vPerf for CPU frequency boost.
     */
    public void requireTouchBoost(int duration) {
        if (mainPerf != null) {
            mainPerf.perfLockAcquireAsync(duration, scrollParams);
        }
    }

    /**
     * vPerf for boost with the given GPU level.
     */
    public void requireGPULevel(int duration, int level) {
        if (mainPerf != null) {
            // Slots 1 and 3 of the shared static array are overwritten before the acquire, so the
            // level stays in gpuBoostParams for any later caller; for example,
            // requireGPULevel(200, 5) leaves both slots at 5.
            gpuBoostParams[1] = level;
            gpuBoostParams[3] = level;
            mainPerf.perfLockAcquireAsync(duration, gpuBoostParams);
        }
    }

    /**
     * vPerf for boost recents scroll.
     */
    public void requireRecentsScroll(int duration) {
        if (mainPerf != null) {
            // Branch order matters: with both GPU and SF flags set, gpuFlagParams holds the GPU
            // pairs and the same last pair as resetBoostParams, so one acquire covers both;
            // otherwise only the first set flag among GPU, SF and CPU is used, and with none set
            // nothing happens.
            if (FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_GPU && FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_SF) {
                gpuFlagParams[1] = FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_GPU_LEVEL;
                gpuFlagParams[3] = FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_GPU_LEVEL;
                mainPerf.perfLockAcquireAsync(duration, gpuFlagParams);
            } else if (FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_GPU) {
                requireGPULevel(duration, FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_GPU_LEVEL);
            } else if (FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_SF) {
                requireSfBoost(duration);
            } else if (FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_CPU) {
                requireTouchBoost(duration);
            }
        }
    }

    // Perf lock parameters: each opcode is followed by its value.
    public static int[] gpuBoostParams = {
        1115701248, 1,
        1115717632, 1
    };

    /**
     * Three pairs, each with value 1200; only requireTouchBoost sends this array.
     */
    public static int[] scrollParams = {
        1082130432, 1200,
        1082130688, 1200,
        1082130944, 1200
    };

    /**
     * Sent by requireSfBoost, requirePresetBoost and requireResetBoost; the same pair also closes
     * many of the platform tables below.
     */
    public static int[] resetBoostParams = {
        -268172288, 3
    };

    /**
     * vPerf for SF boost.
     */
    public void requireSfBoost(int duration) {
        // Asynchronous and unclamped; this body is the same as requirePresetBoost's.
        if (mainPerf != null) {
            mainPerf.perfLockAcquireAsync(duration, resetBoostParams);
        }
    }

    /**
     * vPerf for SF boost, same parameters as {@link #requireSfBoost(int)}.
     */
    public void requirePresetBoost(int duration) {
        if (mainPerf != null) {
            mainPerf.perfLockAcquireAsync(duration, resetBoostParams);
        }
    }

    /**
     * vPerf for CPU limit.
     */
    public void requireCPULimit(int duration, int maxBigFreq) {
        // Both values must be positive, or nothing happens and nothing is logged. Callers such as
        // requireAsync pass a clamped duration, but this method does not clamp it itself.
        if (maxBigFreq > 0 && duration > 0) {
            // This overwrites the shared static array, so the last requested frequency stays in
            // cpuLimitParams until the next call.
            cpuLimitParams[1] = maxBigFreq;
            if (Logger.isLoggable) {
                StringBuilder cpuLimitParamsStr = new StringBuilder();
                for (int i = 0; i < cpuLimitParams.length; ++i) {
                    // Slots 1 and 3 are printed in decimal and the rest in hex; for example, a
                    // maxBigFreq of 1800 shows as "1800", while the opcodes show as hex words.
                    if (i == 1 || i == 3) {
                        cpuLimitParamsStr.append(cpuLimitParams[i]).append(", ");
                    } else {
                        cpuLimitParamsStr.append(Integer.toHexString(cpuLimitParams[i])).append(", ");
                    }
                }
                Logger.i(TAG, "requireCpuLimit--->duration:" + duration + ",perfParam:" + cpuLimitParamsStr);
            }
            // When the feature flag left cpuLimitPerf null, the request is dropped after logging.
            if (cpuLimitPerf != null) {
                cpuLimitPerf.perfLockAcquireSafe(duration, cpuLimitParams);
            }
        }
    }

    /**
     * vPerf for CPU limit, acquired asynchronously.
     */
    public void requireCPUFreqLimit(int duration, int maxPrimeFreq) {
        // Writes cpuLimitBaseParams, a separate array with the same starting contents, so this
        // asynchronous path and requireCPULimit never overwrite each other's frequency.
        if (maxPrimeFreq > 0 && duration > 0) {
            cpuLimitBaseParams[1] = maxPrimeFreq;
            if (cpuLimitPerf != null) {
                cpuLimitPerf.perfLockAcquireAsync(duration, cpuLimitBaseParams);
            }
        }
    }

    /**
     * vPerf for launcher boost with CPU limit and force FPSGO.
     */
    public void requireLaunchBoost(int duration, int primeLimitFreq, boolean requireSF) {
        // The only path here that asks requireAsync to force FPSGO; primeLimitFreq becomes the CPU
        // limit unless it is -1.
        requireAsync(duration, requireSF, true, primeLimitFreq);
    }

    /**
     * vPerf for launcher boost.
     */
    public void requireBoost(int duration) {
        // -1 is the sentinel that makes requireAsync skip requireCPULimit.
        requireAsync(duration, false, false, -1);
    }

    /**
     * vPerf for launcher boost on the boost executor.
     */
    public void requireAsync(int waitTime, boolean requireSF, boolean forceFpsGo, int maxFrequency) {
        // The caller returns at once; the captured arguments are read later on the executor
        // thread, in the order the tasks were posted.
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The check sits inside the task, so a non-positive waitTime still posts a task,
                // and that task then does nothing, trace included.
                if (waitTime > 0) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "perfLockAcquire");
                    final int min = Math.min(waitTime, 60000);
                    LauncherConfig launcherConfig = LauncherEnvironmentManager.getInstance().getLauncherConfig();
                    if (mainPerf != null) {
                        // selectBoostParams receives the whole config because, besides the
                        // platform, it reads the model, the hardware platform and the settings
                        // modes.
                        mainPerf.perfLockAcquireSafe(min, selectBoostParams(requireSF, launcherConfig));
                    }
                    // Fill in the process id and render thread id once
                    if (BoostThreadHelper.isQcomFlag && BoostThreadHelper.getRenderThreadTid() > 0) {
                        // Slot 1 still at zero means the ids were never filled; after the first
                        // fill, the process id and the render thread id recorded then are kept for
                        // every later call.
                        if (mainPidParams[1] == 0) {
                            mainPidParams[1] = android.os.Process.myPid();
                            mainPidParams[3] = BoostThreadHelper.getRenderThreadTid();
                        }
                        if (cpuBoostPerf != null) {
                            cpuBoostPerf.perfLockAcquireSafe(min, mainPidParams);
                        }
                    }
                    // Any value other than -1 reaches requireCPULimit with the clamped duration,
                    // and that method ignores zero and negative frequencies.
                    if (maxFrequency != -1) {
                        requireCPULimit(min, maxFrequency);
                    }
                    if (forceFpsGo) {
                        // Because this already runs on UI_BOOST_EXECUTOR, setForceFpsGo runs its
                        // transaction inline instead of posting another task.
                        enableForceFPSGO();
                    }
                    // Pairs with the traceBegin above; both sit inside the waitTime check, so the
                    // trace sections stay balanced.
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }
        });
    }

    /**
     * vPerf for exiting an app.
     */
    public void requireForExitApp(int waitTime) {
        LogUtils.d(TAG, "requireForExitApp");
        // applyPerfParams clamps for mainPerf, but the homePerf request below gets the unclamped
        // waitTime.
        if (waitTime > 0) {
            // With cpuRelease false, the PD2359 power-save table in applyPerfParams is never
            // chosen on this path.
            applyPerfParams(waitTime, false);
            if (homePerf != null) {
                // exitParams is the last two pairs of the limit arrays without the frequency pair,
                // so no frequency slot is written here.
                homePerf.perfLockAcquireAsync(waitTime, exitParams);
            }
        }
    }

    /**
     * vPerf for limit cpu with wait time.
     */
    public void requireTimedCPULimit(int waitTime, int primeFreq) {
        if (waitTime > 0) {
            // cpuRelease true lets applyPerfParams choose pd2359Params on a matching product in
            // power-save mode.
            applyPerfParams(waitTime, true);
            if (cpuLimitPerf != null) {
                // cpuReleaseParams is shared with requireHomeCPULimit, so whichever ran last
                // decides slot 1; unlike requireCPULimit, primeFreq is not checked for being
                // positive.
                cpuReleaseParams[1] = primeFreq;
                cpuLimitPerf.perfLockAcquireAsync(waitTime, cpuReleaseParams);
            }
        }
    }

    /**
     * Vperf for limit home cpu.
     */
    public void requireHomeCPULimit(int wTime, int primeFreq) {
        if (wTime > 0) {
            applyPerfParams(wTime, true);
            if (homePerf != null) {
                // Writes the same shared cpuReleaseParams slot as requireTimedCPULimit, but sends
                // it through homePerf, so releaseCpuLimitForHome drops it and releaseCpuLimit does
                // not.
                cpuReleaseParams[1] = primeFreq;
                homePerf.perfLockAcquireAsync(wTime, cpuReleaseParams);
            }
        }
    }

    /**
     * vPerf for back to recents.
     */
    public void requireForRecents(int wTime) {
        LogUtils.d(TAG, "requireForRecents");
        if (wTime > 0) {
            applyPerfParams(wTime, false);
            // Uses cpuLimitPerf rather than homePerf, so releaseCpuLimit, release or releaseAsync
            // drops this lock, while releaseCpuLimitForHome leaves it in place.
            if (cpuLimitPerf != null) {
                cpuLimitPerf.perfLockAcquireAsync(wTime, exitParams);
            }
        }
    }

    /**
     * vPerf for back to home.
     */
    public void requireForBackToHome(int wTime) {
        if (wTime > 0) {
            applyPerfParams(wTime, false);
            if (homePerf != null) {
                // Sent through homePerf, so releaseCpuLimitForHome or releaseAll drops it.
                homePerf.perfLockAcquireAsync(wTime, exitParams);
            }
        }
    }

    /**
     * vPerf for launcher boost with CPU limit; a short limit holds it for 150ms only.
     */
    public void requireWithCpuLimit(int duration, boolean shortCpuLimit) {
        if (duration > 0) {
            // The full clamped value goes to mainPerf; min may be shortened below only for the
            // limit and pid requests.
            int min = Math.min(duration, 60000); // Max 60S
            String platform = LauncherEnvironmentManager.getInstance().getLauncherConfig().getPlatform();
            if (mainPerf != null) {
                // Uses acquirePerfLock on the caller's thread; compared with requireCpuBoost, the
                // erd9815 branch here sends erd9815CpuParams, and no inline platform branch
                // exists.
                if (isSm8450(platform)) {
                    mainPerf.acquirePerfLock(min, sm8450Params);
                } else if (isErd9630(platform)) {
                    mainPerf.acquirePerfLock(min, erd9630Params);
                } else if (isErd9815(platform)) {
                    mainPerf.acquirePerfLock(min, erd9815CpuParams);
                } else {
                    mainPerf.acquirePerfLock(min, defaultParams);
                }
            }
            // For example, a duration of 800 with shortCpuLimit gives mainPerf 800 ms and gives
            // both the cpuLimitPerf and the cpuBoostPerf requests 150 ms.
            if (shortCpuLimit) {
                min = 150;
            }
            if (cpuLimitPerf != null) {
                cpuLimitPerf.perfLockAcquireAsync(min, exitParams);
            }
            if (BoostThreadHelper.isQcomFlag && BoostThreadHelper.getRenderThreadTid() > 0) {
                // Same one-time fill of the process and render thread ids as in requireAsync and
                // applyPerfParams; all three share mainPidParams.
                if (mainPidParams[1] == 0) {
                    mainPidParams[1] = android.os.Process.myPid();
                    mainPidParams[3] = BoostThreadHelper.getRenderThreadTid();
                }
                if (cpuBoostPerf != null) {
                    cpuBoostPerf.acquirePerfLock(min, mainPidParams);
                }
            }
        }
    }

    /**
     * vPerf for loader, acquired only once until {@link #releaseLoader()}.
     */
    public void requireLoaderPerf(String caller) {
        // The log line is written even when the early return below skips the acquire.
        Logger.i("PerformanceManager", "requireLoaderVPerf caller:" + caller + ",pid:"
                + android.os.Process.myPid() + ",mHasRequiredLoadPerf:" + hasRequiredLoadPerf);
        // A second call before releaseLoader returns here, so the loader lock is never stacked.
        if (hasRequiredLoadPerf) {
            return;
        }
        // The process id is written once into the shared array and kept even after releaseLoader.
        if (loaderParams[1] == 0) {
            loaderParams[1] = android.os.Process.myPid();
        }
        // The fixed 101000 ms is not clamped to 60000 like the other paths, and no platform table
        // is chosen.
        loadPerf.perfLockAcquireSafe(101000, loaderParams);
        hasRequiredLoadPerf = true;
    }

    /**
     * vPerf for CPU boost by platform.
     */
    public void requireCpuBoost(int duration) {
        // Only mainPerf is used, with no CPU limit and no pid request; a non-positive duration
        // does nothing.
        if (duration > 0) {
            int min = Math.min(duration, 60000); // Max 60S
            String platform = LauncherEnvironmentManager.getInstance().getLauncherConfig().getPlatform();
            if (mainPerf != null) {
                // The platform order matches requireWithCpuLimit, except that erd9815 gets the
                // plain erd9815Params, an inline platform string gets sdm768Params, and the
                // fallback is defaultCpuParams.
                if (isSm8450(platform)) {
                    mainPerf.perfLockAcquireSafe(min, sm8450Params);
                } else if (isErd9630(platform)) {
                    mainPerf.perfLockAcquireSafe(min, erd9630Params);
                } else if (isErd9815(platform)) {
                    mainPerf.perfLockAcquireSafe(min, erd9815Params);
                } else if ("SDM768".equals(platform)) {
                    mainPerf.perfLockAcquireSafe(min, sdm768Params);
                } else {
                    mainPerf.perfLockAcquireSafe(min, defaultCpuParams);
                }
            }
        }
    }

    /**
     * Shared mainPerf step of the exit, recents, home and timed-limit requests; the platform is
     * only compared when the isQcom property test fails, so on those devices the erd checks never
     * run.
     */
    public final void applyPerfParams(int waitTime, boolean cpuRelease) {
        final int min = Math.min(waitTime, 60000); // Max 60S
        String platform = LauncherEnvironmentManager.getInstance().getLauncherConfig().getPlatform();
        if (mainPerf != null) {
            if (isQcom) {
                // On this platform benchmark mode wins over power-save mode, and otherwise
                // sm8650DefaultParams is sent.
                if (isSm8650(platform)) {
                    if (LauncherSettingsObserver.getInstance().isBenchMarkMode()) {
                        mainPerf.perfLockAcquireAsync(min, sm8650EParams);
                    } else if (LauncherSettingsObserver.getInstance().isNormalPowerSaveMode()) {
                        mainPerf.perfLockAcquireAsync(min, sm8650TParams);
                    } else {
                        mainPerf.perfLockAcquireAsync(min, sm8650DefaultParams);
                    }
                } else {
                    // The two tables differ only in the value after the 1115701248 opcode, 7 for a
                    // matching product and 0 otherwise.
                    int[] param = FeatureUtils.isProductAny("PD2352") ? pd2352GpuParams : pd2352DefaultParams;
                    mainPerf.perfLockAcquireAsync(min, param);
                }
            } else if (isErd9630(platform)) {
                mainPerf.perfLockAcquireAsync(min, erd9630Params);
            } else if (isErd9815(platform)) {
                mainPerf.perfLockAcquireAsync(min, erd9815CpuParams);
            } else {
                // cpuRelease is true only from requireTimedCPULimit and requireHomeCPULimit, and
                // all three conditions are needed for pd2359Params.
                if (cpuRelease && FeatureUtils.isProductAny("PD2359")
                        && LauncherSettingsObserver.getInstance().isNormalPowerSaveMode()) {
                    mainPerf.perfLockAcquireAsync(min, pd2359Params);
                } else {
                    mainPerf.perfLockAcquireAsync(min, defaultParams);
                }
            }
        }
        // Fill in the process id and render thread id once
        if (BoostThreadHelper.isQcomFlag && BoostThreadHelper.getRenderThreadTid() > 0) {
            // Same one-time fill of the shared mainPidParams as in requireAsync; the acquire below
            // is asynchronous and uses the clamped min.
            if (mainPidParams[1] == 0) {
                mainPidParams[1] = android.os.Process.myPid();
                mainPidParams[3] = BoostThreadHelper.getRenderThreadTid();
            }
            if (cpuBoostPerf != null) {
                cpuBoostPerf.perfLockAcquireAsync(min, mainPidParams);
            }
        }
    }

    /**
     * Enable SurfaceFlinger's force FPSGO if it is not enabled yet.
     */
    public void enableForceFPSGO() {
        // Only models that pass isPd2207 take part; other devices never send FPSGO codes.
        if (isPd2207()) {
            Logger.i(TAG, "enableForceFPSGO mFpsGoRequired:" + fpsGoRequired);
            // Skips the send while an earlier 1060 is recorded; the flag changes only once
            // setForceFpsGo's task has run.
            if (!fpsGoRequired) {
                // 1060 is the code that setForceFpsGo records as enabled; releaseFpsGo sends 0 to
                // clear it.
                setForceFpsGo(1060);
            }
        }
    }

    /**
     * Check model.
     */
    public final boolean isPd2207() {
        String productModel = LauncherEnvironmentManager.getInstance().getLauncherConfig().getProductModel();
        // Matches on a substring, so any model string containing the text passes; it also needs
        // BoostThreadHelper.isMtkFlag.
        return BoostThreadHelper.isMtkFlag && productModel != null && productModel.contains("PD2207");
    }

    /**
     * Check model.
     */
    public final boolean isPd2352() {
        String productModel = LauncherEnvironmentManager.getInstance().getLauncherConfig().getProductModel();
        // Unlike isPd2207, no platform flag is required; only the substring test on the model
        // decides.
        return productModel != null && productModel.contains("PD2352");
    }

    /**
     * set Surface Flinger's Force fps go.
     */
    public final void setForceFpsGo(final int code) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "setForceFPSGO--->code:" + code + ",mFlinger:" + surfaceFlinger);
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setForceFPSGO_" + code);
                // Without a SurfaceFlinger binder nothing is sent, and fpsGoRequired keeps its old
                // value.
                if (surfaceFlinger != null) {
                    Parcel data = Parcel.obtain();
                    // The interface token is written before the code, as a ParcelFlinger-side
                    // enforceInterface check expects the token first.
                    data.writeInterfaceToken("android.ui.ISurfaceComposer");
                    data.writeInt(code);
                    try {
                        // Transaction code 1061 with a null reply and flags 0, so it is a blocking
                        // two-way call on the executor thread and not a one-way call.
                        surfaceFlinger.transact(1061, data, null, 0);
                    } catch (Exception e) {
                        Logger.e(TAG, "setForceFPSGO Failed to set Dither params:", e);
                    } finally {
                        // Set in finally, so the flag records the requested state even when
                        // transact throws; recycle returns the parcel to its pool.
                        fpsGoRequired = (code == 1060);
                        data.recycle();
                    }
                }
                Logger.i(TAG, "setForceFPSGO done");
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        };
        // On the boost executor's own looper the task runs inline, which keeps ordering within
        // requireAsync and releaseAsync; from any other thread it is posted.
        if (Looper.myLooper() == Executors.UI_BOOST_EXECUTOR.getHandler().getLooper()) {
            runnable.run();
        } else {
            Executors.UI_BOOST_EXECUTOR.execute(runnable);
        }
    }

    /**
     * Used by applyPerfParams in benchmark mode; it has the same pairs as sm8650DefaultParams
     * except that the 1115701248 pair is missing.
     */
    public static int[] sm8650EParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2200,
        1082130688, 4095,
        1082130944, 2200,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        -268172288, 3,
        -267386880, 9
    };

    /**
     * Power-save table for applyPerfParams; it has the same opcodes as sm8650DefaultParams in a
     * different order, with values between 1920 and 3187 where the default has 4095 or 2200.
     */
    public static int[] sm8650TParams = {
        1086324736, 2,
        1082130688, 1920,
        1082147072, 2265,
        1082130432, 2438,
        1082146816, 2956,
        1082130944, 2630,
        1082147328, 3187,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -268172288, 3,
        -267386880, 9
    };

    /**
     * Benchmark-mode table for selectBoostParams; all six 4095 slots are set, there is no
     * 1115701248 pair, and the last two pairs are swapped.
     */
    public static int[] sm8650HighParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        -267386880, 9,
        -268172288, 3
    };

    /**
     * Power-save table for selectBoostParams; each opcode carries the same value as in
     * sm8650TParams, and only the order of the pairs differs.
     */
    public static int[] sm8650MidParams = {
        1086324736, 2,
        1082130432, 2438,
        1082146816, 2956,
        1082130688, 1920,
        1082147072, 2265,
        1082130944, 2630,
        1082147328, 3187,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -267386880, 9,
        -268172288, 3
    };

    /**
     * Contents are identical to pd2352DefaultParams.
     */
    public static int[] sm8650DefaultParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2200,
        1082130688, 4095,
        1082130944, 2200,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -268172288, 3,
        -267386880, 9
    };

    /**
     * Same as pd2352DefaultParams except for value 7 after the 1115701248 opcode; applyPerfParams
     * picks it on a matching product.
     */
    public static int[] pd2352GpuParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2200,
        1082130688, 4095,
        1082130944, 2200,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 7,
        -268172288, 3,
        -267386880, 9
    };

    public static int[] pd2352DefaultParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2200,
        1082130688, 4095,
        1082130944, 2200,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -268172288, 3,
        -267386880, 9
    };

    /**
     * Returned by selectBoostParams for an isPd2352 model without SF; pd2352BoostParams adds a
     * -267386880 pair before the final pair.
     */
    public static int[] pd2352Params = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 7,
        -268172288, 3
    };

    public static int[] pd2352BoostParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 7,
        -267386880, 9,
        -268172288, 3
    };

    /**
     * The erd9630 tables lack the leading 1086324736 pair; this base table is shared by both
     * selectors, requireWithCpuLimit, requireCpuBoost and applyPerfParams.
     */
    public static int[] erd9630Params = {
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535
    };

    /**
     * Adds only the final -268172288 pair to erd9630Params and is returned by selectRequireParams
     * with SF.
     */
    public static int[] erd9630BoostParams = {
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        -268172288, 3
    };

    /**
     * Adds only a -267386880 pair to erd9630Params and is returned by selectBoostParams with SF.
     */
    public static int[] erd9630LoadParams = {
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        -267386880, 9
    };

    /**
     * Fallback of selectBoostParams, also used on the mtk path with SF; all six 4095 slots and
     * both trailing pairs are set.
     */
    public static int[] noPerfParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -267386880, 9,
        -268172288, 3
    };

    /**
     * Chosen only through applyPerfParams with cpuRelease on a matching product in power-save
     * mode; its values run from 1400 to 2900, with 10 after the 1115701248 opcode.
     */
    public static int[] pd2359Params = {
        1086324736, 2,
        1082130688, 1400,
        1082147072, 1800,
        1082130432, 2000,
        1082146816, 2700,
        1082130944, 2200,
        1082147328, 2900,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 10,
        -268172288, 3
    };

    /**
     * Ends after the 1115701248 pair; sm8450BoostParams adds the -268172288 pair, and
     * sm8450HighParams adds that pair and the -267386880 pair.
     */
    public static int[] sm8450Params = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2200,
        1082130688, 4095,
        1082130944, 2200,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0
    };

    public static int[] sm8450BoostParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2200,
        1082130688, 4095,
        1082130944, 2200,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -268172288, 3
    };

    /**
     * Contents are identical to defaultBoostParams, so on an unmatched platform requireSF does not
     * change what selectRequireParams returns.
     */
    public static int[] defaultParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -268172288, 3
    };

    /**
     * Like defaultParams except for 2000 in the two slots that hold 2200 in the sm8450 tables.
     */
    public static int[] defaultLoadParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2000,
        1082130688, 4095,
        1082130944, 2000,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -268172288, 3
    };

    /**
     * Sent only by requireCpuBoost for the inline platform string; it has 2400 in three slots and
     * no 1115701248 or trailing pairs.
     */
    public static int[] sdm768Params = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2400,
        1082130688, 2400,
        1082130944, 2400,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535
    };

    /**
     * Fallback of requireCpuBoost; all six slots are 4095, and it ends after the 1128267776 pair.
     */
    public static int[] defaultCpuParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535
    };

    /**
     * One pair only, sent by requireSingleBoost.
     */
    public static int[] singleParams = {
        1082130432, 1000
    };

    /**
     * Power-save table for the mtk branch of selectBoostParams; mtk6989LowParams, returned in
     * benchmark mode, is the same without the 1115701248 pair.
     */
    public static int[] mtk6989Params = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2000,
        1082130688, 4095,
        1082130944, 2000,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 10,
        -268172288, 3
    };

    public static int[] mtk6989LowParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2000,
        1082130688, 4095,
        1082130944, 2000,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        -268172288, 3
    };

    // Index 1 takes the process id, index 3 the render thread id
    public static int[] mainPidParams = {
        1086849024, 0,
        1086849024, 0
    };

    /**
     * Slots 1 and 3 are overwritten with the recents GPU level by requireRecentsScroll; the last
     * pair matches resetBoostParams.
     */
    public static int[] gpuFlagParams = {
        1115701248, 1,
        1115717632, 1,
        -268172288, 3
    };

    /**
     * The six erd9815 pairs in their own order; the Boost table adds the -268172288 pair, the Cpu
     * table adds four other pairs, and the High table adds a -267386880 pair to the Cpu table.
     */
    public static int[] erd9815Params = {
        1082130688, 4095,
        1082147072, 4095,
        1082130432, 4095,
        1082146816, 4095,
        1082130944, 4095,
        1082147328, 4095
    };

    public static int[] erd9815BoostParams = {
        1082130688, 4095,
        1082147072, 4095,
        1082130432, 4095,
        1082146816, 4095,
        1082130944, 4095,
        1082147328, 4095,
        -268172288, 3
    };

    public static int[] erd9815CpuParams = {
        1082130688, 4095,
        1082147072, 4095,
        1082130432, 4095,
        1082146816, 4095,
        1082130944, 4095,
        1082147328, 4095,
        1077936128, 1,
        1115734016, 750,
        1342177287, 1,
        1342177288, 3
    };

    public static int[] erd9815HighParams = {
        1082130688, 4095,
        1082147072, 4095,
        1082130432, 4095,
        1082146816, 4095,
        1082130944, 4095,
        1082147328, 4095,
        1077936128, 1,
        1115734016, 750,
        1342177287, 1,
        1342177288, 3,
        -267386880, 9
    };

    /**
     * Slot 1 starts at 0 and holds the last frequency given to requireCPULimit.
     */
    public static int[] cpuLimitParams = {
        -268431360, 0,
        -268432384, 88000002,
        -268424192, 1
    };

    public static int[] cpuLimitBaseParams = {
        -268431360, 0,
        -268432384, 88000002,
        -268424192, 1
    };

    /**
     * Sent by the exit, recents and back-to-home paths and by requireWithCpuLimit; it is never
     * written.
     */
    public static int[] exitParams = {
        -268432384, 88000002,
        -268424192, 1
    };

    /**
     * Never written at run time, so its two zero value slots stay zero for every
     * requireBeforeAppStart call.
     */
    public static int[] beforeAppStartParams = {
        1090552320, 0,
        1090551808, 0,
        1082130944, 2054,
        1082130432, 2200,
        1082130688, 4095,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        -268432384, 88000002,
        -267386880, 9
    };

    /**
     * Slot 1 holds the last primeFreq from requireTimedCPULimit or requireHomeCPULimit.
     */
    public static int[] cpuReleaseParams = {
        -268431360, 0,
        -268432384, 88000002,
        -268424192, 1
    };

    /**
     * Only three platform strings are checked; any other platform, null included, falls through to
     * the default pair.
     */
    public final int[] selectRequireParams(boolean requireSF, String platform) {
        if (isSm8450(platform)) {
            return requireSF ? sm8450BoostParams : sm8450Params;
        }
        if (isErd9630(platform)) {
            return requireSF ? erd9630BoostParams : erd9630Params;
        }
        if (isErd9815(platform)) {
            return requireSF ? erd9815BoostParams : erd9815Params;
        }
        return requireSF ? defaultBoostParams : defaultParams;
    }

    public static int[] defaultBoostParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 4095,
        1082130688, 4095,
        1082130944, 4095,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -268172288, 3
    };

    /**
     * Check order decides ties: platform strings first, then the mtk switch, then the isPd2352
     * model, then sm8650, so a PD2352 model on one of the first three platforms gets the platform
     * table.
     */
    public final int[] selectBoostParams(boolean requireSF, LauncherConfig config) {
        String platform = config.getPlatform();
        // A disabled switch skips the whole mtk branch, even when the platform matches.
        boolean isMtkEnable = config.isDx3vPerfEnabled();
        if (isSm8450(platform)) {
            return requireSF ? sm8450HighParams : sm8450BoostParams;
        }
        if (isErd9630(platform)) {
            return requireSF ? erd9630LoadParams : erd9630Params;
        }
        if (isErd9815(platform)) {
            return requireSF ? erd9815HighParams : erd9815CpuParams;
        }
        if (isMtkEnable && isMtk6989(platform)) {
            // With SF on this branch, noPerfParams is returned before isSm8650Series or any mode
            // is checked.
            if (requireSF) {
                return noPerfParams;
            }
            // A matching series model or hardware platform returns defaultLoadParams without
            // looking at benchmark or power-save mode.
            if (isSm8650Series(config)) {
                return defaultLoadParams;
            }
            if (LauncherSettingsObserver.getInstance().isBenchMarkMode()) {
                return mtk6989LowParams;
            }
            if (LauncherSettingsObserver.getInstance().isNormalPowerSaveMode()) {
                return mtk6989Params;
            }
            return defaultLoadParams;
        }
        if (isPd2352()) {
            return requireSF ? pd2352BoostParams : pd2352Params;
        }
        if (isSm8650(platform)) {
            if (LauncherSettingsObserver.getInstance().isBenchMarkMode()) {
                return sm8650HighParams;
            }
            if (LauncherSettingsObserver.getInstance().isNormalPowerSaveMode()) {
                return sm8650MidParams;
            }
            // With neither mode set, the result is the same as for an unmatched platform.
            return noPerfParams;
        }
        return noPerfParams;
    }

    /**
     * Returned by selectBoostParams with SF on the sm8450 platform; it is sm8450BoostParams plus a
     * final -267386880 pair.
     */
    public static int[] sm8450HighParams = {
        1086324736, 2,
        1082146816, 4095,
        1082147072, 4095,
        1082147328, 4095,
        1082130432, 2200,
        1082130688, 4095,
        1082130944, 2200,
        1098907648, 140,
        1077936128, 1,
        1119944704, 1,
        1124073472, 255,
        1128267776, 65535,
        1115701248, 0,
        -268172288, 3,
        -267386880, 9
    };

    /**
     * Same starting contents as gpuFlagParams, but nothing writes it, so both values stay at 1.
     */
    public static int[] clampParams = {
            1115701248, 1,
            1115717632, 1,
            -268172288, 3
    };

    /**
     * This and the two methods below clamp to 60000 and acquire on the caller's thread without a
     * null check on mainPerf.
     */
    public void requireClampBoost(int duration) {
        if (duration > 0) {
            int time = Math.min(duration, 60000);
            mainPerf.perfLockAcquireSafe(time, clampParams);
        }
    }

    public void requireSingleBoost(int duration) {
        if (duration > 0) {
            int time = Math.min(duration, 60000);
            mainPerf.perfLockAcquireSafe(time, singleParams);
        }
    }

    public void requireResetBoost(int duration) {
        if (duration > 0) {
            int time = Math.min(duration, 60000);
            mainPerf.perfLockAcquireSafe(time, resetBoostParams);
        }
    }

    /**
     * Runs on the caller's thread and drops only mainPerf and cpuLimitPerf; cpuBoostPerf,
     * homePerf, loadPerf and FPSGO are left as they are.
     */
    public void release() {
        LogUtils.d(TAG, "release");
        if (mainPerf != null) {
            mainPerf.releasePerfLockSafe();
        }
        releaseCpuLimit();
    }

    /**
     * Release vPerf for launcher boost.
     */
    public void releaseAsync(final String caller) {
        // Posted to the same executor as requireAsync, so a release posted after a boost runs
        // after that boost's acquires.
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "perfLockRelease");
                if (mainPerf != null) {
                    mainPerf.releasePerfLockSafe();
                }
                if (cpuBoostPerf != null) {
                    cpuBoostPerf.releasePerfLockSafe();
                }
                releaseCpuLimit();
                // Already on the executor, so any FPSGO reset runs its transaction inline.
                releaseFpsGo(caller);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        });
    }

    /**
     * Release vPerf SF and CPU for recents scroll.
     */
    public void releaseScrollBoost() {
        // With none of the three flags set, nothing is posted; otherwise all of mainPerf is
        // released, not just the scroll request.
        if (FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_GPU ||
                FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_SF ||
                FeatureUtils.FEATURE_RECENTS_SCROLL_BOOST_CPU) {
            Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (mainPerf != null) {
                        mainPerf.releasePerfLockSafe();
                    }
                }
            });
        }
    }

    /**
     * Release cpu limit for back to home.
     */
    public void releaseCpuLimitForHome() {
        LogUtils.d(TAG, "releaseCPULimitForBackToHome");
        if (homePerf != null) {
            homePerf.releasePerfLockSafe();
        }
    }

    /**
     * Release fpsGo for Mtk models.
     */
    public void releaseFpsGo(String caller) {
        // Sends 0 only when an earlier 1060 is recorded; setForceFpsGo then sets fpsGoRequired
        // back to false.
        if (isPd2207()) {
            Logger.i(TAG, "releaseFPSGO--->mFpsGoRequired:" + fpsGoRequired + ",caller:" + caller);
            if (fpsGoRequired) {
                setForceFpsGo(0);
            }
        }
    }

    /**
     * Release cpu limit.
     */
    public void releaseCpuLimit() {
        LogUtils.d(TAG, "releaseForCPULimit");
        if (cpuLimitPerf != null) {
            cpuLimitPerf.releasePerfLockSafe();
        }
    }

    /**
     * Release the loader boost.
     */
    public void releaseLoader() {
        // Clearing the flag lets the next requireLoaderPerf acquire again; loaderParams keeps its
        // process id.
        loadPerf.releasePerfLockSafe();
        hasRequiredLoadPerf = false;
    }

    /**
     * Release main, cpu boost and home locks.
     */
    public void releaseAll() {
        // cpuLimitPerf, loadPerf and FPSGO are not touched here.
        if (mainPerf != null) {
            mainPerf.releasePerfLockSafe();
        }
        if (cpuBoostPerf != null) {
            cpuBoostPerf.releasePerfLockSafe();
        }
        if (homePerf != null) {
            homePerf.releasePerfLockSafe();
        }
    }

    /**
     * Release main perf model.
     */
    public void releaseMain() {
        // No null check, unlike the other methods that release mainPerf.
        mainPerf.releasePerfLockSafe();
    }

    /**
     * This and the four checks below call equals on the literal, so a null platform gives false
     * and the request falls to each selector's default branch.
     */
    public boolean isErd9630(String productType) {
        return "ERD9630".equals(productType);
    }

    public boolean isErd9815(String productType) {
        return "ERD9815".equals(productType);
    }

    public boolean isMtk6989(String productType) {
        return "MTK6989".equals(productType);
    }

    public boolean isSm8450(String productType) {
        return "SM8450".equals(productType);
    }

    public boolean isSm8650(String productType) {
        return "SM8650".equals(productType);
    }

    /**
     * True for one product model or either of two hardware platforms; the platform string is not
     * read here.
     */
    public final boolean isSm8650Series(LauncherConfig config) {
        String productModel = config.getProductModel();
        String hardwarePlatform = config.getHardwarePlatform();
        return "PD2309".equals(productModel) || "PD2324MA".equals(hardwarePlatform)
                || "PD2339MA".equals(hardwarePlatform);
    }

    // Index 1 takes the process id
    public static int[] loaderParams = {
        -268170240, 0
    };
}
