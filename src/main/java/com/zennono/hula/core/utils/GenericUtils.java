package com.zennono.hula.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for lists kept in natural order.
 */
public class GenericUtils {

    /**
     * The list must be sorted; see Collections.binarySearch for the result.
     */
    public static <T extends Comparable<? super T>> int binarySearch(List<T> list, T key) {
        return Collections.binarySearch(list, key);
    }

    /**
     * Inserts the item at its place in the sorted list, keeping it sorted.
     */
    public static <T extends Comparable<? super T>> void sortJoin(List<T> list, T item) {
        int index = Collections.binarySearch(list, item);
        // A missing item gives -(insertion point) - 1, e.g. -3 means index 2. An equal item goes
        // in beside a match.
        list.add(index < 0 ? -index - 1 : index, item);
    }

    /**
     * null for a null or empty list.
     */
    public static <T> T getFirst(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @SafeVarargs
    public static <T> ArrayList<T> toArrayList(T... items) {
        // Arrays.asList is fixed-size; the copy can grow.
        return new ArrayList<>(Arrays.asList(items));
    }
}
