/*
 * Parcelable request for one speed-up operation: caller identity, five behaviour flags, user-id
 * and package exclusion lists, a reason, extra data and an optional observer. The sender fills it
 * through the full constructor and writeToParcel. The receiver rebuilds it through the Parcel
 * constructor, which delegates to readFromParcel, turning the callback binder back into an
 * ISpMiscObserver. The field order in readFromParcel and writeToParcel must stay identical.
 */
package com.sp.sdk.speedup;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.sp.sdk.SpCallerRecord;
import com.sp.sdk.observer.ISpMiscObserver;
import com.sp.sdk.observer.SpMiscObserverStub;
import com.sp.sdk.util.ParcelUtils;

import java.util.Arrays;

public class SpeedUpRequestRecord implements Parcelable {
    public SpCallerRecord caller;

    public boolean needRemoveTask;
    public boolean includeLockedTasks;
    public boolean includeVisibleApps;
    public boolean includePerceptibleApps;
    public boolean showResult;
    public int[] excludedUserId;
    public String[] excludedPkgNames;
    public String reason;
    public Bundle extras;

    public ISpMiscObserver callback;

    /**
     * Only the caller is set. Every flag stays false and every reference field stays null.
     */
    public SpeedUpRequestRecord(int uid, int pid, String pkg) {
        this.caller = new SpCallerRecord(uid, pid, pkg);
    }

    public SpeedUpRequestRecord(int uid, int pid, String pkg,
                                boolean needRemoveTask, boolean includeLockedTasks, boolean includeVisibleApps, boolean includePerceptibleApps,
                                boolean showResult, int[] excludedUserId, String[] excludedPkgNames,
                                String reason, Bundle extras, ISpMiscObserver callback) {
        this.caller = new SpCallerRecord(uid, pid, pkg);
        this.needRemoveTask = needRemoveTask;
        this.includeLockedTasks = includeLockedTasks;
        this.includeVisibleApps = includeVisibleApps;
        this.includePerceptibleApps = includePerceptibleApps;
        this.showResult = showResult;
        this.excludedUserId = excludedUserId;
        this.excludedPkgNames = excludedPkgNames;
        this.reason = reason;
        this.extras = extras;
        this.callback = callback;
    }

    /**
     * Mirrors writeToParcel step for step. Adding or moving a field in one method without the
     * other shifts every later read.
     */
    private void readFromParcel(Parcel in) {
        caller = in.readTypedObject(SpCallerRecord.CREATOR);
        // Each boolean travels as an int, and only the value 1 reads back as true.
        needRemoveTask = in.readInt() == 1;
        includeLockedTasks = in.readInt() == 1;
        includeVisibleApps = in.readInt() == 1;
        includePerceptibleApps = in.readInt() == 1;
        showResult = in.readInt() == 1;
        // writeIntArray and writeStringArray write a length of -1 for null, so a null array on the
        // sending side comes back as null here.
        excludedUserId = in.createIntArray();
        excludedPkgNames = in.createStringArray();
        // Must stay paired with ParcelUtils.writeString in writeToParcel so both sides agree on
        // the string encoding.
        reason = ParcelUtils.readString(in);
        extras = in.readBundle();
        // A null binder gives a null callback. Otherwise the result is the local observer in the
        // same process, or a proxy when the binder comes from another process.
        callback = SpMiscObserverStub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "caller:[" + caller.toString() + "], needRemoveTask: " + needRemoveTask
                + ", includeLockedTasks: " + includeLockedTasks + ", includeVisibleApps: " + includeVisibleApps
                + ", includePerceptibleApps: " + includePerceptibleApps + ", showResult: " + showResult
                + ", excludedUserId: " + Arrays.toString(excludedUserId) + ", excludedPkgNames: "
                + Arrays.toString(excludedPkgNames) + ", reason: " + reason + ", extras: "
                + (extras == null ? "null" : extras.toString()) + ", callback: " + callback;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are passed through to the caller record.
        dest.writeTypedObject(caller, flags);
        dest.writeInt(needRemoveTask ? 1 : 0);
        dest.writeInt(includeLockedTasks ? 1 : 0);
        dest.writeInt(includeVisibleApps ? 1 : 0);
        dest.writeInt(includePerceptibleApps ? 1 : 0);
        dest.writeInt(showResult ? 1 : 0);
        dest.writeIntArray(excludedUserId);
        dest.writeStringArray(excludedPkgNames);
        ParcelUtils.writeString(dest, reason);
        dest.writeBundle(extras);
        // Only the observer's binder is written, with null when no callback was supplied, so the
        // receiver can call back into the sender's process.
        dest.writeStrongBinder(callback != null ? callback.asBinder() : null);
    }

    public SpeedUpRequestRecord(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Used by the Binder layer to rebuild requests, and arrays of them, on the receiving side.
     */
    public static final Parcelable.Creator<SpeedUpRequestRecord> CREATOR = new Parcelable.Creator<SpeedUpRequestRecord>() {
        @Override
        public SpeedUpRequestRecord createFromParcel(Parcel in) {
            return new SpeedUpRequestRecord(in);
        }

        @Override
        public SpeedUpRequestRecord[] newArray(int size) {
            return new SpeedUpRequestRecord[size];
        }
    };

}
