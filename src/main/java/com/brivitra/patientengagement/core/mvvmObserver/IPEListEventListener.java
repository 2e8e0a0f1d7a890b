package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Told how the list of a {@link PEListObservable} changed, with the bound target as sender.
 */
public interface IPEListEventListener<S, T> {

    /** The whole list was replaced. */
    void onListSet(S sender, List<T> oldList, List<T> newList);

    /** Items were inserted at the range of the new list. */
    void onItemsInserted(S sender, List<T> oldList, List<T> newList, PEIndexRange range);

    /** Items were removed from the range of the old list. */
    void onItemsRemoved(S sender, List<T> oldList, List<T> newList, PEIndexRange range);

    /** Items of the old range were replaced by the items of the new range. */
    void onItemsReplaced(S sender, List<T> oldList, List<T> newList, PEIndexRange oldRange, PEIndexRange newRange);
}
