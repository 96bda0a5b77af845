package com.vivo.aisdk.http.decoder;

/**
 * Reads parameters out of a Content-Type header value.
 */
public final class ContentTypeHelper {

    private ContentTypeHelper() {
    }

    /**
     * The boundary parameter of a multipart Content-Type, without quotes; null when the header is
     * null or has none. "multipart/mixed; boundary=\"abc\"" gives abc.
     */
    public static String getBoundary(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            int eq = p.indexOf('=');
            // Skips parameters with no '=' or with an empty name, and any parameter whose name is
            // not boundary.
            if (eq <= 0 || !"boundary".equalsIgnoreCase(p.substring(0, eq).trim())) {
                continue;
            }
            String value = p.substring(eq + 1).trim();
            // Strips quotes only when both ends carry one, so a lone '"' is kept as is.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // boundary= and boundary="" both give null.
            return value.isEmpty() ? null : value;
        }
        return null;
    }
}
