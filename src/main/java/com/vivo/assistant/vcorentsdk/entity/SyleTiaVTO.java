/*
 * Describes one content entry (ids, action, priority, timeout, intents, a content template, a
 * capsule element, lock-screen data and extras) that is flattened to and rebuilt from a Parcel.
 * writeToParcel writes twenty-two values in a fixed order and the Parcel constructor reads them
 * back in that same order, so any field change must be mirrored in both. Nested objects
 * (ContentTemp, CapsuleElement, NewLockScreen) go through writeParcelable, which records their
 * class so the matching CREATOR rebuilds them. registerCallback places a binder into extras so it
 * travels inside the Bundle.
 */
package com.vivo.assistant.vcorentsdk.entity;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.assistant.baseapp.entity.BaseDTO;
import com.vivo.assistant.vcorentsdk.template.ContentTemp;

import app.syletia.transfer.TransferCallback;

public final class SyleTiaVTO extends BaseDTO {
    /**
     * One shared default callback instance, created once when the class loads.
     */
    public static final TransferCallback NullCallback = new TransferCallback.DefaultTransferCallback();
    public static final Parcelable.Creator<SyleTiaVTO> CREATOR = new Parcelable.Creator<SyleTiaVTO>() {
        @Override
        public SyleTiaVTO createFromParcel(Parcel parcel) {
            return new SyleTiaVTO(parcel);
        }

        @Override
        public SyleTiaVTO[] newArray(int i) {
            return new SyleTiaVTO[i];
        }
    };
    /**
     * Only the Parcel constructor is declared, and it reads a value for every field below, so
     * these initial values are replaced as soon as construction finishes.
     */
    public Bitmap bitmap;
    public boolean autoRemove;
    public int category = 2;
    public ContentTemp contentTemp;
    public Bundle extras;
    public String businessKey;
    public PendingIntent clickIntent;
    public boolean showBadge;
    public String entryId;
    public PendingIntent closeIntent;
    public PendingIntent exposeIntent;
    public int action = -1;
    public int priority = -1;
    public int flags = -1;
    public long timeout;
    public int locations = 0;
    public int tempType;
    public PendingIntent errorIntent;
    public int userId;
    public NewLockScreen lockScreen;
    public CapsuleElement capsuleElement;
    public boolean showIcon = true;

    public int getAction() {
        return this.action;
    }

    public String getBusinessKey() {
        return this.businessKey;
    }

    public PendingIntent getClickIntent() {
        return this.clickIntent;
    }

    public ContentTemp getContentTemp() {
        return this.contentTemp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEntryId() {
        return this.entryId;
    }

    public int getLocations() {
        return this.locations;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getTempType() {
        return this.tempType;
    }

    public long getTimeout() {
        return this.timeout;
    }

    /**
     * Stores the binder in extras under "ITransferCallback"; a null callback leaves extras
     * unchanged. Because extras is written with writeBundle, the binder goes out with the rest of
     * the parcel.
     */
    public void registerCallback(TransferCallback.Stub callback) {
        if (callback != null) {
            this.extras.putBinder("ITransferCallback", callback);
        }
    }

    @Override
    public String toString() {
        // Lists the identifying and routing fields only; bitmap, flags, extras, capsule and
        // lock-screen data are left out of the text.
        return "VCoreNtVTO{id='" + this.entryId + "', businessKey='" + this.businessKey + "', action=" + this.action + ", priority=" + this.priority + ", timeout=" + this.timeout + ", locations=" + this.locations + ", clickResp=" + this.clickIntent + ", contentTemp=" + this.contentTemp + ", tempType=" + this.tempType + ", userId=" + this.userId + ", errorPendingIntent=" + this.errorIntent + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format: the Parcel constructor reads category first, then
        // entryId, and so on, so reordering or inserting a write without the matching read shifts
        // every later value.
        parcel.writeInt(this.category);
        parcel.writeString(this.entryId);
        parcel.writeString(this.businessKey);
        parcel.writeInt(this.action);
        parcel.writeInt(this.priority);
        parcel.writeInt(this.flags);
        parcel.writeParcelable(this.bitmap, i);
        parcel.writeLong(this.timeout);
        parcel.writeInt(this.locations);
        // Each boolean goes out as one byte, 1 for true and 0 for false, because the reader
        // decodes them with readByte.
        parcel.writeByte(this.showBadge ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.autoRemove ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.showIcon ? (byte) 1 : (byte) 0);
        parcel.writeParcelable(this.clickIntent, i);
        parcel.writeParcelable(this.closeIntent, i);
        parcel.writeParcelable(this.exposeIntent, i);
        // Written with its concrete class, so a ContentTemp01 comes back as ContentTemp01 through
        // its own CREATOR.
        parcel.writeParcelable(this.contentTemp, i);
        parcel.writeInt(this.tempType);
        parcel.writeParcelable(this.capsuleElement, i);
        parcel.writeParcelable(this.lockScreen, i);
        // The Bundle carries any binder put there by registerCallback.
        parcel.writeBundle(this.extras);
        parcel.writeInt(this.userId);
        parcel.writeParcelable(this.errorIntent, i);
    }

    public SyleTiaVTO(Parcel parcel) {
        super(parcel);
        // This local stays false, so the showIcon read below yields true for any nonzero byte and
        // false for zero, the same rule as the other flags.
        boolean autoRemove = false;
        // Each value set here is replaced by a read from the parcel further down.
        this.locations = 0;
        this.showBadge = true;
        this.autoRemove = false;
        this.showIcon = true;
        this.category = parcel.readInt();
        this.entryId = parcel.readString();
        this.businessKey = parcel.readString();
        this.action = parcel.readInt();
        this.priority = parcel.readInt();
        this.flags = parcel.readInt();
        this.bitmap = (Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader());
        this.timeout = parcel.readLong();
        this.locations = parcel.readInt();
        // Any nonzero byte, not only 1, decodes as true.
        this.showBadge = parcel.readByte() != 0;
        this.autoRemove = parcel.readByte() != 0;
        this.showIcon = parcel.readByte() != 0 ? true : autoRemove;
        this.clickIntent = (PendingIntent) parcel.readParcelable(PendingIntent.class.getClassLoader());
        this.closeIntent = (PendingIntent) parcel.readParcelable(PendingIntent.class.getClassLoader());
        this.exposeIntent = (PendingIntent) parcel.readParcelable(PendingIntent.class.getClassLoader());
        // The ContentTemp class loader resolves the class name recorded at write time, such as
        // ContentTemp01.
        this.contentTemp = (ContentTemp) parcel.readParcelable(ContentTemp.class.getClassLoader());
        this.tempType = parcel.readInt();
        this.capsuleElement = (CapsuleElement) parcel.readParcelable(CapsuleElement.class.getClassLoader());
        this.lockScreen = (NewLockScreen) parcel.readParcelable(NewLockScreen.class.getClassLoader());
        // A null extras written by writeBundle comes back as null here.
        this.extras = parcel.readBundle();
        this.userId = parcel.readInt();
        this.errorIntent = (PendingIntent) parcel.readParcelable(PendingIntent.class.getClassLoader());
    }
}
