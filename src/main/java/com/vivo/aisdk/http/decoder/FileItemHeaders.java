package com.vivo.aisdk.http.decoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The headers of one part of a multipart body. Names are matched without regard to case; a name
 * may carry several values.
 */
public class FileItemHeaders {

    /**
     * Insertion order is kept, so getHeaderNames lists names as first seen, lower-cased.
     */
    private final Map<String, List<String>> mHeaders = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        // ENGLISH so that lower-casing does not follow the device locale, for example a Turkish
        // dotless i.
        String key = name.toLowerCase(Locale.ENGLISH);
        List<String> values = mHeaders.get(key);
        if (values == null) {
            values = new ArrayList<>();
            mHeaders.put(key, values);
        }
        values.add(value);
    }

    /** The first value of the header, or null. */
    public String getHeader(String name) {
        List<String> values = mHeaders.get(name.toLowerCase(Locale.ENGLISH));
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Iterator<String> getHeaders(String name) {
        List<String> values = mHeaders.get(name.toLowerCase(Locale.ENGLISH));
        // An unknown name gives an empty iterator, never null.
        return values == null ? Collections.<String>emptyList().iterator() : values.iterator();
    }

    public Iterator<String> getHeaderNames() {
        return mHeaders.keySet().iterator();
    }
}
