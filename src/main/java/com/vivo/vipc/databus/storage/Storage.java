package com.vivo.vipc.databus.storage;

import android.os.Bundle;

/**
 * Where the data bus leaves the data of a request or response for the other side to take: plain
 * bytes or a Bundle, keyed by authority, schema and key; call serves the storage's provider calls.
 */
public interface Storage {
    /**
     * Plain bytes go through put and take, a Bundle through putComplex and takeComplex.
     */
    boolean put(String authority, String schema, String key, byte[] data);

    boolean putComplex(String authority, String schema, String key, Bundle complexData);

    byte[] take(String authority, String schema, String key);

    Bundle takeComplex(String authority, String schema, String key);

    Bundle call(String method, Bundle extras);
}
