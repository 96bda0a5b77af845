/*
 * Parcelable snapshot of one app process: identity, package data, scheduling values, a states bit
 * field, lifecycle reasons, and an optional nested record in bindToMe. It is serialized as a
 * version int followed by all fields, with bindToMe last and written recursively, and
 * readFromParcel must mirror that order exactly. It can also be built from a
 * RunningAppProcessInfo, which fills only a subset of the fields. The helper methods derive
 * visibility and idle times from states and lastActivityTime.
 */
package com.sp.sdk.proc;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.sp.sdk.reflect.RunningAppProcessInfoDelegate;
import com.sp.sdk.util.ParcelUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * 进程属性
 */
public class SpProcessRecord implements Parcelable {
    public String processName;    //进程名字
    public int pid;     //进程id
    public String pkgName;  //进程所属包名
    public int pkgFlags;    //pkgName的flags
    public int uid;
    public String[] pkgList;   //进程包含的包列表
    public String[] depPkgList; //依赖包列表
    public int flags;       //进程flags
    public int processState; //进程状态
    public long lastActivityTime;    //最后活动时间
    public int adj;    //adj similar to oom_adj
    public int states;   //当前进程的状态位
    public int schedGroup;     //进程的调度组
    public boolean isDeath; //进程状态,true:die, false: running
    public SpProcessRecord bindToMe; //绑定的进程
    public String createReason; //进程创建原因
    public String deathReason; //进程消亡原因

    public SpProcessRecord() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Zero while visible. Otherwise it returns the current uptime minus lastActivityTime, narrowed
     * to int; for example, an uptime of 10000 and a lastActivityTime of 4000 give 6000.
     */
    public int getInactiveTime(){
        return isVisible() ? 0:(int)(SystemClock.uptimeMillis() - lastActivityTime);
    }

    /**
     * This and the next three methods each test one bit of states (0x20, 0x40, 8 and 1). Records
     * built from RunningAppProcessInfo leave states at 0, so all four return false for them.
     */
    public boolean hasShownUI(){
        return (states & 0x20) != 0;
    }

    public boolean hasActivity(){
        return (states & 0x40) != 0;
    }

    public boolean isVisible(){
        return (states & 8) != 0;
    }

    public boolean isForeground(){
        return (states & 1) != 0;
    }

    /**
     * Same computation as getInactiveTime, but kept as a long without narrowing.
     */
    public long getInvisibleTime(){
        return isVisible() ? 0:SystemClock.uptimeMillis() - lastActivityTime;
    }

    /**
     * A version below 1 stops the read with all fields at their defaults. Otherwise every field is
     * read in the exact order writeToParcel wrote it.
     */
    public void readFromParcel(Parcel in) {
        int version = in.readInt();
        if (version < 1) {
            return;
        }

        processName = ParcelUtils.readString(in);
        pid = in.readInt();
        pkgName = ParcelUtils.readString(in);
        pkgFlags = in.readInt();
        uid = in.readInt();
        pkgList =in.createStringArray();
        depPkgList =in.createStringArray();
        flags = in.readInt();
        processState = in.readInt();
        lastActivityTime = in.readLong();
        adj = in.readInt();
        states = in.readInt();
        schedGroup = in.readInt();
        // The boolean travels as an int: 1 means true, and any other value reads as false.
        isDeath = in.readInt() == 1;
        createReason = ParcelUtils.readString(in);
        deathReason = ParcelUtils.readString(in);
        // Read last because it is written last. A nested record repeats the same layout, including
        // its own version and bindToMe.
        bindToMe = in.readTypedObject(SpProcessRecord.CREATOR);
    }

    @Override
    public String toString() {

        // The nested bindToMe record is printed after a "---bindToMe:" header using its own
        // toString, so a chain of bindings prints in full; a null prints as "null".
        return String.format(Locale.getDefault(),
                "processName:%s\tpid:%d\tpkgName:%s\tpkgFlags:%d\tuid:%d\tpkgList:%s\tdepPkgList:%s\tflags:%d\tprocessState:%d\tlastActivityTime:%d\tadj:%d\tstates:%d\tschedGroup:%d\tisDeath:%s\tcreateReason:%s\tdeathReason:%s\n---bindToMe:\n%s",
                processName, pid, pkgName, pkgFlags, uid,
                Arrays.toString(pkgList), Arrays.toString(depPkgList), flags,
                processState, lastActivityTime, adj,
                states, schedGroup, isDeath, createReason,
                deathReason, bindToMe);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int version = 1;
        out.writeInt(version);

        ParcelUtils.writeString(out, processName);
        out.writeInt(pid);
        ParcelUtils.writeString(out, pkgName);
        out.writeInt(pkgFlags);
        out.writeInt(uid);
        out.writeStringArray(pkgList);
        out.writeStringArray(depPkgList);
        // The parameter named flags shadows the field, so this.flags is needed to write the
        // process flags rather than the Parcel flags.
        out.writeInt(this.flags);
        out.writeInt(processState);
        out.writeLong(lastActivityTime);
        out.writeInt(adj);
        out.writeInt(states);
        out.writeInt(schedGroup);
        out.writeInt(isDeath?1:0);
        ParcelUtils.writeString(out, createReason);
        ParcelUtils.writeString(out, deathReason);
        // The same Parcel flags are passed to the nested record.
        out.writeTypedObject(bindToMe, flags);
    }

    public static final Creator<SpProcessRecord> CREATOR = new Creator<SpProcessRecord>() {
        @Override
        public SpProcessRecord createFromParcel(Parcel in) {
            return new SpProcessRecord(in);
        }

        @Override
        public SpProcessRecord[] newArray(int size) {
            return new SpProcessRecord[size];
        }
    };

    public SpProcessRecord(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Only the name, pid, uid, pkgList and the three values read through
     * RunningAppProcessInfoDelegate are filled. pkgName, pkgFlags, depPkgList, adj, states,
     * schedGroup, the reasons and bindToMe stay at their defaults.
     */
    public SpProcessRecord(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        this.processName= runningAppProcessInfo.processName;
        this.pid = runningAppProcessInfo.pid ;
        this.uid = runningAppProcessInfo.uid;
        if(runningAppProcessInfo.pkgList == null) {
            this.pkgList = null;
        }
        else{
            // Copies the array so later changes to the source info's pkgList do not show through
            // this record.
            this.pkgList = Arrays.copyOf(runningAppProcessInfo.pkgList, runningAppProcessInfo.pkgList.length);
        }
        this.flags = RunningAppProcessInfoDelegate.getFlags(runningAppProcessInfo);
        this.processState = RunningAppProcessInfoDelegate.getProcessState(runningAppProcessInfo);
        this.lastActivityTime = RunningAppProcessInfoDelegate.getLastActivityTime(runningAppProcessInfo);
    }
}
