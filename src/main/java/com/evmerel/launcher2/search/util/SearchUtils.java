package com.evmerel.launcher2.search.util;

import android.net.Uri;
import android.provider.ContactsContract;

import java.io.Closeable;
import java.io.IOException;

/**
 * Keyword handling and small helpers shared by the search page, its loaders and adapters.
 */
public final class SearchUtils {

    private SearchUtils() {
    }

    /**
     * Accepts null and swallows IO and runtime failures from close, so it can sit in a finally
     * block without hiding the first exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException ignored) {
            // nothing to do: the resource is dropped either way
        }
    }

    /**
     * Unlike isEmptyKeyword, a string of spaces counts as not empty here.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Null, empty or only white space. */
    public static boolean isEmptyKeyword(String keyword) {
        return keyword == null || keyword.trim().length() == 0;
    }

    /** The text typed in the search box as a keyword: leading white space dropped, runs of white space made one space. */
    public static String formatKeyword(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                // The flag is set only once some text is kept, so white space before the first
                // character is dropped.
                if (sb.length() > 0) {
                    space = true;
                }
            } else {
                if (space) {
                    sb.append(' ');
                    space = false;
                }
                sb.append(c);
            }
        }
        // A trailing run is kept as one space, for example "  ab   c " gives "ab c ".
        if (space) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** The keyword as providers match it: trimmed, without inner spaces; "" for null. */
    public static String normalizeKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        // Every white space is removed, not just the ends, for example " a b\tc " gives "abc".
        return keyword.trim().replaceAll("\\s+", "");
    }

    /** True when text contains the keyword, ignoring case and spaces on both sides. */
    public static boolean matches(CharSequence text, String keyword) {
        if (text == null || isEmptyKeyword(keyword)) {
            return false;
        }
        // Both sides lose all white space and are lower-cased with the default locale, so "Jo Ann"
        // matches "joa".
        String t = text.toString().replaceAll("\\s+", "").toLowerCase();
        return t.contains(normalizeKeyword(keyword).toLowerCase());
    }

    /** The contacts provider's filter URI for the keyword (name, nickname, number and initials). */
    public static Uri getContactsSearchUri(String keyword) {
        // Uri.encode keeps a keyword containing '/', '?' or spaces as a single path segment. Null
        // is encoded as an empty string.
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(keyword == null ? "" : keyword));
    }

    /** The contact columns a contact row shows and opens. */
    public static String[] getContactsProjection() {
        return new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME
        };
    }
}
