/*
 * Static helpers for host and address handling: validating IPv4 literals, hostnames and ASCII
 * text, matching hosts or IPs against lists of patterns, filtering a HostRecord's IPs against a
 * blacklist, building per-network cache keys, comma joining and splitting, and SHA-256 hex
 * digests. The matching helpers share one rule: an entry matches when it equals the input or, used
 * as a Java regex, matches the whole input. A leading '*' in an entry gets a '.' put in front, so
 * "*.a.b" becomes the regex ".*.a.b". The methods share no state besides constants and the
 * compiled IPv4 pattern, so they can be called in any order.
 */
package com.vivo.httpdns.util;

import android.text.TextUtils;

import com.vivo.httpdns.privacy.IpVersion;
import log2.Logger;
import com.vivo.httpdns.cache.HostRecord;

import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    private static final String IPV4_REGEX =
            "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

    /**
     * Compiled once and reused by isIpv4Address, so the regex is not parsed again on each call.
     */
    private static Pattern IPV4_PATTERN = Pattern.compile(IPV4_REGEX);

    public static final String SEPARATOR = ",";

    /**
     * Uppercase table indexed by a 4-bit value in toHex, so digests come out as uppercase hex.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Joins with commas and no spaces: null gives null, an empty array gives "", and null elements
     * are appended as the text "null". For example, {"a","b"} gives "a,b".
     */
    public static String join(String[] array) {
        if (array == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(array[i]);
        }
        return builder.toString();
    }

    /**
     * 判断是否仅包含ASCII字符
     *
     * @param hostname 域名
     * @return true，仅包含ASCII字符；false，包含非ASCII字符。
     */
    public static boolean isAscii(String hostname) {
        // Null and empty input count as not ASCII, even though an empty string would match the
        // pattern below.
        if (TextUtils.isEmpty(hostname)) {
            return false;
        }
        // \A and \z anchor the whole input, so a single character above U+007F anywhere makes the
        // result false.
        return hostname.matches("\\A\\p{ASCII}*\\z");
    }

    public static boolean isIpv4Address(String ipAddr) {
        if (null == ipAddr || ipAddr.length() < 7 || ipAddr.length() > 15 || ipAddr.equals("")) {
            return false;
        }
        Matcher matcher = IPV4_PATTERN.matcher(ipAddr);
        return matcher.matches();
    }

    private boolean isHostReachable(String host) {
        try {
            long start = System.currentTimeMillis();
            InetAddress address = InetAddress.getByName(host);
            address.isReachable(1000);
            long delt = System.currentTimeMillis() - start;
            if (Logger.debugEnabled) {
                Logger.debug(TAG, "check ip user time:" + delt);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Suffix check only: a name must end with one of the two dotted suffixes, so the bare suffix
     * without a leading label returns false, as do null and empty input.
     */
    public static boolean isVivoDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        return (domain.endsWith(".vivo.com") || (domain.endsWith(".vivo.com.cn")));
    }

    /**
     * Null or empty input yields an empty array. String.split drops trailing empty strings and
     * trims nothing, so "a,,b," gives {"a","","b"}.
     */
    public static String[] splitComma(String data) {
        if (TextUtils.isEmpty(data)) {
            return new String[0];
        }
        return data.split(",");
    }

    // 计算字符串SHA-256的hash值
    public static String sha256Hex(String string) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");

        } catch (NoSuchAlgorithmException e) {
            if (Logger.debugEnabled) {
                Logger.error(TAG, "Cannot find digest algorithm", e);
            }
        }
        // An empty string signals that SHA-256 was unavailable; a real digest is always 64 hex
        // characters (32 bytes).
        if (messageDigest == null) {
            return "";
        }
        // All bytes of the platform-default encoding are hashed.
        messageDigest.update(string.getBytes());
        return toHex(messageDigest.digest());
    }

    /**
     * Convert bytes to hexadecimal.
     *
     * @param bytes the bytes
     * @return the hex string
     */
    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            // Each byte gives two output chars: v >>> 4 picks the high nibble and v & 0x0F the low
            // one. Masking with 0xFF first turns a negative byte such as -1 into 255, giving "FF"
            // instead of a negative index.
            int v = bytes[i] & 0xFF;
            int j = i * 2;
            chars[j] = HEX_DIGITS[v >>> 4];
            chars[j + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Null and empty input give ""; otherwise leading and trailing whitespace is removed.
     */
    public static String trimOrEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s.trim();
    }

    /**
     * 校验host是否匹配
     */
    public static boolean matchHost(String host, String regex) {
        // A null host or an empty pattern never matches.
        if (host == null || TextUtils.isEmpty(regex)) {
            return false;
        }
        // A leading '*' becomes '.*', so "*.example.org" turns into the regex ".*.example.org" and
        // matches "a.example.org"; the other dots stay unescaped and match any character.
        if (regex.startsWith("*")) {
            regex = "." + regex;
        }

        // The exact comparison uses the trimmed pattern, while host.matches uses it untrimmed and
        // must cover the whole host. A pattern that is not valid regex makes matches throw
        // PatternSyntaxException.
        return (regex.trim().equals(host) || host.matches(regex));
    }

    /**
     * Each non-empty part gets a leading underscore: ("v4", "wifi") gives "_v4_wifi", ("", "wifi")
     * gives "_wifi", and two empty parts give "".
     */
    public static String joinWithUnderscore(String ipFamilyStr, String networkName) {
        return (TextUtils.isEmpty(ipFamilyStr) ? "" : "_" + ipFamilyStr) + (TextUtils.isEmpty(networkName) ? "" : "_" + networkName);
    }

    /**
     * The result starts with every element of stringArray2, then each element of stringArray1 not
     * found in stringArray2 is appended, so ({"a","b"}, {"b","c"}) gives {"b","c","a"}. An empty
     * stringArray1 gives an empty array, and an empty stringArray2 returns the stringArray1
     * instance itself.
     */
    public static String[] subtractStrings(String[] stringArray1, String[] stringArray2) {
        if (stringArray1 == null || stringArray1.length <= 0) {
            return new String[0];
        }

        if (stringArray2 == null || stringArray2.length <= 0) {
            return stringArray1;
        }

        List<String> stringList1 = Arrays.asList(stringArray2);
        List<String> result = new ArrayList<>(stringList1);
        int len = stringArray1.length;
        for (int i = 0; i < len; ++i) {
            String pack = stringArray1[i];
            if (!stringList1.contains(pack)) {
                result.add(pack);
            }
        }

        return result.toArray(new String[0]);
    }

    public static String buildCacheKey(String hostName, IpVersion
            ipVersionType) {
        // IpVersion.both is rejected up front, so each key names exactly one address family.
        if (ipVersionType == IpVersion.both) {
            throw new IllegalArgumentException("type can not be both");
        }
        StringBuilder cacheKeyBuilder = new StringBuilder();
        cacheKeyBuilder.append(hostName);
        switch (ipVersionType) {
            case v4:
                cacheKeyBuilder.append(":");
                cacheKeyBuilder.append("v4");
                break;
            case v6:
                cacheKeyBuilder.append(":");
                cacheKeyBuilder.append("v6");
                break;
            case both:
            default:
                cacheKeyBuilder.append(":");
                cacheKeyBuilder.append("both");
                break;
        }
        // The network name from NetworkUtils prefixes the key, so the same host and family under
        // two network names yields two keys. For example, "h.com" with v6 on network N gives
        // "N-h.com:v6".
        return NetworkUtils.getNetworkName() + "-" + cacheKeyBuilder.toString();
    }

    /**
     * Accepts 1 to 255 characters drawn only from ASCII letters, digits, '.' and '-'; label
     * structure is not checked.
     */
    public static boolean isValidHostname(String hostname) {
        try {
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }
            char[] ch = hostname.toCharArray();
            if (ch.length <= 0 || ch.length > 255) {
                return false;
            }
            for (char c : ch) {
                if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '-')) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean filterHostList(HostRecord hostRecord, String[] blackList) {
        if (hostRecord == null || hostRecord.isIpv4Unusable()) {
            return false;
        }

        if (blackList != null && blackList.length != 0) {
            List<String> list = new ArrayList<>();

            for (String ip : hostRecord.getIps()) {
                // Empty IP entries are dropped from the rewritten list, not kept.
                if (TextUtils.isEmpty(ip)) {
                    continue;
                }

                boolean is_in_black_list = false;
                for (String b : blackList) {
                    if (TextUtils.isEmpty(b)) {
                        continue;
                    }

                    // Same '*' to '.*' rewrite as matchHost; b is a loop variable, so the caller's
                    // blacklist array is not changed.
                    if (b.startsWith("*")) {
                        b = "." + b;
                    }

                    if (b.equals(ip) || ip.matches(b)) {
                        is_in_black_list = true;
                        break;
                    }
                }
                if (!is_in_black_list) {
                    list.add(ip);
                }
            }

            if (list.isEmpty()) {
                return false;
            }

            String[] ips = new String[list.size()];
            for (int j = 0; j < ips.length; j++) {
                ips[j] = list.get(j);
            }
            hostRecord.setIps(ips);
        }
        return true;
    }

    /**
     * A host is blocked when it equals an entry or fully matches it as a regex; here the exact
     * comparison runs before the '*' rewrite. An empty host gives false, a null blacklist gives
     * true, and empty entries are skipped.
     */
    public static boolean isHostAllowed(String hostStr, String[] blackList) {
        if (TextUtils.isEmpty(hostStr)) {
            return false;
        }

        String host = hostStr;
        if (blackList == null) {
            return true;
        }

        for (String urlBlack : blackList) {
            if (TextUtils.isEmpty(urlBlack)) {
                continue;
            }

            if (urlBlack.equals(host)) {
                return false;
            }
            if (urlBlack.startsWith("*")) {
                urlBlack = "." + urlBlack;
            }

            if (host.matches(urlBlack)) {
                return false;
            }
        }
        return true;
    }

    // 该函数传入的是正则表达式，可能会有性能上的问题
    public static boolean matchesAny(String host, List<String> regExpList) {
        if (regExpList == null || regExpList.isEmpty()) {
            return false;
        }

        // Patterns are tried through matchHost in list order and the first hit returns true.
        for (String regexp : regExpList) {
            if (matchHost(host, regexp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps stringArray1's order and duplicates, dropping each element that also appears in
     * stringArray2 by equals, so ({"a","b","a"}, {"b"}) gives {"a","a"}. With an empty
     * stringArray2, the same stringArray1 instance comes back.
     */
    public static String[] subtractStringArrays(String[] stringArray1, String[] stringArray2) {
        if (stringArray1 == null || stringArray1.length <= 0) {
            return new String[0];
        }

        if (stringArray2 == null || stringArray2.length <= 0) {
            return stringArray1;
        }

        List<String> stringList1 = Arrays.asList(stringArray2);
        List<String> result = new ArrayList<>();
        int len = stringArray1.length;
        for (int i = 0; i < len; ++i) {
            String pack = stringArray1[i];
            if (!stringList1.contains(pack)) {
                result.add(pack);
            }
        }

        return result.toArray(new String[0]);
    }

}
