/*
 * Pairs an ability id with its params string so the pair can be parceled and compared by value.
 * Its getters and setters are private, so outside code sets the fields only through a constructor.
 * equals and hashCode both use the two fields null-safely, so events behave consistently as keys
 * in hash sets and maps.
 */
package com.vivo.aisdk.awareness.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AbilityEvent implements Parcelable {

    private String abilityId;
    private String params;

    public AbilityEvent(String abilityId, String params) {
        this.abilityId = abilityId;
        this.params = params;
    }

    private String getAbilityId() {
        return abilityId;
    }

    private String getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a subclass instance never equals an AbilityEvent.
        if (o == null || getClass() != o.getClass()) return false;
        AbilityEvent that = (AbilityEvent) o;
        return Objects.equals(abilityId, that.abilityId) &&
                Objects.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(abilityId, params);
    }

    @Override
    public String toString() {
        return "AbilityEvent{" +
                "abilityId='" + abilityId + '\'' +
                ", params='" + params + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.abilityId);
        dest.writeString(this.params);
    }

    private void setAbilityId(String abilityId) {
        this.abilityId = abilityId;
    }

    private void setParams(String params) {
        this.params = params;
    }

    public AbilityEvent(Parcel in) {
        this.abilityId = in.readString();
        this.params = in.readString();
    }

    public static final Creator<AbilityEvent> CREATOR = new Creator<AbilityEvent>() {
        @Override
        public AbilityEvent createFromParcel(Parcel source) {
            return new AbilityEvent(source);
        }

        @Override
        public AbilityEvent[] newArray(int size) {
            return new AbilityEvent[size];
        }
    };
}
