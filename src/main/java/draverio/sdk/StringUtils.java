/*
 * Joins arguments into one string for log messages, skipping nulls when there are two or more.
 */
package draverio.sdk;

public abstract class StringUtils {
    /**
     * E.g. concat("a", null, 1) gives "a1", but a lone null gives "null".
     */
    public static String concat(Object... objects) {
        int length = objects.length;
        if (length == 0) {
            return "";
        }
        if (length == 1) {
            return String.valueOf(objects[0]);
        }
        StringBuilder sb = new StringBuilder(length);
        for (Object obj : objects) {
            if (obj != null) {
                sb.append(obj);
            }
        }
        return sb.toString();
    }
}
