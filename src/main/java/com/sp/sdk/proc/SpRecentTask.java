/*
 * Parcelable snapshot of the recent-task list, held as parallel arrays where procNames[i] and
 * uids[i] describe the same entry. Lookups match on both name and uid. Reads go through
 * synchronized methods, while putRecents replaces both arrays without locking. Serialization
 * writes the two arrays with no version marker.
 */
package com.sp.sdk.proc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 最近应用列表
 */
public class SpRecentTask implements Parcelable {

    /**
     * Index-aligned with uids. putRecents only accepts the pair when their lengths are equal.
     */
    private String[] procNames;
    private int[] uids;

    public SpRecentTask(){}

    //0 indicate first_in_array, length-1 indicate last_in_array, -1 indicate not_found
    private int indexOf(String procName, int uid) {
        int i=0;
        int size = procNames!= null ? procNames.length : 0;

        for(; i < size; i++) {
            if(uid == uids[i] && procName.equals(procNames[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String procName, int uid) {
        synchronized (this) {
            return indexOf(procName, uid) != -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null array or a length mismatch is ignored and the previous contents remain. The caller's
     * arrays are stored by reference, not copied.
     */
    public void putRecents(String[] procNames, int[] uids) {
        if(procNames == null || uids == null || procNames.length != uids.length) {
            return;
        }

        this.procNames = procNames;
        this.uids = uids;
    }

    /**
     * Reads in the same order writeToParcel writes, names first, then uids.
     */
    public void readFromParcel(Parcel in) {
        procNames = in.createStringArray();
        uids = in.createIntArray();
    }

    /**
     * Counts from the end of the array. With 5 entries, a match at index 1 returns 3, the last
     * entry returns 0, and no match returns -1.
     */
    public int taskId(String procName, int uid) {
        synchronized (this) {
            int idx = indexOf(procName, uid);
            if (idx != -1) {
                return procNames.length - 1 - idx;
            }

            return -1;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeStringArray(procNames);
        out.writeIntArray(uids);
    }

    public static final Creator<SpRecentTask> CREATOR = new Creator<SpRecentTask>() {
        @Override
        public SpRecentTask createFromParcel(Parcel in) {
            return new SpRecentTask(in);
        }

        @Override
        public SpRecentTask[] newArray(int size) {
            return new SpRecentTask[size];
        }
    };

    /**
     * Duplicates readFromParcel's body, so the two must stay in step with writeToParcel.
     */
    public SpRecentTask(Parcel in) {
        procNames = in.createStringArray();
        uids = in.createIntArray();
    }
}
