/*
 * Holds one shared, mutable string that starts out empty.
 */
package util;

public class DefaultStrings {
    public static String value = "";
}
