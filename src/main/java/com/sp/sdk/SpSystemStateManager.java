/*
 * Lets a caller read a system state by major code and subscribe or unsubscribe an observer for
 * lists of major/minor pairs. The public methods add the module package name from SuperSdk where
 * needed and delegate to abstract do* methods that a subclass implements. Subscriptions are
 * described by SystemStateRecord, a Parcelable whose CREATOR SpServiceStub uses to decode the
 * record lists of its register and unregister transactions.
 */
package com.sp.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.sp.sdk.scene.observer.ISpSystemStateObserver;

import java.util.List;

/************** Scene ****************************/
public abstract class SpSystemStateManager {
    /**
     * Major codes run consecutively from SYSTEM_STATE_BASE: 1001, 1002, 1003. Minor values within
     * one major are distinct powers of two, so they can be combined as a bit mask without overlap;
     * for example, GAME_MODE_ENTER | GAME_MATCH_ENTER is 3. The value 0 is kept for
     * MINOR_SCENE_ALL.
     */
    public static class SystemStateConsts {
        public static final int SYSTEM_STATE_BASE = 1000;
        public static final int MAJOR_MEMORY_STATE = SYSTEM_STATE_BASE + 1;
        public static final int MAJOR_SPEED_UP_STATE = SYSTEM_STATE_BASE + 2;
        public static final int MAJOR_GAME_MODE_STATE = SYSTEM_STATE_BASE + 3;

        public static final int MINOR_SCENE_ALL = 0;

        public static final int MEMORY_STATE_FINE = 1;
        public static final int MEMORY_STATE_LOW = 2;
        public static final int MEMORY_STATE_CRITICAL = 4;

        public static final int SPEED_UP_ENTER = 1;
        public static final int SPEED_UP_EXIT = 2;
        public static final int SPEED_UP_SPECIAL = 4;

        public static final int GAME_MODE_ENTER = 1;
        public static final int GAME_MATCH_ENTER = 1 << 1;
        public static final int GAME_MATCH_EXIT = 1 << 2;
        public static final int GAME_MODE_EXIT = 1 << 3;
    }

    public int getSystemState(int major) {
        return doGetSystemState(SuperSdk.getInstance().getModulePackageName(), major);
    }

    /**
     * The list is handed on unchanged. A record built with only a major has minor 0,
     * MINOR_SCENE_ALL.
     */
    public boolean registerObserver(ISpSystemStateObserver observer, List<SystemStateRecord> records) {
        return doRegisterObserver(SuperSdk.getInstance().getModulePackageName(), observer, records);
    }

    public boolean unregisterAllObserver(ISpSystemStateObserver observer) {
        // Passes null in place of a record list, so what "all" means is up to
        // doUnregisterObserver. The stub's 5002 path can carry that null across the binder.
        return unregisterObserver(observer, null);
    }

    public boolean unregisterObserver(ISpSystemStateObserver observer, List<SystemStateRecord> records) {
        // Unlike registration, no package name is sent with an unregister request.
        return doUnregisterObserver(observer, records);
    }

    public abstract int doGetSystemState(String pkg, int major);

    public abstract boolean doRegisterObserver(String pkg, ISpSystemStateObserver observer, List<SystemStateRecord> records);

    public abstract boolean doUnregisterObserver(ISpSystemStateObserver observer, List<SystemStateRecord> records);

    /**
     * Carries one major/minor pair and an optional Bundle across binder. writeToParcel writes
     * major, minor, then the bundle, and the Parcel constructor reads them back in that order, so
     * the two must change together.
     */
    public static class SystemStateRecord implements Parcelable {
        public static final Creator<SystemStateRecord> CREATOR = new Creator<SystemStateRecord>() {
            @Override
            public SystemStateRecord createFromParcel(Parcel in) {
                return new SystemStateRecord(in);
            }

            @Override
            public SystemStateRecord[] newArray(int size) {
                return new SystemStateRecord[size];
            }
        };

        public int major;
        public int minor;
        public Bundle extra;

        /**
         * Defaults minor to MINOR_SCENE_ALL (0) and extra to null.
         */
        public SystemStateRecord(int major) {
            this.major = major;
            this.minor = SystemStateConsts.MINOR_SCENE_ALL;
            this.extra = null;
        }

        public SystemStateRecord(int major, int minor) {
            this.major = major;
            this.minor = minor;
            this.extra = null;
        }

        public SystemStateRecord(int major, int minor, Bundle extra) {
            this.major = major;
            this.minor = minor;
            this.extra = extra;
        }

        public SystemStateRecord(Parcel in) {
            this.major = in.readInt();
            this.minor = in.readInt();
            // readBundle returns null where writeBundle was given null, so a record without extra
            // still has none after the round trip.
            this.extra = in.readBundle();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            // Two records are equal when major and minor match, and extra is ignored. Records that
            // differ only in extra count as the same entry in a set, and contains or remove treats
            // them as a match.
            if (obj == null || !(obj instanceof SystemStateRecord)) {
                return false;
            }

            SystemStateRecord another = (SystemStateRecord) obj;
            return (this.major == another.major) && (this.minor == another.minor);
        }

        @Override
        public int hashCode() {
            // Hashing on major alone keeps hashCode consistent with equals, since equal records
            // always share a major. Records that differ only in minor, such as (1003, 1) and
            // (1003, 8), share a hash.
            return this.major;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("major scene: ").append(this.major);
            sb.append(", minor scene: ").append(this.minor);
            // A missing extra prints as "null" instead of calling toString on it.
            sb.append(", extra: ").append(this.extra != null ? this.extra.toString() : "null");
            return sb.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.major);
            dest.writeInt(this.minor);
            dest.writeBundle(this.extra);
        }
    }
    /************** Scene End ************************/
}
