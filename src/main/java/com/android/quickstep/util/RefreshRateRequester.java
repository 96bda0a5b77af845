/*
 * Client for a system refresh-rate service reached through a raw binder. Callers acquire a rate
 * request under a named scene, get back a handle, and later release it by that handle. acquire
 * uses the V2 transaction when the service answers a probe; otherwise it repacks the frame-pacing
 * arguments into the older single extra-flags word. The nested RmsManager owns the lazily
 * looked-up binder and writes each request parcel. The outer class keeps the process id, a locked
 * handle counter and the cached V2 probe result. Acquire and release requests are one-way, so a
 * returned handle only means the call was sent.
 */
package com.android.quickstep.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class RefreshRateRequester {

    /**
     * Read once at class load; an unset property gives 0, so FRAME_PACING_SUPPORTED is false
     * unless the property holds 220903 or more.
     */
    public static final int VERSION = SystemProperties.getInt("debug.rms.refresh_rate_adjuster_version", 0);

    public static final boolean FRAME_PACING_SUPPORTED = VERSION >= 220903;

    public static final String ANIMATION_SCENE = "Animation";

    public static final String FIX_RATE_SCENE = "FixRate";

    public static final String POWER_SCENE = "Power";

    public static final String APP_REQUEST_SCENE = "AppRequest";

    public static final String ENGINEER_MODE_SCENE = "EngineerMode";

    public static final int DISPLAY_MAX_FPS = 1000;

    public static final int DISPLAY_MIN_FPS = -1000;

    /**
     * SETTING_MAX_FPS max allowed fps request for display settings.
     * SETTING_MIN_FPS min allowed fps request for display settings.
     */
    public static final int SETTING_MAX_FPS = 500;
    public static final int SETTING_MIN_FPS = -500;

    /**
     * Scene priorities.
     *   ANIMATION_PRIORITY(100000) -> FIX_RATE_PRIORITY(105000).
     *   FIX_RATE_PRIORITY(105000) -> POWER_PRIORITY(90000).
     *   POWER_PRIORITY(90000) -> APP_REQUEST_PRIORITY(80000).
     */
    public static final int ANIMATION_PRIORITY      = 100000;
    public static final int FIX_RATE_PRIORITY       = 105000;
    public static final int POWER_PRIORITY          = 90000;
    public static final int APP_REQUEST_PRIORITY    = 80000;
    public static final int ENGINEER_MODE_PRIORITY  = 110000;

    /**
     * Bounds of adjuster priorities.
     */
    public static final int MAX_ADJUSTER_PRIORITY = 100;
    public static final int MIN_ADJUSTER_PRIORITY = -100;
    public static final int PRIORITY_FIX_RATE_FOR_SCREEN_RECORDER = 0;

    public static final int PRIORITY_POWER_FOR_THERMAL = 50;

    public static final int PRIORITY_APP_REQUEST_FOR_BENCH_MARK = 5;
    public static final int PRIORITY_APP_REQUEST_FOR_WINDOW_PREFERRED = 10;
    public static final int PRIORITY_APP_REQUEST_FOR_APP_SET_FRAMERATE = 20;
    public static final int PRIORITY_APP_REQUEST_FOR_VIDEO_PLAY = 30;
    public static final int PRIORITY_APP_REQUEST_FOR_GAME_SDK = 40;
    public static final int PRIORITY_APP_REQUEST_FOR_VIDEO_CALL = 50;
    public static final int PRIORITY_APP_REQUEST_DEFAULT = 0;

    /**
     * Request bits for acquire's extraFlags argument. In the V1 path only own-config-bits,
     * private-fps, vsync-dfps and ignore-brightness are translated; the other bits are not sent.
     */
    public static final int FLAG_USE_OWN_CONFIG_BITS = 0x01;
    public static final int FLAG_USE_PRIVATE_FPS = 0x02;
    public static final int FLAG_USE_VSYNC_DFPS = 0x04;
    public static final int FLAG_IGNORE_BRIGHTNESS = 0x08;
    public static final int FLAG_IGNORE_CLIENT_DEATH = 0x10;
    @Deprecated
    public static final int FLAG_USE_APP_DFPS = 0x20;
    public static final int FLAG_SKIP_SET_CONFIG = 0x40;
    public static final int FLAG_FP_SET_APP_FPS = 0x80;
    public static final int FLAG_FP_SET_LIMIT_FPS = 0x100;
    public static final int FLAG_FP_SET_FLAGS = 0x200;

    /**
     * Bit values passed as acquire's state argument; STATE_NONE sets none of them.
     */
    public static final int STATE_NONE = 0;
    // App FgActivity running.
    public static final int STATE_FGACTIVITY = 0x01;
    // App window visible.
    public static final int STATE_VISIBLE = 0x08;
    // App window focused.
    public static final int STATE_FOCUS = 0x400;

    /**
     * Frame-pacing flag bits, which buildFramePacingFlagsArg packs into the low 16 bits of the
     * flags word.
     */
    public static final int FP_FLAGS_OPT_BUFFER_JAM = 0x02;
    public static final int FP_FLAGS_OPT_SETTINGS_LIMIT = 0x04;
    public static final int FP_FLAGS_ONLY_FOR_FEATURE = 0x10;
    public static final int FP_FLAGS_ONLY_SURFACE_VIEW = 0x08;
    public static final int FP_FLAGS_LIMIT_DEQUEUE_BUFFER = 0x20;
    public static final int FP_FLAGS_QUAD_BUFFER = 0x200;
    public static final int FP_FLAGS_SMOOTH_FIRST = 0x0040;
    public static final int FP_FLAGS_USE_APP_VSYNC = 0x0080;

    public static final int FP_FLAGS_ENABLED = 0x01;
    public static final int FP_FLAGS_DEBUG = 0x0100;

    /**
     * Layout of the packed frame-pacing words: in the fps word, app fps sits in bits 0-7 and limit
     * fps starts at bit 8; in the flags word, flags sit in bits 0-15 and a mask starts at bit 16.
     */
    public static final int FP_ARG1_APP_FPS_MASK    = 0xff;
    public static final int FP_ARG1_LIMIT_FPS_SHIFT = 8;
    public static final int FP_ARG2_MASK_SHIFT      = 16;
    public static final int FP_ARG2_FLAGS_MASK      = 0xffff;

    /**
     * Older extra-flags word sent by the V1 transaction. Flag bits use the low byte, a dfps value
     * goes at EXTRA_CONFIG_BITS_SHIFT and an app fps at EXTRA_DFPS_SHIFT; acquire builds this word
     * from the V2 arguments.
     */
    @Deprecated
    public static final int EXTRA_FLAG_MASK = 0xff;
    @Deprecated
    public static final int EXTRA_FLAG_USE_PRIVATE_FPS      = 0x01;
    @Deprecated
    public static final int EXTRA_FLAG_REQ_DFPS             = 0x02;
    @Deprecated
    public static final int EXTRA_FLAG_CONFIG_BITS          = 0x04;
    @Deprecated
    public static final int EXTRA_FLAG_REJECT_OTHER_BITS    = 0x08;
    @Deprecated
    public static final int EXTRA_FLAG_IGNORE_BRIGHTNESS    = 0x10;
    @Deprecated
    public static final int EXTRA_CONFIG_BITS_SHIFT     = 8;
    @Deprecated
    public static final int EXTRA_DFPS_SHIFT            = 16;

    /**
     * Returns a fresh handle for later release, or -1 when the service is not registered or the
     * binder call throws; a handle number is used up either way. Without V2 support, only fps,
     * gear, state, delay, the masked flags and a rebuilt extra-flags word reach the V1
     * transaction, so minFps, maxFps, extra1 and extra2 are not sent.
     */
    public static long acquire(String scene, String reason, int minFps, int maxFps, int fps,
            int appFpsArg, int dfpsArg, int flagsArg, int gear, int state, int delayMs, int extraFlags,
            int extra1, int extra2) {

        if (isV2Supported()) {
            return RmsManager.acquireRefreshRateV2(nextHandle(), scene, reason, minFps, maxFps, fps,
                    appFpsArg, dfpsArg, flagsArg, gear, state, MY_PID, delayMs, extraFlags, extra1, extra2);
        }

        // transform v2 to v1
        int appFps = appFpsArg & FP_ARG1_APP_FPS_MASK;
        // Both packed fps words keep only their low byte, so any limit fps above bit 8 is lost in
        // V1: buildFramePacingFpsArg(60, 90) = 23100 masks to 60.
        int dfps = dfpsArg & FP_ARG1_APP_FPS_MASK;
        int flags = flagsArg & FP_ARG2_FLAGS_MASK;

        // FLAG_USE_VSYNC_DFPS becomes the separate boolean sent by the V1 call instead of a bit in
        // extraFlagsV1.
        boolean vsyncMode = (extraFlags & FLAG_USE_VSYNC_DFPS) != 0;
        int extraFlagsV1 = 0;
        if ((extraFlags & FLAG_USE_PRIVATE_FPS) != 0) {
            extraFlagsV1 |= EXTRA_FLAG_USE_PRIVATE_FPS;
        }
        if ((extraFlags & FLAG_USE_OWN_CONFIG_BITS) != 0) {
            extraFlagsV1 |= EXTRA_FLAG_REJECT_OTHER_BITS;
        }
        if ((extraFlags & FLAG_IGNORE_BRIGHTNESS) != 0) {
            extraFlagsV1 |= EXTRA_FLAG_IGNORE_BRIGHTNESS;
        }
        // A positive dfps sets EXTRA_FLAG_CONFIG_BITS and stores the value from bit 8; for example
        // dfps 60 adds 0x04 | 15360.
        if (dfps > 0) {
            extraFlagsV1 |= EXTRA_FLAG_CONFIG_BITS | (dfps << EXTRA_CONFIG_BITS_SHIFT);
        }
        // An app fps at or above the requested fps is dropped, so REQ_DFPS is set only for a lower
        // app rate. With fps 120 and app fps 60 this adds 0x02 | (60 << 16) = 3932162; with app
        // fps 120 it adds nothing.
        if (appFps >= fps) {
            appFps = 0;
        }
        if (appFps > 0) {
            extraFlagsV1 |= EXTRA_FLAG_REQ_DFPS | (appFps << EXTRA_DFPS_SHIFT);
        }

        return RmsManager.acquireRefreshRate(nextHandle(), scene, reason, fps, gear, state, MY_PID, delayMs,
                flags, vsyncMode, extraFlagsV1);
    }

    /**
     * App fps is masked to its low byte, but limitFps is shifted unmasked from bit 8. Example:
     * (60, 90) gives 60 + 23040 = 23100.
     */
    public static int buildFramePacingFpsArg(int appFps, int limitFps) {
        return (appFps & FP_ARG1_APP_FPS_MASK) | (limitFps << FP_ARG1_LIMIT_FPS_SHIFT);
    }

    /**
     * Flags are masked to the low 16 bits and masks are shifted from bit 16. Example: flags and
     * masks both 0x201 (FP_FLAGS_ENABLED | FP_FLAGS_QUAD_BUFFER) give 0x02010201.
     */
    public static int buildFramePacingFlagsArg(int flags, int masks) {
        return ((flags & FP_ARG2_FLAGS_MASK) |
                (masks << FP_ARG2_MASK_SHIFT));
    }

    /**
     * Registers or toggles a named scene at the given priority; returns true only when the service
     * replies 1.
     */
    public static boolean createScene(String sceneName, int priority, boolean enable) {
        return RmsManager.createRefreshRateScene(sceneName, priority, enable);
    }

    /**
     * Return the active refresh rate, or 0 if it can't be read.
     */
    public static final float getRefreshRate() {
        return RmsManager.getRefreshRate();
    }

    /**
     * Reflects two system properties read at class load, each true when unset; acquire does not
     * check it.
     */
    public static boolean isFeatureSupported() {
        return sSupported;
    }

    /**
     * sIsV2 is -1 until the first probe. After that the answer is cached, including a false caused
     * by the service not yet being registered.
     */
    public static boolean isV2Supported() {
        if (sIsV2 == -1) {
            sIsV2 = RmsManager.isV2Supported() ? 1 : 0;
        }
        return sIsV2 == 1;
    }

    /**
     * Pre-increments under HANDLE_LOCK, so concurrent callers get distinct handles starting at 1.
     * Any value at or below 0 can then mean "no request".
     */
    private static long nextHandle() {
        synchronized (HANDLE_LOCK) {
            sNextHandle++;
            return sNextHandle;
        }
    }

    /**
     * Handles at or below 0, such as the -1 from a failed acquire, return true without a binder
     * call.
     */
    public static boolean release(long handle) {
        if (handle <= 0L) {
            return true;
        }
        return RmsManager.releaseRefreshRate(MY_PID, handle);
    }

    private static final boolean sSupported =
            SystemProperties.getBoolean("persist.sys.vivo.refresh_rate_adjuster", true)
                    && SystemProperties.getBoolean("persist.sys.vivo.refresh_rate_manager", true);
    /**
     * Sent with each acquire and release request.
     */
    private static final int MY_PID = android.os.Process.myPid();
    private static final Object HANDLE_LOCK = new Object();
    private static int sIsV2 = -1;
    private static long sNextHandle = 0L;

    /**
     * Builds the raw binder parcels. Parcel fields are read back in sequence, so the write order
     * in each method is the request layout and cannot be changed on this side alone.
     */
    private static class RmsManager {

        private final static String TAG = "RmsManager";

        private final static String SERVICE_NAME = "rms";
        /**
         * Transaction codes sent to the service; isV2Supported reuses the V2 acquire code as its
         * probe.
         */
        private final static int ACQUIRE_REFRESH_RATE = 23;
        private final static int RELEASE_REFRESH_RATE = 24;
        private final static int CREATE_REFRESH_RATE_SCENE = 25;
        private final static int GET_ACTIVE_REFRESH_RATE = 26;
        private final static int ACQUIRE_REFRESH_RATE_V2 = 31;

        private static IBinder gRMS;

        public static final long acquireRefreshRate(long handle, String scene,
                                                    String owner, int refreshRate, int hint, int state,
                                                    int pid, int delayMilliSeconds, int flags, boolean dfps, int extraFlags)
        {
            // A null binder means the service is not registered; -1 here makes release skip this
            // request.
            if (getDefault() == null) {
                return -1;
            }

            Parcel data = Parcel.obtain();
            try {
                data.writeLong(handle);
                data.writeString(scene);
                data.writeString(owner);
                data.writeInt(refreshRate);
                data.writeInt(hint);
                data.writeInt(state);
                data.writeInt(pid);
                data.writeInt(delayMilliSeconds);
                data.writeInt(flags);
                data.writeInt(dfps ? 1 : 0);
                data.writeInt(extraFlags);
                // FLAG_ONEWAY dispatches without waiting and with no reply, so returning the
                // caller's handle only confirms the send.
                gRMS.transact(ACQUIRE_REFRESH_RATE, data, null, IBinder.FLAG_ONEWAY);
                return handle;
            } catch (Exception ex) {
                Log.e(TAG, "acquireRefreshRate failed: " + ex);
                return -1;
            } finally {
                // Recycled on every path, including after an exception.
                data.recycle();
            }
        }

        public static final long acquireRefreshRateV2(long handle, String scene, String owner,
                                                      int minRate, int maxRate, int refreshRate,
                                                      int dfps, int flags, int extraFlags,
                                                      int hint, int state,
                                                      int pid, int delayMs, int timeoutMs, int extra1,
                                                      int extra2)
        {
            if (getDefault() == null) {
                return -1;
            }

            Parcel data = Parcel.obtain();
            try {
                data.writeLong(handle);
                data.writeString(scene);
                data.writeString(owner);
                data.writeInt(minRate);
                data.writeInt(maxRate);
                data.writeInt(refreshRate);
                data.writeInt(dfps);
                data.writeInt(flags);
                data.writeInt(extraFlags);
                data.writeInt(hint);
                data.writeInt(state);
                data.writeInt(pid);
                data.writeInt(delayMs);
                data.writeInt(timeoutMs);
                data.writeInt(extra1);
                data.writeInt(extra2);
                // Same one-way dispatch as the V1 request, carrying the longer V2 field list.
                gRMS.transact(ACQUIRE_REFRESH_RATE_V2, data, null, IBinder.FLAG_ONEWAY);
                return handle;
            } catch (Exception ex) {
                Log.e(TAG, "acquireRefreshRateV2 failed: " + ex);
                return -1;
            } finally {
                data.recycle();
            }
        }

        public static boolean createRefreshRateScene(String sceneName, int priority, boolean enable) {

            if (getDefault() == null) {
                return false;
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean ret = false;
            try {
                data.writeString(sceneName);
                data.writeInt(priority);
                data.writeInt(enable ? 1 : 0);

                // Synchronous call. A false transact leaves ret false, and readException rethrows
                // a remote failure into the catch, which also returns false.
                if (gRMS.transact(CREATE_REFRESH_RATE_SCENE, data, reply, 0)) {
                    reply.readException();
                    final int result = reply.readInt();
                    if (result == 1) {
                        ret = true;
                    }
                }

            } catch (Exception ex) {
                Log.e(TAG, "createRefreshRateScene failed: " + ex);
                return false;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return ret;
        }

        /**
         * Lazy double-checked lookup. checkService returns null rather than waiting for an
         * unregistered service, and null is not stored, so each later call looks the service up
         * again.
         */
        private static IBinder getDefault() {
            if (gRMS != null) {
                return gRMS;
            }
            synchronized(RmsManager.class) {
                if (gRMS == null) {
                    gRMS = ServiceManager.checkService(SERVICE_NAME);
                }
            }
            return gRMS;
        }

        public static float getRefreshRate() {

            if (getDefault() == null) {
                return 0;
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            float ret = 0;
            try {

                // Reads a float reply; a missing service, a false transact or an exception each
                // leave the result at 0.
                if (gRMS.transact(GET_ACTIVE_REFRESH_RATE, data, reply, 0)) {
                    reply.readException();
                    ret = reply.readFloat();
                }
            } catch (Exception ex) {
                Log.e(TAG, "createRefreshRateScene failed: " + ex);
                return 0f;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return ret;
        }

        public static boolean isV2Supported() {

            if (getDefault() == null) {
                return false;
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                // Sends an empty parcel under the V2 acquire code and takes a true transact result
                // as V2 support; no reply data is read.
                return gRMS.transact(ACQUIRE_REFRESH_RATE_V2, data, reply, 0);
            } catch (Exception ex) {
                Log.e(TAG, "createRefreshRateScene failed: " + ex);
                return false;
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        public static boolean releaseRefreshRate(int pid, long handle) {

            if (getDefault() == null) {
                return false;
            }

            Parcel data = Parcel.obtain();
            try {
                data.writeInt(pid);
                data.writeLong(handle);
                // One-way, so the true returned below only means the request was sent.
                gRMS.transact(RELEASE_REFRESH_RATE, data, null, IBinder.FLAG_ONEWAY);
            } catch (Exception ex) {
                Log.e(TAG, "releaseRefreshRate failed: " + ex);
                return false;
            } finally {
                data.recycle();
            }
            return true;
        }

    }
}
