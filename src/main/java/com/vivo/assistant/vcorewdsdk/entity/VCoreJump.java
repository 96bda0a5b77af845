/*
 * Carries three strings (userId, path, clickReport) across processes as a Parcelable.
 * writeToParcel writes them in one order, and the Parcel constructor reads them back in that same
 * order. CREATOR is the hook Android uses to rebuild instances. Both sides must change together or
 * the fields come back swapped.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * @Description 跳转事件
 */
@Keep
public class VCoreJump implements Parcelable {
    private String userId;
    /**
     * 卡片跳转路径
     */
    private String path;

    /**
     * 页面跳转埋点上报跟随字段
     */
    private String clickReport;

    /**
     * Leaves all three fields null. writeString accepts null and readString returns null, so an
     * empty instance survives a round trip.
     */
    public VCoreJump() {
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getClickReport() {
        return clickReport;
    }

    public String getPath() {
        return path;
    }

    public String getUserId() {
        return userId;
    }

    public void setClickReport(String clickReport) {
        this.clickReport = clickReport;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The order here must match the Parcel constructor below, which reads userId, then path, then
     * clickReport.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(path);
        dest.writeString(clickReport);
    }

    /**
     * Assigns by position: the first argument goes to userId and the second to path, whatever the
     * parameter names say.
     */
    public VCoreJump(String uri, String plugingName, String clickReport) {
        this.userId = uri;
        this.path = plugingName;
        this.clickReport = clickReport;
    }

    public VCoreJump(Parcel in) {
        userId = in.readString();
        path = in.readString();
        clickReport = in.readString();
    }

    /**
     * Parcelable requires this static field; Parcel calls createFromParcel to rebuild one instance
     * and newArray to build typed arrays.
     */
    public static final Creator<VCoreJump> CREATOR = new Creator<VCoreJump>() {
        @Override
        public VCoreJump createFromParcel(Parcel in) {
            return new VCoreJump(in);
        }

        @Override
        public VCoreJump[] newArray(int size) {
            return new VCoreJump[size];
        }
    };
}
