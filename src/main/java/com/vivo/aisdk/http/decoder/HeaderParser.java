package com.vivo.aisdk.http.decoder;

/**
 * Parses the header block of a multipart part and the field and file names of its
 * Content-Disposition header.
 */
public final class HeaderParser {

    private static final String CONTENT_DISPOSITION = "Content-Disposition";

    private HeaderParser() {
    }

    /**
     * Header lines are separated by CRLF; a line starting with a space or tab continues the one
     * before it.
     */
    public static FileItemHeaders getParsedHeaders(String headerPart) {
        FileItemHeaders headers = new FileItemHeaders();
        if (headerPart == null) {
            return headers;
        }
        // Splitting on CRLF leaves empty strings for the blank line that ends the block; those are
        // skipped below.
        String[] lines = headerPart.split("\r\n");
        String pending = null;
        for (String line : lines) {
            if (line.isEmpty()) {
                continue;
            }
            // Folding: "Content-Disposition: form-data;\r\n name=\"a\"" becomes
            // "Content-Disposition: form-data; name=\"a\"". A first line that starts with
            // whitespace is taken as a header of its own.
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && pending != null) {
                pending = pending + " " + line.trim();
                continue;
            }
            // The previous header is stored only now, because the lines before this one could
            // still have extended it.
            addLine(headers, pending);
            pending = line;
        }
        // Stores the last header, which no following line has flushed.
        addLine(headers, pending);
        return headers;
    }

    private static void addLine(FileItemHeaders headers, String line) {
        if (line == null) {
            return;
        }
        int colon = line.indexOf(':');
        // Lines without a colon, or with an empty name, are dropped.
        if (colon <= 0) {
            return;
        }
        headers.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }

    /** The filename parameter of a form-data or attachment part; null for a plain field. */
    public static String getFileName(FileItemHeaders headers) {
        String disposition = headers.getHeader(CONTENT_DISPOSITION);
        if (disposition == null) {
            return null;
        }
        String lower = disposition.toLowerCase(java.util.Locale.ENGLISH);
        // Any other disposition, such as inline, yields no file name.
        if (!lower.startsWith("form-data") && !lower.startsWith("attachment")) {
            return null;
        }
        String fileName = getParameter(disposition, "filename");
        if (fileName == null) {
            return null;
        }
        // Some clients send the whole path; only the last segment is the name.
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        // "C:\\dir\\a.jpg" gives "a.jpg", and "dir/a.jpg" gives "a.jpg".
        return slash >= 0 ? fileName.substring(slash + 1) : fileName;
    }

    /** The name parameter of a form-data part; null when there is none. */
    public static String getFieldName(FileItemHeaders headers) {
        String disposition = headers.getHeader(CONTENT_DISPOSITION);
        if (disposition == null || !disposition.toLowerCase(java.util.Locale.ENGLISH).startsWith("form-data")) {
            return null;
        }
        // The key is compared whole, so filename=... never matches name.
        return getParameter(disposition, "name");
    }

    private static String getParameter(String header, String name) {
        for (String param : header.split(";")) {
            String p = param.trim();
            int eq = p.indexOf('=');
            if (eq <= 0 || !name.equalsIgnoreCase(p.substring(0, eq).trim())) {
                continue;
            }
            String value = p.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            return value;
        }
        return null;
    }
}
