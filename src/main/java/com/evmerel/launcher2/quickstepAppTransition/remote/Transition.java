/*
 * Base parcelable for launcher transitions: a header holding the recent flag, transit, duration,
 * display rotation and size, and a callback binder, followed by animation targets. The array
 * constructor keeps only targets whose app leash is set. writeToParcel writes the header, the
 * count of kept targets and one record per target. The Parcel constructor reads the header only.
 */
package com.evmerel.launcher2.quickstepAppTransition.remote;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;

import log2.Logger;

/**
 * This class represents a parcelable transition.
 */
class Transition implements Parcelable {
    public boolean isRecent;
    public int transit;
    public int duration;
    public int displayRotation = -1;
    public int displayWidth = -1;
    public int displayHeight = -1;
    public IBinder callback;
    /**
     * Starts empty; only the array constructor adds to it.
     */
    public ArrayList<RemoteAnimationTargetCompat> targetApps = new ArrayList<>();

    public Transition(boolean recent, int transit, int duration,
                IBinder callback, RemoteAnimationTargetCompat[] remoteTargetArr, int displayRotation, int displayWidth, int displayHeight) {
        this.isRecent = recent;
        this.transit = transit;
        this.duration = duration;
        this.displayRotation = displayRotation;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.callback = callback;
        // A null array, element or app throws here. Targets without an app leash are dropped, so
        // of three targets with one missing its leash, two are kept and the count written later is
        // 2.
        for (int i = 0; i < remoteTargetArr.length; i++) {
            if (remoteTargetArr[i].app.leash != null) {
                this.targetApps.add(remoteTargetArr[i]);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each record is the activity type, the target's leash SurfaceControl and the app's
     * screen-space bounds, in that order; the other values are only logged.
     */
    public void writeTargetToParcel(Parcel dest, RemoteAnimationTargetCompat target) {
        dest.writeInt(target.activityType);
        target.leash.getSurfaceControl().writeToParcel(dest, 0);
        target.app.screenSpaceBounds.writeToParcel(dest, 0);
        ComponentName baseActivity = target.taskInfo.baseActivity;
        Logger.d("BinderData", "target.mode = " + target.mode + ", activityType = " + target.activityType
                + ", target.leash = " + target.leash
                + ", target.leash isValid = " + target.leash.getSurfaceControl().isValid()
                + ", target.packageName = " + (baseActivity == null ? target.compentName : baseActivity.getPackageName())
                + ", target.app.screenSpaceBounds = " + target.app.screenSpaceBounds.toString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBoolean(isRecent);
        // The Parcel constructor skips this int at the same position, between isRecent and
        // transit.
        dest.writeInt(230410); // VERSION
        dest.writeInt(transit);
        dest.writeInt(duration);
        dest.writeInt(displayRotation);
        dest.writeInt(displayWidth);
        dest.writeInt(displayHeight);
        dest.writeStrongBinder(callback);
        // The count comes before the records so a reader knows how many follow.
        dest.writeInt(targetApps.size());
        Logger.d("BinderData", "mRecent = " + isRecent + ", VERSION = 230410, mTransit = " + transit + ", mDuration = " + duration
                + ", mDisplayRotation = " + displayRotation + ", mDisplayW = " + displayWidth + ", mDisplayH = " + displayHeight
                + ", mCallback = " + callback + ", mTargetApps.size() = " + targetApps.size());
        for (RemoteAnimationTargetCompat target : targetApps) {
            Logger.d("BinderData", "target = " + target);
            writeTargetToParcel(dest, target);
        }
    }

    /**
     * Always builds a plain Transition, so fields written by LauncherAppTransition are not read
     * back through this creator.
     */
    public static final Creator<Transition> CREATOR = new Creator<Transition>() {
        public Transition createFromParcel(Parcel source) {
            return new Transition(source);
        }

        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };

    /**
     * This reader follows the header layout of writeToParcel, but it does not read the target
     * records, so targetApps stays empty.
     */
    public Transition(Parcel in) {
        isRecent = in.readBoolean();
        in.readInt(); // VERSION
        transit = in.readInt();
        duration = in.readInt();
        displayRotation = in.readInt();
        displayWidth = in.readInt();
        displayHeight = in.readInt();
        callback = in.readStrongBinder();
    }
}
