/*
 * Measures how smoothly launcher animations render and reports janky ones. beginDetect arms a
 * Choreographer frame callback; on each frame it adds the nominal frame interval to a running
 * total and reposts itself while mDetecting is set. endDetect divides that total by the elapsed
 * time to get a percentage; for animations from 200 ms up to 3 s, it posts ratios above 0 and
 * below 80 as jank. reportDetect instead reports a ratio supplied through setRealFrameRatio. init
 * loads the version check that gates beginDetect, endDetect and reportDetect, and mStartAnimType
 * lets only one detection run at a time.
 */
package launcher.transition;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.view.Choreographer;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;

import anim.UnLockAnimManager;
import app.uninstall2.AppExecutors;
import dispatch.ReportParam;
import log2.Logger;
import vivo.app.epm.ExceptionPolicyManager;

public final class FrameDetector {

    private static final String TAG = "FrameDetector";

    /**
     * Both values are in microseconds: endDetect only evaluates animations lasting at least 200 ms
     * and less than 3 s.
     */
    private static final int MIN_ANIM_DURATION = 200000;
    private static final int MALICIOUS_ANIM_DURATION = 3000000;
    /**
     * Ratios are percentages; 80 or more counts as smooth and is never reported, and computed
     * ratios are capped at 100.
     */
    private static final int NON_JANK_FRAME_RADIO = 80;
    private static final int FRAME_RADIO_MAX = 100;

    /**
     * One frame callback is reused for every detection; its counters are reset when a detection
     * begins and when state is cleared.
     */
    public final FrameCounter mFrameCounter = new FrameCounter();
    public boolean mDetecting = false;

    public long mStartNanos = 0;
    /**
     * Holds the ID of the animation being measured, or -1 when idle; any other value makes
     * beginDetect skip new requests.
     */
    public int mStartAnimType = -1;
    /**
     * reportDetect multiplies this by 100 and rounds it to get a percentage, so 0.75 becomes 75.
     */
    public float mRealFrameRadio;

    /**
     * Builds the event from the type's jank code, this process's uid, the frame ratio under the
     * key drop_time, the vsync time and the package. It passes elapsed realtime since boot, in
     * milliseconds, as the event's time value.
     */
    public static void reportJank(AnimType animType, int dropFrames, float vSyncTime, String pkgName) {
        long duration = SystemClock.elapsedRealtime();
        ContentValues values = new ContentValues();
        values.put("jank_type", animType.JANKRTPE);
        values.put("uid", Process.myUid());
        values.put("drop_time", dropFrames);
        values.put("vsync_time", vSyncTime);
        values.put("pkgname", pkgName);
        ExceptionPolicyManager.getInstance().reportEvent(2001, duration, values);
    }

    public static FrameDetector getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Starts measuring only if the version is legal, the launcher exists and is ready, and no
     * other detection is in progress.
     */
    public void beginDetect(AnimType animType) {
        if (VersionInfo.isIllegalVersion(mVersionInfo)) {
            Logger.debug(TAG, "beginDetect illegal launcher version");
            return;
        }
        Launcher launcher = Launcher.getInstance();
        // Detection is skipped when the launcher is missing or reports itself not ready.
        if (launcher == null || !launcher.isReady()) {
            Logger.debug(TAG, "beginDetect launcher invisible launcher:" + launcher);
            return;
        }

        try {
            Logger.debug(TAG, "beginDetect animType:" + getAnimName(animType) + ",mStartAnimType:" + mStartAnimType);
            if (mStartAnimType != -1) {
                Logger.debug(TAG, "beginDetect last detect not finished, skip this detect");
                return;
            }

            // Removing before posting leaves exactly one pending callback, even if an earlier one
            // is still queued, so frames are not counted twice.
            Choreographer.getInstance().removeFrameCallback(mFrameCounter);
            Choreographer.getInstance().postFrameCallback(mFrameCounter);
            // The counters are cleared after posting but before the next frame arrives, so the
            // total for this animation starts at zero.
            mFrameCounter.reset();
            mStartNanos = System.nanoTime();
            mDetecting = true;
            mStartAnimType = animType.ID;
        } catch (Exception e) {
            Logger.error(TAG, "beginDetect error:" + e);
        }
    }

    /**
     * beginDetect and endDetect compare ID; JANKRTPE is the type code sent in reports, and OpenAPP
     * and CloseAPP share the value 10.
     */
    public enum AnimType {
        OpenAPP(0, "openapp", 10),
        CloseAPP(1, "closeapp", 10),
        UnLockAnim(2, "unlockanim", 201501),
        WorkerSpaceMove(3, "workerspacemove", 201502),
        WidgetScroll(4, "widgetscroll", 201503),
        AllAPPScroll(5, "allappscroll", 201504);

        public final int ID;
        public final String NAME;
        public final int JANKRTPE;

        AnimType(int id, String name, int type) {
            ID = id;
            NAME = name;
            JANKRTPE = type;
        }


    }

    /**
     * Counts frames and adds the nominal frame interval for each one rather than the measured
     * frame time. A dropped vsync produces no callback, so when frames drop, the total falls short
     * of the elapsed time.
     */
    public class FrameCounter implements Choreographer.FrameCallback {

        public int frameCount = 0;
        public long totalFrameDuration = 0;

        public void reset() {
            frameCount = 0;
            totalFrameDuration = 0;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            frameCount++;
            long frameInterval = getFrameIntervalNanos();
            totalFrameDuration = totalFrameDuration + frameInterval;
            try {
                if (mDetecting) {
                    // Reposting only while mDetecting keeps the chain going until endDetect or
                    // clearState clears the flag; a callback already posted still runs once more
                    // and counts one frame.
                    Choreographer.getInstance().postFrameCallback(mFrameCounter);
                }
            } catch (Exception e) {
                Logger.error(TAG, "doFrame Detect error:" + e);
            }
        }
    }

    public Class<?> choreographerClass;
    public Field frameIntervalField;

    /**
     * Reads Choreographer's private mFrameIntervalNanos by reflection and caches the class and
     * field after the first lookup. Any failure is logged and returns 0, so frames add nothing,
     * endDetect's ratio becomes 0 and nothing is reported.
     */
    public final long getFrameIntervalNanos() {
        long frameIntervalNanos = 0;
        try {
            if (choreographerClass == null) {
                choreographerClass = Class.forName("android.view.Choreographer");
            }
            if (frameIntervalField == null) {
                frameIntervalField = choreographerClass.getDeclaredField("mFrameIntervalNanos");
                frameIntervalField.setAccessible(true);
            }
            frameIntervalNanos = (long) frameIntervalField.get(Choreographer.getInstance());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getFrameIntervalNanos", e);
        }
        return frameIntervalNanos;
    }

    /**
     * Holder idiom: INSTANCE is created when the holder class is first used, which happens on the
     * first getInstance call.
     */
    public static final class InstanceHolder {
        public static final FrameDetector INSTANCE = new FrameDetector();

        public static FrameDetector getInstance() {
            return INSTANCE;
        }

    }

    public FrameDetector() {
    }

    /**
     * Decides whether frame detection is allowed and keeps build details for logging and
     * reporting.
     */
    public static class VersionInfo {

        /**
         * Defaults to false, so detection is allowed until loadBuildInfo has run.
         */
        public boolean isIllegalVersion = false;

        public boolean isSystemApp;
        public boolean isUpdatedSystemApp;
        public int appFlags;

        public String appBuildTime;
        public String sysBuildTime;

        public VersionInfo() {
        }

        public static boolean isIllegalVersion(VersionInfo mVersionInfo) {
            return mVersionInfo.isIllegalVersion;
        }

        public static void initVersionInfo(VersionInfo mVersionInfo) {
            mVersionInfo.loadBuildInfo();
        }

        public static void dumpVersionInfo(VersionInfo mVersionInfo) {
            mVersionInfo.dumpVersionDetails();
        }

        /**
         * Reads the launcher application's ApplicationInfo; loadBuildInfo relies on isSystemApp
         * and isUpdatedSystemApp being set here first.
         */
        public final void checkApplicationFlags() {
            ApplicationInfo applicationInfo = LauncherApplication.getInstance().getApplicationInfo();
            appFlags = applicationInfo.flags;
            isSystemApp = applicationInfo.isSystemApp();
            isUpdatedSystemApp = applicationInfo.isUpdatedSystemApp();
            Logger.debug(TAG, "checkApplicationFlag mApplicationFlag:" + Integer.toBinaryString(appFlags) + ",isSystemApp:" + isSystemApp + ",isUpdatedSystemApp:" + isUpdatedSystemApp);
        }

        public static String getAppBuildTime(VersionInfo mVersionInfo) {
            return mVersionInfo.appBuildTime;
        }

        public static String getSysBuildTime(VersionInfo mVersionInfo) {
            return mVersionInfo.sysBuildTime;
        }

        public final void loadBuildInfo() {
            checkApplicationFlags();

            // only a valid version installed as a non-updated system app is legal
            if(!isVersionValid()) {
                isIllegalVersion = true;
            }
            else {
                if(isSystemApp && !isUpdatedSystemApp) {
                    isIllegalVersion = false;
                }
                else {
                    isIllegalVersion = true;
                }
            }

            appBuildTime = formatBuildTime(1748326483686L);
            sysBuildTime = formatBuildTime(Build.TIME);
        }

        /**
         * Matches a fixed version literal against digits and dots only, so the result depends on
         * that literal and not on any runtime input.
         */
        public final boolean isVersionValid() {
            return "14.1.0.240".matches("^[\\d\\.]+$");
        }

        /**
         * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss using the default locale and time
         * zone; on any exception it returns the text exception.
         */
        public final String formatBuildTime(long buildTime) {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String res = "exception";
            try {
                Date date = new Date(buildTime);
                res = sdf.format(date);
            } catch (Exception e) {
                Logger.debug(TAG, "convertBuildTimeStr exception:" + e);
            }
            return res;
        }

        /**
         * Joins fixed support and version values with the runtime flags and both build times into
         * one comma-separated debug line.
         */
        public final void dumpVersionDetails() {
            StringBuilder builder = new StringBuilder();
            builder.append("support:").append(true).append(",")
                    .append("enable:").append(true).append(",")
                    .append("versionCode:").append(141000240).append(",")
                    .append("versionName:").append("14.1.0.240").append(",")
                    .append("versionValid:").append(isVersionValid()).append(",").append(true).append(",")
                    .append("flag:").append(Integer.toBinaryString(appFlags)).append(",").append(isSystemApp).append(",").append(isUpdatedSystemApp).append(",")
                    .append("appBuildTime:").append(appBuildTime).append(",")
                    .append("sysBuildTime:").append(sysBuildTime);
            Logger.debug(TAG, "dumpVersionInfo isIllegalVersion:" + isIllegalVersion + "," + builder);
        }
    }

    public VersionInfo mVersionInfo = new VersionInfo();

    /**
     * Computes legality, logs it, and reports build info only for an illegal version; until this
     * runs, the gate stays at its default of allowed.
     */
    public void init() {
        VersionInfo.initVersionInfo(mVersionInfo);
        dumpVersion();
        reportBuildInfo();
    }

    public final void dumpVersion() {
        VersionInfo.dumpVersionInfo(mVersionInfo);
    }

    /**
     * For an illegal version, it clears all state and, when the unlock animation ends, dumps
     * version details. Otherwise it stops the frame chain. If animType differs from the started
     * type, it returns without resetting mStartAnimType, so beginDetect keeps skipping until
     * resetState or a matching endDetect.
     */
    public void endDetect(String pkgName, AnimType animType) {
        if (VersionInfo.isIllegalVersion(mVersionInfo)) {
            Logger.debug(TAG, "endDetect illegal launcher version");
            if (animType.ID == AnimType.UnLockAnim.ID) {
                dumpVersion();
            }
            clearState();
            return;
        }
        mDetecting = false;
        long endNanos = System.nanoTime();
        // Dividing nanoseconds by 1000 gives microseconds, the unit of MIN_ANIM_DURATION and
        // MALICIOUS_ANIM_DURATION.
        long animDuration = (endNanos - mStartNanos) / 1000;
        Logger.debug(TAG, "endDetect animDuration:" + animDuration + ",animType:" + getAnimName(animType) + ",mStartAnimType:" + mStartAnimType + ",packageName:" + pkgName);
        if (mStartAnimType != animType.ID) {
            Logger.debug(TAG, "endDetect not match with beginDetect, skip this detect");
            return;
        }
        if (animDuration >= MIN_ANIM_DURATION && animDuration < MALICIOUS_ANIM_DURATION) {
            float vSyncTime = getVSyncTime();
            long animDurationNano = (endNanos - mStartNanos);
            // Gives the percentage of elapsed time covered by counted frame intervals. Example at
            // 60 Hz over 625 ms: 30 frames sum to 500 ms, giving 80, which is not reported; 24
            // frames sum to 400 ms, giving 64, which is posted.
            int finalFrameRadio = Math.round((mFrameCounter.totalFrameDuration * 100f) / animDurationNano);
            Logger.debug(TAG, "endDetect animDurationNano:" + animDurationNano
                    + ",mTotalFrameDuration:" + mFrameCounter.totalFrameDuration
                    + ",frameRatio:" + finalFrameRadio
                    + ",vSyncTime:" + vSyncTime);
            // Every counted frame adds a full interval even if the measurement started partway
            // through it, so the ratio can slightly exceed 100 before this cap.
            int frameRadio = Math.min(FRAME_RADIO_MAX, finalFrameRadio);
            Logger.debug(TAG, "endDetect--->frames:" + mFrameCounter.frameCount + ",frameRatio = " + frameRadio + ",animType:" + animType.ID);
            if (frameRadio > 0 && frameRadio < NON_JANK_FRAME_RADIO) {
                postReport(pkgName, animType, frameRadio, vSyncTime);
            }
        }
        // Reached whether or not the duration was in range, which frees the slot for the next
        // beginDetect.
        resetAnimType();
    }

    /**
     * Returns NAME for IDs 0 to 5, which covers every defined type; any other ID gives
     * unknownType.
     */
    public final String getAnimName(AnimType animType) {
        switch (animType.ID) {
            case 0:
                return animType.NAME;
            case 1:
                return animType.NAME;
            case 2:
                return animType.NAME;
            case 3:
                return animType.NAME;
            case 4:
                return animType.NAME;
            case 5:
                return animType.NAME;
        }
        return "unknownType";
    }

    /**
     * Gives about 16,667 µs at 60 Hz and about 8,333 µs at 120 Hz.
     */
    public final float getVSyncTime() {
        // frame interval for the current refresh rate, in microseconds
        float vSyncTime = 1000_000f / DefaultDisplay.getRefreshRate(LauncherApplication.getInstance());
        return vSyncTime;
    }

    /**
     * Reports the externally supplied ratio instead of Choreographer counts, and skips while the
     * unlock manager reports a fixed layout. mRealFrameRadio is zeroed only when both gates pass.
     */
    public void reportDetect(String pkgName, AnimType animType) {
        if (VersionInfo.isIllegalVersion(mVersionInfo)) {
            Logger.debug(TAG, "reportDetect illegal launcher version");
            return;
        }
        if (UnLockAnimManager.getInstance().isFixedLayout()) {
            Logger.debug(TAG, "reportDetect skip, because screen is off");
            return;
        }

        // Example: 0.62 rounds to 62 and is posted; 0.8 gives 80 and 0 gives 0, and both are
        // skipped.
        int finalFrameRadio = Math.round(mRealFrameRadio * 100);
        float vSyncTime = getVSyncTime();
        Logger.debug(TAG, "reportDetect--->mRealFrameRadio:" + mRealFrameRadio + ",finalFrameRatio:" + finalFrameRadio + ",vSyncTime:" + vSyncTime);
        if (finalFrameRadio > 0 && finalFrameRadio < NON_JANK_FRAME_RADIO) {
            postReport(pkgName, animType, finalFrameRadio, vSyncTime);
        }
        mRealFrameRadio = 0f;
    }

    /**
     * Hands reportJank to AppExecutors.execute instead of running it inline on the caller.
     */
    public final void postReport(String pkgName, AnimType animType, int frameRadio, float vSyncTime) {
        AppExecutors.execute(() -> reportJank(animType, frameRadio, vSyncTime, pkgName));
    }

    public void resetAnimType() {
        mStartAnimType = -1;
    }

    /**
     * For illegal versions only, sends the build type and both build times, each as its raw value
     * joined to its formatted text.
     */
    public final void reportBuildInfo() {
        if (VersionInfo.isIllegalVersion(mVersionInfo)) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).
                    reportEvent("reportFrameDetector",
                            ReportParam.of("app_buildType", "release"),
                            ReportParam.of("app_buildTime", "1748326483686_" + VersionInfo.getAppBuildTime(mVersionInfo)),
                            ReportParam.of("sys_buildTime", Build.TIME + "_" + VersionInfo.getSysBuildTime(mVersionInfo))
                    );
        }
    }

    /**
     * Resets the counters, stops the frame chain at its next callback and frees the detection
     * slot.
     */
    public final void clearState() {
        mFrameCounter.reset();
        mDetecting = false;
        resetAnimType();
    }

    /**
     * Public way to abandon any detection in progress; caller is used only in the log line.
     */
    public void resetState(String caller) {
        Logger.debug(TAG, "resetState caller:" + caller);
        clearState();
    }

    public void setRealFrameRatio(float ratio) {
        mRealFrameRadio = ratio;
    }
}
