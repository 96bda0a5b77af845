/*
 * Helpers for building, splitting and parsing URL query strings made of key=value pairs joined by
 * '&'. buildQuery and stripQuery split a URL at '?', the join methods turn a map into a query
 * string with optional key sorting and URL encoding, and parseParams turns a query back into a
 * map. The last four methods only forward to these under other names, and no state is kept.
 */
package util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class UrlUtils {

    /**
     * Returns a query without a leading '?': the URL's own query, then each map entry in the map's
     * iteration order, with nothing encoded. For url "h?x=1" and params {y=2} the result is
     * "x=1&y=2"; with null or empty params only "x=1" is returned.
     */
    public static String buildQuery(String url,Map<String,String> params)  {
        StringBuilder builder=new StringBuilder();
        if(!TextUtils.isEmpty(url)&&url.contains("?")){
            // The limit -1 keeps a trailing empty piece, so "h?" gives an empty query instead of
            // failing on index 1; only the text between the first and any second '?' is taken.
            builder.append(url.split("[?]", -1)[1]);
        }
        if(params==null || params.isEmpty()){
            return builder.toString();
        }
        // separate the url's own query from the appended parameters
        if (builder.length() != 0) {
            builder.append('&');
        }
        Set<String>keys=params.keySet();
        for (String key : keys) {
            builder.append(key);
            builder.append('=');
            builder.append(params.get(key))
                    .append('&');
        }
        // Drops the '&' left after the last entry.
        int len = builder.length();
        if (len != 0) {
            builder.deleteCharAt(len-1);
        }
        return builder.toString();
    }

    /**
     * Returns the text before the first '?', or the input unchanged when it is empty, null or has
     * no '?'.
     */
    public static String stripQuery(String url){
        if(!TextUtils.isEmpty(url)&&url.contains("?")){
            return url.split("[?]")[0];
        }
        return url;
    }

    /**
     * Joins entries as key=value with '&', URL-encoding non-empty values in UTF-8 when asked, then
     * URL-encodes the whole joined string once more. Sorted and encoded, {b="1 2", a="x"} becomes
     * "a=x&b=1+2" and then "a%3Dx%26b%3D1%2B2".
     */
    public static String encodeParams(Map<String, String> params,boolean needSort,boolean needUrlEncode) throws UnsupportedEncodingException {
        List<String> sortedKeys = new ArrayList<>(params.keySet());
        if (needSort){
            Collections.sort(sortedKeys);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sortedKeys.size(); i++) {
            String key = sortedKeys.get(i);
            String value = params.get(key);
            if (needUrlEncode && !TextUtils.isEmpty(value)) {
                value = URLEncoder.encode(value, "utf-8");
            }
            if (i == sortedKeys.size() - 1) {
                sb.append(key).append("=").append(value);
            }else {
                sb.append(key).append("=").append(value).append("&");
            }
        }
        String ret = sb.toString();
        ret = URLEncoder.encode(ret, "utf-8");
        return ret;
    }

    /**
     * Same join as encodeParams, but it encodes keys as well as values and leaves the joined
     * string itself unencoded, so {a="1 2"} gives "a=1+2".
     */
    public static String joinParams(Map<String, String> params, boolean sorted, boolean encode) throws UnsupportedEncodingException {
        List<String> keys = new ArrayList<>(params.keySet());
        if (sorted) {
            Collections.sort(keys);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            String v = params.get(k);
            if (encode) {
                if (!TextUtils.isEmpty(k)) {
                    k = URLEncoder.encode(k, "utf-8");
                }
                if (!TextUtils.isEmpty(v)) {
                    v = URLEncoder.encode(v, "utf-8");
                }
            }
            if (i == keys.size() - 1) {
                sb.append(k).append("=").append(v);
            } else {
                sb.append(k).append("=").append(v).append("&");
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for empty input; otherwise it splits on '&' and each piece on its first '=', so
     * "a=b=c" maps a to "b=c".
     */
    public static HashMap<String, String> parseParams(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        Scanner scan = null;
        try {
            scan = new Scanner(query);
            scan.useDelimiter("&");
            while (scan.hasNext()) {
                String[] parts = scan.next().split("=", 2);
                if (parts.length == 2) {
                    map.put(parts[0], parts[1]);
                } else {
                    // A piece with no '=' ends parsing: the exception is caught below, and the map
                    // keeps only the pairs read before it, so "a=1&b&c=2" yields {a=1}.
                    throw new IllegalArgumentException("bad parameter");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scan != null) {
                scan.close();
            }
        }
        return map;
    }

    // The names the security cipher uses.

    public static String getBaseUrl(String url) {
        return stripQuery(url);
    }

    public static String getParams(String url, Map<String, String> params) {
        return buildQuery(url, params);
    }

    public static HashMap<String, String> toParamMap(String query) {
        return parseParams(query);
    }

    public static String joinSortedParams(Map<String, String> params, boolean needSort, boolean needUrlEncode)
            throws UnsupportedEncodingException {
        return encodeParams(params, needSort, needUrlEncode);
    }
}
