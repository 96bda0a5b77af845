/*
 * Produces a signature for request values: they are sorted, each prefixed with ":", stripped of
 * four-byte UTF-8 characters, passed to a native routine, prefixed with "2|" and URL-encoded.
 * getValueForGetRequest chains parseUrlParams and getSignFromList to sign a GET URL's query
 * values. Failures return an empty string instead of throwing.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.jni.SecurityCryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import util.DefaultStrings;
import util.SecurityLog;

public class Wave {

    public static final String logTag = DefaultStrings.value + "Account.Wave";

    /**
     * Sorts the caller's list in place, so its order is changed after the call. Strings sort in
     * natural order, so ["b", "a"] is signed as ":a:b". A null or empty list returns "" without
     * calling getSign.
     */
    public static String getSignFromList(Context ctx, ArrayList<String> params) {
        String signatureValue = "";
        if (params != null && params.size() > 0) {
            Collections.sort(params);
            String[] paramArrayToSort = new String[params.size()];
            for (int i = 0; i < params.size(); i++) {
                paramArrayToSort[i] = params.get(i);
            }
            signatureValue = getSign(ctx, paramArrayToSort);
        }
        return signatureValue;

    }

    /**
     * ctx is only null-checked. Each value, with null read as "", is preceded by ":", so ("a",
     * null, 3) becomes ":a::3" before the native call. Any Throwable, native errors included,
     * yields "".
     */
    public static String getSign(Context ctx, Object... params) {
        if (ctx == null || params == null) {
            SecurityLog.logError(logTag, "getSign  params contains null!");
            return "";
        }
        try {
            StringBuffer sb = new StringBuffer();
            for (Object param : params) {
                if (param == null) {
                    param = "";
                }
                sb.append(":");
                sb.append(param.toString());
            }
            return URLEncoder.encode("2|" + SecurityCryptor.nativeWaveStringNet(removeFourByteChars(sb.toString())), "utf-8");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return "";
    }

    /**
     * A byte of the form 11110xxx starts a four-byte UTF-8 sequence (code points above U+FFFF,
     * such as emoji), and it is dropped together with its next three bytes, so "a😀b" becomes "ab".
     * A lead byte with fewer than three bytes after it is kept.
     */
    public static String removeFourByteChars(String s) {
        try {
            List<Byte> tempByteList = new ArrayList<>();
            byte[] bytes = s.getBytes("utf-8");
            for (int i = 0, length = bytes.length; i < length; i++) {
                byte b = bytes[i];
                if ((b & 0xF8) == 0xF0 && length - i >= 4) {
                    i += 3;
                } else {
                    tempByteList.add(b);
                }
            }
            byte[] returnBytes = new byte[tempByteList.size()];
            for (int j = 0, len = tempByteList.size(); j < len; j++) {
                returnBytes[j] = tempByteList.get(j);
            }
            return new String(returnBytes, "utf-8");
        } catch (Exception e) {
            SecurityLog.logErrorWithThrowable(logTag, e.getMessage(), new
                    Throwable());
        }
        return "";
    }

    public static ArrayList<String> parseUrlParams(String keyUrl) {
        ArrayList<String> list = new ArrayList<>();
        String requestParams = keyUrl;
        // Only the text between the first and second "?" is kept. A URL ending in "?" leaves no
        // index 1, so the catch sets the query to "" and an empty list is returned. Input without
        // "?" is treated entirely as the query.
        if (requestParams.contains("?")) {
            try {
                requestParams = requestParams.split("\\?")[1];
            } catch (Exception e) {
                requestParams = "";
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(requestParams) || !requestParams.contains("=")) {
            SecurityLog.logError(logTag, "keyUrl is empty");
            return list;
        }
        // Only values enter the list; keys are dropped. "k" and "k=" both give "", because split
        // drops trailing empty strings, and "k=a=b" keeps only "a". A decoding error leaves the
        // raw value.
        String[] params = requestParams.split("&");
        HashMap<String, String> temp = new HashMap<>();
        for (int i = 0; i < params.length; i++) {
            String[] param = params[i].split("=");
            if (param.length > 1) {
                if (TextUtils.isEmpty(param[1])) {
                    param[1] = "";
                }
                String value = param[1];
                try {
                    value = URLDecoder.decode(param[1], "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // A repeated key removes the value stored for its previous occurrence and adds
                // nothing, so "a=1&a=2" yields no value for a.
                if (temp.containsKey(param[0])) {
                    list.remove(temp.get(param[0]));
                } else {
                    list.add(value);
                }
                temp.put(param[0], value);
            } else if (param.length == 1) {
                String value = "";
                if (temp.containsKey(param[0])) {
                    list.remove(temp.get(param[0]));
                } else {
                    list.add(value);
                }
                temp.put(param[0], value);
            }
        }
        temp.clear();
        return list;
    }

    /**
     * Signs the query values of a GET URL. An empty URL or a null context returns "" and logs a
     * stack trace.
     */
    public static String getValueForGetRequest(Context context, String keyUrl) {
        if (TextUtils.isEmpty(keyUrl) || context == null) {
            SecurityLog.logErrorWithThrowable(logTag, "url is empty ", new
                    Throwable());
            return "";
        }
        return getSignFromList(context, parseUrlParams(keyUrl));
    }
}
