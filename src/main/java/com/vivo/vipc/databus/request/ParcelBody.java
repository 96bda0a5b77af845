package com.vivo.vipc.databus.request;

import android.os.Parcelable;

import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

/** A Parcelable body; the other side reads it back with getParcelable and the same class. */
public class ParcelBody implements Body {
    private final Parcelable value;

    private ParcelBody(Parcelable value) {
        this.value = value;
    }

    public static ParcelBody create(Parcelable value) {
        return new ParcelBody(value);
    }

    @Override
    public byte[] data() {
        // The null check runs when the bytes are taken, not in create, so a null value fails only
        // here.
        BusUtil.checkNull(value, "the value of ParcelBody can not be null");
        // Flags are 0, so the value is written as a plain value and not as a return value.
        return ParcelHelp.parcelData(value);
    }
}
