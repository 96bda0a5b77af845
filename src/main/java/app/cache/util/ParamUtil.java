/*
 * Reads numbers from raw maps and coerces the boxed types Long, Integer, Double and Float to int
 * or long. Absent values and any other type yield 0, and a null map throws. It also offers
 * null-or-empty checks, a comparison of integer strings and array concatenation.
 */
package app.cache.util;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Collection;
import java.util.Map;

public class ParamUtil {
    public static final String TAG = RuleUtil.genTag(ParamUtil.class);
    public static final Object LOCK = new Object();

    /**
     * Long is narrowed with intValue, so values outside the int range wrap. Double is truncated
     * before rounding, so 2.7 gives 2, while a Float 2.7f rounds to 3. A String such as "5" gives
     * 0.
     */
    public static Integer getIntegerByName(Map packageDataMap ,String dateName) {
        Object value = packageDataMap.get(dateName);
        int intValue = 0;

        if (value != null) {
            synchronized (LOCK) {
                if (value instanceof Long) {
                    intValue = ((Long) value).intValue();
                } else if (value instanceof Integer) {
                    intValue = (Integer) value;
                } else if (value instanceof Double) {
                    intValue = Math.round(((Double) value).intValue());
                } else if (value instanceof Float) {
                    intValue = Math.round((Float) value);
                }
            }
        }
        return intValue;
    }

    /**
     * Same coercion as getIntegerByName, but here the map is keyed by an Integer.
     */
    public static Integer getInteger(Map packageDataMap, Integer filedValue) {
        Object value = packageDataMap.get(filedValue);
        int intValue = 0;
        if (value != null) {
            synchronized (LOCK) {
                if (value instanceof Long) {
                    intValue = ((Long) value).intValue();
                } else if (value instanceof Integer) {
                    intValue = (Integer) value;
                } else if (value instanceof Double) {
                    intValue = Math.round(((Double) value).intValue());
                } else if (value instanceof Float) {
                    intValue = Math.round((Float) value);
                }
            }
        }
        return intValue;
    }

    /**
     * Returns true when validPkgScRelease is numerically at least compareScReleaseCode. Example:
     * compare "12" with valid "15" gives true. An empty or non-numeric argument gives false.
     */
    public static boolean isValueAtLeast(String compareScReleaseCode, String validPkgScRelease) {
        if (TextUtils.isEmpty(compareScReleaseCode) || TextUtils.isEmpty(validPkgScRelease)) {
            return false;
        }
        try {
            int scReleaseCode = Integer.parseInt(validPkgScRelease);
            return scReleaseCode >= Integer.parseInt(compareScReleaseCode);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "security format error");
            return false;
        }
    }

    public static boolean isCollectionEmpty(Collection collection) {
        if (collection == null || collection.size() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isMapEmpty(Map map) {
        if (map == null || map.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * When one array is null or empty, the other array itself is returned, not a copy, and two
     * null arrays give null. Otherwise the entries of partModulesArray come first.
     */
    public static String[] concatArrays(String[] partModulesArray, String[] wildCardModulesArray) {
        if (partModulesArray == null || partModulesArray.length == 0) {
            return wildCardModulesArray;
        }
        if (wildCardModulesArray == null || wildCardModulesArray.length == 0) {
            return partModulesArray;
        }
        String[] combined = new String[partModulesArray.length + wildCardModulesArray.length];
        int index = 0;
        for (String str : partModulesArray) {
            combined[index++] = str;
        }
        for (String str : wildCardModulesArray) {
            combined[index++] = str;
        }
        return combined;
    }

    /**
     * Double and Float are rounded to the nearest long, so 2.5 gives 3. Types other than Long,
     * Integer, Double and Float give 0.
     */
    public static Long getLong(Map packageDataMap, String filedValue) {
        Object value = packageDataMap.get(filedValue);
        long longValue = 0;

        if (value != null) {
            if (value instanceof Long) {
                longValue = (Long) value; // Directly cast to long
            } else if (value instanceof Integer) {
                longValue = ((Integer) value).longValue();
            } else if (value instanceof Double) {
                longValue = Math.round((double) value);
            } else if (value instanceof Float) {
                longValue = Math.round(((Float) value).doubleValue());
            }
        }

        return longValue;
    }
}
