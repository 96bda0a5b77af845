package com.vivo.aiarch.easyipc.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The callback ids a client still holds; the remote side drops the callbacks of this client that
 * are not in the list.
 */
public class ListenerIds implements Parcelable {

    public static final Creator<ListenerIds> CREATOR = new Creator<ListenerIds>() {
        @Override
        public ListenerIds createFromParcel(Parcel in) {
            return new ListenerIds(in);
        }

        @Override
        public ListenerIds[] newArray(int size) {
            return new ListenerIds[size];
        }
    };

    private final String mPkgName;
    private final int mPid;
    private final List<Long> mIds;

    public ListenerIds(String pkgName, int pid, List<Long> ids) {
        mPkgName = pkgName;
        mPid = pid;
        // A copy, with null taken as empty, so the sender may change its list afterwards.
        mIds = ids == null ? new ArrayList<Long>() : new ArrayList<>(ids);
    }

    private ListenerIds(Parcel in) {
        mPkgName = in.readString();
        mPid = in.readInt();
        // writeToParcel always writes an array, possibly empty.
        long[] ids = in.createLongArray();
        mIds = new ArrayList<>(ids.length);
        for (long id : ids) {
            mIds.add(id);
        }
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getPid() {
        return mPid;
    }

    public List<Long> getIds() {
        return mIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPkgName);
        dest.writeInt(mPid);
        // The boxed ids go out as a long[], keeping order and duplicates. An empty list writes a
        // zero-length array.
        long[] ids = new long[mIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mIds.get(i);
        }
        dest.writeLongArray(ids);
    }
}
