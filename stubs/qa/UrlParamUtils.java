/*
 * Stand-in for the url and parameter helper of the bundled security-key SDK (seckeysdk), whose
 * obfuscated library gives it a name unrelated to what it does.
 * It splits a url into its base and its query parameters and joins parameters back
 * into the query text that the SDK signs or encrypts.
 */
package qa;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UrlParamUtils {
    /** The parameters the SDK adds itself; they are never signed again. */
    public static final String PARAM_SIGN = "jvq_sign";
    public static final String PARAM_DATA = "jvq_param";

    private UrlParamUtils() {
    }

    /** The url before its query, or null when the url has no query parameters. */
    public static String baseUrl(String url) {
        if (url == null) {
            return null;
        }
        int mark = url.indexOf('?');
        if (mark <= 0 || mark == url.length() - 1) {
            return null;
        }
        return url.substring(0, mark);
    }

    /**
     * The query parameters of the url in their order (a fragment is left out); with decode the
     * names and values are url-decoded. A parameter without a name fails with code 103.
     */
    public static Map<String, String> parseParams(String url, boolean decode) throws SecurityKeyException {
        Map<String, String> params = new LinkedHashMap<>();
        if (url == null) {
            return params;
        }
        int mark = url.indexOf('?');
        if (mark < 0) {
            return params;
        }
        String query = url.substring(mark + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (key.isEmpty()) {
                throw new SecurityKeyException("invalid url param: " + pair, 103);
            }
            if (decode) {
                try {
                    key = URLDecoder.decode(key, "utf-8");
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    throw new SecurityKeyException("invalid url param: " + pair, 103);
                }
            }
            params.put(key, value);
        }
        return params;
    }

    /** A copy without empty names or values and without the SDK's own jvq_sign and jvq_param. */
    public static Map<String, String> filterParams(Map<String, String> params) {
        Map<String, String> result = new HashMap<>();
        if (params == null) {
            return result;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null || key.isEmpty() || value == null || value.isEmpty()
                    || PARAM_SIGN.equals(key) || PARAM_DATA.equals(key)) {
                continue;
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * Joins the parameters as name=value pairs with '&amp;': sorted by name when sort is set,
     * url-encoded (utf-8) when urlEncode is set, and with the encoder's '+' for a space written as
     * "%20" when fixPlus is set. A null value is written empty.
     */
    public static String encode(Map<String, String> params, boolean sort, boolean urlEncode, boolean fixPlus)
            throws UnsupportedEncodingException {
        List<String> keys = new ArrayList<>(params.keySet());
        if (sort) {
            Collections.sort(keys);
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (value == null) {
                value = "";
            }
            String name = key;
            if (urlEncode) {
                name = URLEncoder.encode(name, "utf-8");
                value = URLEncoder.encode(value, "utf-8");
                if (fixPlus) {
                    name = name.replace("+", "%20");
                    value = value.replace("+", "%20");
                }
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(name).append('=').append(value);
        }
        return sb.toString();
    }
}
