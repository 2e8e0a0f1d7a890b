package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small list helpers: filter, map and de-duplicate with caller-given rules. A null list counts as
 * empty; results are new lists.
 */
public final class ListUtil {

    private ListUtil() {}

    /** Decides whether an item stays. */
    public interface IConditionalPredicate<T> {
        boolean apply(T item);
    }

    /** Turns an item into another value. */
    public interface IMapping<F, T> {
        T map(F item);
    }

    /** Decides whether two items count as the same. */
    public interface IDuplicateDetector<T> {
        boolean isDuplicate(T firstObject, T secondObject);
    }

    @NonNull
    public static <T> List<T> filter(@Nullable List<T> list, @NonNull IConditionalPredicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.apply(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @NonNull
    public static <F, T> List<T> map(@Nullable List<F> list, @NonNull IMapping<F, T> mapping) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (F item : list) {
                result.add(mapping.map(item));
            }
        }
        return result;
    }

    /**
     * @return the items in order, leaving out each one that duplicates an earlier one
     */
    @NonNull
    public static <T> List<T> removeDuplicates(@Nullable List<T> list, @NonNull IDuplicateDetector<T> detector) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                boolean duplicate = false;
                for (T kept : result) {
                    if (detector.isDuplicate(kept, item)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @NonNull
    public static <T> List<T> asList(@Nullable T[] items) {
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }
}
