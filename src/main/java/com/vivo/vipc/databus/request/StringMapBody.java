/*
 * Wraps a string-to-string map as a bus body and serialises it to bytes through a Parcel. One
 * factory builds a one-entry map and the other wraps an existing map.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;

import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.BusUtil;

import java.util.HashMap;

public class StringMapBody implements Body {

    private HashMap<String, String> value;

    private StringMapBody(HashMap<String, String> value) {
        this.value = value;
    }

    public static StringMapBody create(String key, String value) {
        HashMap<String, String> item = new HashMap<>();
        item.put(key, value);
        return new StringMapBody(item);
    }

    @Override
    public byte[] data() {
        BusUtil.checkNull(value, "the value of ParcelBody can not be null");
        // The Parcel is only a temporary buffer: marshall copies its contents into the returned
        // array before it is recycled.
        final Parcel dest = Parcel.obtain();
        dest.writeMap(value);
        byte[] b = dest.marshall();
        dest.recycle();
        return b;
    }

    public static StringMapBody create(HashMap<String, String> value) {
        return new StringMapBody(value);
    }
}
