/*
 * Null-checked wrappers for collections, arrays and maps. In these wrappers a null container makes
 * the call do nothing, or return null, zero, false or a supplied default, instead of throwing. The
 * size, isEmpty and getItem helpers are the pieces that replaceIndex and toList build on.
 */
package com.torviria.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class VCollectionUtils {
    public static <T> void addAll(Collection<T> collection, Collection<T> items) {
        if (collection != null && items != null) {
            collection.addAll(items);
        }
    }

    public static <T> void addItem(List<T> list, int index, T item) {
        if (list == null) {
            return;
        }
        list.add(index, item);
    }

    public static <T> void clearAndAddAll(Collection<T> collection, Collection<T> items) {
        if (collection != null && items != null) {
            collection.clear();
            collection.addAll(items);
        }
    }

    /**
     * Returns defaultValue for a null array or any index outside 0..length-1, so a length-3 array
     * with i = 3 yields the default rather than throwing.
     */
    public static <T> T getItem(T[] array, int i, T defaultValue) {
        return (array == null || i < 0 || i >= array.length) ? defaultValue : array[i];
    }

    public static <T> T getItem(T[] array, int i) {
        return (T) getItem(array, i, null);
    }

    /**
     * Returns the value previously mapped to key, or null both when the map is null and when the
     * key was absent.
     */
    public static <K, V> V put(Map<K, V> map, K key, V value) {
        if (map == null) {
            return null;
        }
        return map.put(key, value);
    }

    /**
     * Index i may equal the current size, which appends; a smaller index replaces in place by
     * removing, then inserting. For [a, b]: i = 1 gives [a, item], i = 2 gives [a, b, item], and i
     * = 3 or a negative i only logs a warning.
     */
    public static <T> void replaceIndex(List<T> list, int i, T item) {
        if (i > size(list) || i < 0) {
            com.torviria.core.utils.VLogUtils.w("VCollectionUtils", "updateIndex: the index is not exit list");
            return;
        }
        if (i < size(list)) {
            list.remove(i);
        }
        list.add(i, item);
    }

    public static <T> int size(Collection<T> collection) {
        if (collection == null) {
            return 0;
        }
        return collection.size();
    }

    /**
     * Returns null, not an empty array, when the list is empty. The given array is filled when it
     * is large enough; otherwise list.toArray allocates a new one of the same runtime type.
     */
    public static <T> T[] toArray(List<T> list, T[] array) {
        if (isEmpty(list) || array == null) {
            return null;
        }
        return (T[]) ((Object[]) list.toArray(array));
    }

    /**
     * Null elements are dropped, so toList(a, null, b) gives [a, b]; a null varargs array gives an
     * empty, mutable ArrayList.
     */
    @SafeVarargs
    public static <T> List<T> toList(T... array) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < size(array); i++) {
            Object item = getItem(array, i);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public static int getItem(int[] array, int i, int defaultValue) {
        return (array == null || i < 0 || i >= array.length) ? defaultValue : array[i];
    }

    public static <T> boolean isEmpty(Collection<T> collection) {
        return collection == null || collection.size() <= 0;
    }

    public static <K, V> V getItem(Map<K, V> map, K key) {
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length <= 0;
    }

    public static <T> int size(T[] array) {
        if (array == null) {
            return 0;
        }
        return array.length;
    }

    /**
     * Unlike the array overload there is no default: a null list or an out-of-range index returns
     * null, which callers cannot tell apart from a stored null element.
     */
    public static <T> T getItem(List<T> list, int i) {
        if (list == null || i < 0 || i >= list.size()) {
            return null;
        }
        return list.get(i);
    }
}
