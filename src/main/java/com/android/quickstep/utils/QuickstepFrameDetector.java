/*
 * Measures how smoothly a Quickstep animation ran and reports it as a jank event when too few
 * frames arrived. A caller takes a detector from a small pool with obtain(), calls beginDetect()
 * when the animation starts and endDetect() when it ends; the inner callback reposts itself every
 * vsync until endDetect clears mDetected, summing the Choreographer frame interval for each
 * delivered frame. endDetect compares that sum with the elapsed time and, for a ratio under 80%,
 * posts a report on a background executor. reportDetect is a static path that reports a ratio
 * supplied earlier through setFrameRatio instead of measuring one.
 */
package com.android.quickstep.utils;

import android.content.ContentValues;
import android.os.Process;
import android.os.SystemClock;
import android.view.Choreographer;

import androidx.core.util.Pools;

import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.LauncherApplication;

import app.uninstall2.AppExecutors;

import log2.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import anim.UnLockAnimManager;

import vivo.app.epm.ExceptionPolicyManager;

public final class QuickstepFrameDetector {

    private static final String TAG = "QuickstepFrameDetector";
    private static final boolean DEBUG_DRAW = false;
    /**
     * Holds at most two idle detectors; obtain() falls back to a new instance when the pool is
     * empty.
     */
    private static final Pools.SynchronizedPool<QuickstepFrameDetector> sPool =
            new Pools.SynchronizedPool<QuickstepFrameDetector>(2);
    private static final boolean DYNAMIC_REFRESH_RATE_ALGORITHM = true;

    private static final long VSYNC_TIME_60 = 16666; // time in unit of 1/1000 milliseconds
    private static final long VSYNC_TIME_90 = 11111; // time in unit of 1/1000 milliseconds
    private static final long VSYNC_TIME_120 = 8333; // time in unit of 1/1000 milliseconds
    private static final long VSYNC_TIME_144 = 6944; // time in unit of 1/1000 milliseconds

    private static final long ANIMATION_MIN_TIME = 200000; // 200ms, shorter animations
                                                           // are not reported
    private static final long ANIMATION_MAX_TIME = 1500000; // 1.5s, longer animations
                                                            // are not reported
    private static final int ANIMATION_FRAME_RATIO = 80; // 80%
    private static final int MAX_DROP_FRAME_SIZE = 2;
    private static final int MAX_DROP_FRAME_INDEX = 3;
    private static final long MAX_DROP_FRAME_TIME = 80000000; // 80ms

    /**
     * Fraction of expected frames, where 1.0 means none were missed, stored by setFrameRatio and
     * read by reportDetect.
     */
    private static float sRealFrameRadio;

    private final VsyncFrameCallback mFrameCallback = new VsyncFrameCallback();
    private Class<?> mChoreographerClass;
    private Field mFrameField;
    private Method mGetFrameMethod;

    private boolean mIsDropFrameAnimType;
    boolean mDetected = false;
    /**
     * Start of the measured window in System.nanoTime(); doFrame may move it forward past an early
     * stall, so endDetect measures from the later point.
     */
    private long mBeginTime = 0;
    private long mRealBeginTime = 0;


    private QuickstepFrameDetector() { }

    /**
     * Reads the private interval field of the calling thread's Choreographer by reflection,
     * caching the class and field after the first lookup. Any failure is logged and yields 0, so
     * that frame adds nothing to the total.
     */
    private long getFrameIntervalNanos() {
        long result = 0;
        try {
            if (mChoreographerClass == null) {
                mChoreographerClass = Class.forName("android.view.Choreographer");
            }
            if (mFrameField == null) {
                mFrameField = mChoreographerClass.getDeclaredField("mFrameIntervalNanos");
                mFrameField.setAccessible(true);
            }
            result = (Long) mFrameField
                    .get(Choreographer.getInstance());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getFrameIntervalNanos", e);
        }
        return result;
    }

    private long getLastFrameIntervalNanos() {
        long result = 0;
        try {
            if (mChoreographerClass == null) {
                mChoreographerClass = Class.forName("android.view.Choreographer");
            }
            if (mGetFrameMethod == null) {
                mGetFrameMethod = mChoreographerClass.getMethod("getFrameIntervalNanos");
                mGetFrameMethod.setAccessible(true);
            }
            result = (Long) mGetFrameMethod.invoke(Choreographer.getInstance());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getLastFrameIntervalNanos", e);
        }
        return result;
    }

    /**
     * Vsync period in microseconds derived from the display refresh rate: 1000 × 1000 / 60 Hz
     * gives about 16666.7, and 120 Hz gives about 8333.3.
     */
    private static float getVsyncTime() {
        final float refreshRate = DefaultDisplay.getRefreshRate(LauncherApplication.getInstance());
        final float perMillis = 1000.0f;

        return (perMillis * perMillis) / refreshRate;
    }

    public static QuickstepFrameDetector obtain() {
        QuickstepFrameDetector detector = sPool.acquire();
        return detector == null ? new QuickstepFrameDetector() : detector;
    }

    private void recycle() {
        sPool.release(this);
    }

    public static void reportDetect(String packageName, AnimType animType) {
        // Turns the stored fraction into a whole percentage, so 0.654 becomes 65.
        int frameRatio = Math.round(100.0f * sRealFrameRadio);

        final float vSyncTime = getVsyncTime();
        Logger.d(TAG, "reportDetect--->packageName:" + packageName + ",frameRatio = "
                + frameRatio + ",vSyncTime = " + vSyncTime + ",animType:" + animType.id);
        // Reporting is skipped while the unlock animation manager reports a fixed layout.
        if (UnLockAnimManager.getInstance().isFixedLayout()) {
            Logger.d(TAG, "reportDetect skip, because screen is off");
            return;
        }
        // Only ratios strictly between 0 and 80 are reported; a 0 ratio, meaning nothing was
        // measured, is ignored.
        if (0 < frameRatio && frameRatio < ANIMATION_FRAME_RATIO) {
            AppExecutors.execute(() -> {
                final long eventTime = SystemClock.elapsedRealtime();
                ContentValues data = new ContentValues();
                data.put("jank_type", animType.jankType);
                data.put("uid", Process.myUid());
                data.put("drop_time", frameRatio);
                data.put("vsync_time", vSyncTime);
                data.put("pkgname", packageName);
                ExceptionPolicyManager.getInstance().reportEvent(2001, eventTime, data);
            });
        }
    }

    public static void setFrameRatio(float frameRatio) {
        sRealFrameRadio = frameRatio;
    }

    public void beginDetect(AnimType animType) {
        try {
            // Removing before posting keeps the callback from being queued twice when a new
            // detection starts before the previous chain stopped.
            Choreographer.getInstance().removeFrameCallback(mFrameCallback);
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
            mFrameCallback.resetStatus();
            mBeginTime = System.nanoTime();
            mRealBeginTime = mBeginTime;
            // Only the app-to-home and app-to-recents animations get the early-stall correction in
            // doFrame.
            mIsDropFrameAnimType = (animType == QuickstepFrameDetector.AnimType.APP_TO_HOME)
                    || (animType == QuickstepFrameDetector.AnimType.APP_TO_RECENTS);
            mDetected = true;
            Logger.d(TAG, "beginDetect animType:" + animType.name);
        } catch (Exception e) {
            Logger.e(TAG, "frame Detect error:" + e);
        }
    }

    public void endDetect(final String packageName, AnimType animType) {
        recycle();
        mDetected = false;
        long currentTime = System.nanoTime();
        // Elapsed time in microseconds, compared with the 200 ms to 1.5 s window below.
        long animDuration = (currentTime - mBeginTime) / 1000;
        Logger.d(TAG, "endDetect animDuration:" + animDuration + ",animType:" + animType.name);
        if (UnLockAnimManager.getInstance().isFixedLayout()) {
            Logger.d(TAG, "reportDetect skip, because screen is off");
            return;
        }
        if (ANIMATION_MIN_TIME <= animDuration && animDuration < ANIMATION_MAX_TIME) {
            final float vSyncTime = getVsyncTime();

            int frameRatio;
            // using the linear animation time as real time to calculate
            long animDurationNano = (currentTime - mBeginTime);
            frameRatio = Math
                    .round((100.0f * mFrameCallback.mTotalFrameDuration)
                            / animDurationNano);
            Logger.d(TAG, "endDetect animDurationNano:" + animDurationNano + ",mTotalFrameDuration:"
                    + mFrameCallback.mTotalFrameDuration + ",frameRatio:" + frameRatio
                    + ",vSyncTime:" + vSyncTime);

            // The sum can exceed the window, since the first frame may land after beginDetect, so
            // the ratio is capped at 100.
            frameRatio = Math.min(100, frameRatio);
            Logger.d(TAG, "endDetect--->frames:" + mFrameCallback.mFrames + ",frameRatio = "
                    + frameRatio + ",animType:" + animType.id);

            if (0 < frameRatio && frameRatio < ANIMATION_FRAME_RATIO) {
                final int reportFrameRatio = frameRatio;
                AppExecutors.execute(() -> {
                    final long eventTime = SystemClock.elapsedRealtime();
                    ContentValues data = new ContentValues();
                    data.put("jank_type", animType.jankType);
                    data.put("uid", Process.myUid());
                    data.put("drop_frames", reportFrameRatio);
                    data.put("vsync_time", vSyncTime);
                    data.put("pkgname",
                            (packageName != null) ? packageName : "");
                    ExceptionPolicyManager.getInstance()
                            .reportEvent(2001,
                                    eventTime, data);
                });
            }
        }
    }

    /**
     * Per-frame counter run on the Choreographer's thread; its fields are cleared by resetStatus
     * at every beginDetect.
     */
    public class VsyncFrameCallback implements Choreographer.FrameCallback {

        int mDropFrames;
        long mTotalFrameDuration = 0L;
        long mLastTime = 0L;
        long mMinInterTime = 16666L;
        int mFrames = 0;

        @Override
        public void doFrame(long frameTimeNanos) {
            long frameIntervalNanos = getFrameIntervalNanos();

            mTotalFrameDuration += frameIntervalNanos;
            mFrames++;

            if (mIsDropFrameAnimType) {
                // Within the first three frames, a gap of more than 80 ms between vsync timestamps
                // counts as a stall, at most twice; restarting mBeginTime drops the stall from the
                // measured duration so startup hitches do not count as jank.
                if (mLastTime != 0 && mFrames <= MAX_DROP_FRAME_INDEX
                        && mDropFrames < MAX_DROP_FRAME_SIZE
                        && (frameTimeNanos - mLastTime) > MAX_DROP_FRAME_TIME) {
                    mDropFrames++;
                    mBeginTime = System.nanoTime();
                    LogUtils.w(TAG, "drop frames=" + mDropFrames);
                }
                mLastTime = frameTimeNanos;
            }

            try {
                if (mDetected) {
                    // Reposting only while mDetected is true lets endDetect end the chain: the
                    // next frame runs once more and then stops.
                    Choreographer.getInstance().postFrameCallback(mFrameCallback);
                }
            } catch (Exception e) {
                Logger.e(TAG, "doFrame Detect error:" + e);
            }
        }

        public void resetStatus() {
            mLastTime = 0L;
            mFrames = 0;
            mMinInterTime = 16666L;
            mDropFrames = 0;
            mTotalFrameDuration = 0L;
        }
    }

    public enum AnimType {
        /**
         * Each type carries a log id, a readable name, and the jank type value written into the
         * report.
         */
        NONE(-1, "none", -1), APP_TO_HOME(111701, "appToHome", 111701), APP_TO_RECENTS(111702,
                "appToRecents", 111702), LAUNCHER_TO_RECENTS(211703, "launcherToRecents",
                        211703), LAUNCH_TASK(111704, "launchTask", 111704);

        public final int id;
        public final String name;
        public final int jankType;

        private AnimType(int id, String name, int jankType) {
            this.id = id;
            this.name = name;
            this.jankType = jankType;
        }
    }
}
