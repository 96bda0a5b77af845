package com.vivo.assistant.vcorewdsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * @Description 开关变化事件：开关名称label（如assistantSwitch、aiengine）、状态status（1开、0关）及类型type
 */
@Keep
public class VCoreSwitch implements Parcelable {
    private String label;
    private int status;
    private int type;

    /**
     * The empty constructor leaves label null and status and type 0.
     */
    public VCoreSwitch() {
    }

    public VCoreSwitch(String label, int status, int type) {
        this.label = label;
        this.status = status;
        this.type = type;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: label, status, type.
     */
    protected VCoreSwitch(Parcel in) {
        label = in.readString();
        status = in.readInt();
        type = in.readInt();
    }

    /**
     * Android finds the unmarshaller through this public static field named CREATOR.
     */
    public static final Creator<VCoreSwitch> CREATOR = new Creator<VCoreSwitch>() {
        @Override
        public VCoreSwitch createFromParcel(Parcel in) {
            return new VCoreSwitch(in);
        }

        @Override
        public VCoreSwitch[] newArray(int size) {
            return new VCoreSwitch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(status);
        dest.writeInt(type);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // A null label prints as 'null' inside the quotes.
        return "VCoreSwitch{label='" + label + "', status=" + status + ", type=" + type + '}';
    }
}
