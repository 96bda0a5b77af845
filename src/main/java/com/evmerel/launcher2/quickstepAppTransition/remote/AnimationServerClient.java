/*
 * Sends launcher animation commands to a system service over raw Binder transactions, using a
 * binder held in the nested ServiceHolder. Every public method first calls
 * ServiceHolder.isAvailable, which fetches the binder again when it is null. It then fills a
 * Parcel in a fixed field order and transacts with a numeric code. Calls that need an answer pass
 * a reply Parcel and block; the others use FLAG_ONEWAY and send no reply. Failures are caught and
 * logged, and every Parcel obtained is recycled in a finally block.
 */
package com.evmerel.launcher2.quickstepAppTransition.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.SurfaceControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import log2.Logger;

/**
 * 启动动画客户端
 *
 */
public final class AnimationServerClient {

    /**
     * Writes the whole transition, header and targets included, through
     * LauncherAppTransition.writeToParcel, then reads one int from the reply. -1 is returned when
     * the service is unavailable or any step throws, for example on a null leash or rect inside
     * the transition.
     */
    public static int startLauncherApp(LauncherAppTransition transition) {
        if (!ServiceHolder.isAvailable()) {
            Logger.e("AnimationServer", "Service.INSTANCE is null");
            return -1;
        }
        int ret = -1;
        final Parcel parcel = Parcel.obtain();
        final Parcel result = Parcel.obtain();
        try {
            transition.writeToParcel(parcel, 0);
            ServiceHolder.getService().transact(4, parcel, result, 0);
            ret = result.readInt();
        } catch (Exception ex) {
            Logger.e("AnimationServer", String.format("startLauncherApp error=%s", ex.getMessage()));
        } finally {
            parcel.recycle();
            result.recycle();
        }
        return ret;
    }

    /**
     * Writes the task id, the slide-cancel flag and the two arrays in that order, then returns the
     * boolean from the reply. false is returned when the service cannot be reached.
     */
    public static boolean reverse(final int taskId, boolean isSlideCancel, float[] springParams, long[] animDelayTime) {
        if (!ServiceHolder.isAvailable()) {
            Logger.e("AnimationServer", "Service.INSTANCE is null");
            return false;
        }

        boolean ret = true;
        final Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            parcel.writeInt(taskId);
            parcel.writeBoolean(isSlideCancel);
            parcel.writeFloatArray(springParams);
            Logger.d("AnimationServer", "reverseAppWindow springParams " + Arrays.toString(springParams)
                    + ", animDelayTime " + Arrays.toString(animDelayTime));
            parcel.writeLongArray(animDelayTime);
            ServiceHolder.getService().transact(1, parcel, reply, 0);
            ret = reply.readBoolean();
            Logger.d("AnimationServer", "canReverse:"+ret);
        } catch (Exception ex) {
            Logger.e("AnimationServer", String.format("reverse error=%s", ex.getMessage()));
        } finally {
            parcel.recycle();
            reply.recycle();
        }
        return ret;
    }

    /**
     * One-way call: the caller does not wait, no reply is read, and a failure on the service side
     * is not reported back here.
     */
    public static void sendOffset(int desktopId, float startOffset, float targetOffset) {
        if (!ServiceHolder.isAvailable()) {
            Logger.e("AnimationServer", "Service.INSTANCE is null");
            return;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(desktopId);
            parcel.writeFloat(startOffset);
            parcel.writeFloat(targetOffset);
            ServiceHolder.getService().transact(6, parcel, null, IBinder.FLAG_ONEWAY);
        } catch (Exception ex) {
            Logger.e("AnimationServer", String.format("sendOffset error=%s", ex.getMessage()));
        } finally {
            parcel.recycle();
        }
    }
    public static void cancel(int desktopId) {
        if (!ServiceHolder.isAvailable()) {
            Logger.e("AnimationServer", "Service.INSTANCE is null");
            return;
        }

        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(desktopId);
            ServiceHolder.getService().transact(2, parcel, null, IBinder.FLAG_ONEWAY);
        } catch (Exception ex) {
            Logger.e("AnimationServer", String.format("cancel error=%s", ex.getMessage()));
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the float from the reply. 0 is also the result for an unreachable service or a
     * failed transaction, so those cases cannot be told apart from a real progress of 0.
     */
    public static float getProgress(int desktopId) {
        if (!ServiceHolder.isAvailable()) {
            Logger.e("AnimationServer", "Service.INSTANCE is null");
            return 0;
        }

        float progress = 0;
        final Parcel parcel = Parcel.obtain();
        final Parcel result = Parcel.obtain();
        try {
            parcel.writeInt(desktopId);
            ServiceHolder.getService().transact(9, parcel, result, 0);
            progress = result.readFloat();
        } catch (Exception ex) {
            Logger.e("AnimationServer", String.format("getProgress error=%s", ex.getMessage()));
        } finally {
            parcel.recycle();
            result.recycle();
        }
        return progress;
    }

    /**
     * Writes the desktop id, then the leash count, then each leash in list order, so the count
     * matches the records that follow. A null list or element throws before transact, so nothing
     * is sent and the error is only logged.
     */
    public static void updateWindowLeashs(int desktopId, ArrayList<SurfaceControl> appLeashs) {
        if (!ServiceHolder.isAvailable()) {
            Logger.e("AnimationServer", "Service.INSTANCE is null");
            return;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(desktopId);
            parcel.writeInt(appLeashs.size());
            Logger.d("updateWindowLeashs", "nums of appLeashs is " + appLeashs.size());
            for (SurfaceControl surfaceControl : appLeashs) {
                Logger.d("updateWindowLeashs", "leash = " + surfaceControl);
                surfaceControl.writeToParcel(parcel, 0);
            }
            ServiceHolder.getService().transact(8, parcel, null, IBinder.FLAG_ONEWAY);
        } catch (Exception ex) {
            Logger.e("AnimationServer", String.format("sendOffset error=%s", ex.getMessage()));
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The reply is an int count followed by that many floats; a reply of 3, 0.2, 0.5, 0.9 gives
     * [0.2, 0.5, 0.9]. null is returned when the service is unavailable, and also when a negative
     * count makes the ArrayList constructor throw.
     */
    public static ArrayList<Float> upSlideInterrupt(int desktopId) {
        Logger.d("AnimationServer", "AnimationServer upSlideInterruptAppWindow");
        if (!ServiceHolder.isAvailable()) {
            Logger.e("AnimationServer", "Service.INSTANCE is null");
            return null;
        }
        ArrayList<Float> progresses = null;
        final Parcel parcel = Parcel.obtain();
        final Parcel result = Parcel.obtain();
        try {
            parcel.writeInt(desktopId);
            ServiceHolder.getService().transact(5, parcel, result, 0);
            int tempSize = result.readInt();
            Logger.e("AnimationServer", String.format(Locale.getDefault(), "tempSize=%d", tempSize));
            progresses = new ArrayList<>(tempSize);
            for (int i = 0; i < tempSize; i++) {
                float temp = result.readFloat();
                progresses.add(temp);
            }
        } catch (Exception ex) {
            Logger.e("AnimationServer", String.format("update error=%s", ex.getMessage()));
        } finally {
            parcel.recycle();
            result.recycle();
        }
        return progresses;
    }

    /**
     * Holds one binder shared by all calls. The static block does the first lookup when the class
     * is first used, and isAvailable repeats the lookup whenever the field is null.
     */
    public static class ServiceHolder {

        // This will be set to null in {@link #handleBinderDied()} if the service dies.
        public static IBinder service;

        /**
         * One shared instance lets unlinkDeath remove exactly the registration that linkDeath
         * made.
         */
        public static final IBinder.DeathRecipient deathRecipient =
                () -> handleBinderDied();

        static {
            fetchService();
            // Death is linked for the binder fetched here and for any binder fetched later by
            // isAvailable, so its death clears the field.
            linkDeath();

        }

        public static IBinder getService() {
            return service;
        }

        public static void fetchService() {
            // checkService returns null instead of waiting when the service is not registered.
            // That leaves the field null, so the next isAvailable call tries again.
            service = ServiceManager.checkService("vivo_nrt_service");
        }

        /**
         * Fetching and linking happen only while the field is null, so a live binder is linked
         * once rather than on every call.
         */
        public static boolean isAvailable() {
            if (service == null) {
                fetchService();
                linkDeath();
            }

            return service != null;
        }

        /**
         * Runs when the remote process dies. It unlinks the recipient and then clears the field,
         * so the next isAvailable call fetches and links a new binder.
         */
        public static void handleBinderDied() {
            Logger.d("AnimationServer", "mDeathHandler binderDied");
            unlinkDeath();
            service = null;
        }

        public static void linkDeath() {
            try {
                if (service != null) {
                    service.linkToDeath(deathRecipient, 0);
                }
            } catch (RemoteException err) {
                // A RemoteException here means the binder died before it could be linked; the
                // field is cleared so the service is fetched again on the next use.
                Logger.e("AnimationServer", String.format("linkDeath error=%s", err.getMessage()));
                service = null;
            }
        }

        public static void unlinkDeath() {
            if (service != null) {
                service.unlinkToDeath(deathRecipient, 0);
            }
        }
    }
}
