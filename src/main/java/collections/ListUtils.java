/*
 * Wraps an array as a fixed-size List backed by that same array.
 */
package collections;

import java.util.Arrays;
import java.util.List;

public class ListUtils {
    public static <T> List<T> toList(T[] contents) {
        return Arrays.<T>asList(contents);
    }
}
