package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.BusUtil;

import java.nio.charset.StandardCharsets;

/** A text body; the other side reads it back with getStringData. */
public class StringBody implements Body {
    private final String value;

    private StringBody(String value) {
        this.value = value;
    }

    public static StringBody create(String value) {
        return new StringBody(value);
    }

    @Override
    public byte[] data() {
        // As in ParcelBody, a null value fails here with NullPointerException, not in create.
        BusUtil.checkNull(value, "the value of StringBody can not be null");
        // Always UTF-8, whatever the device's default charset.
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
