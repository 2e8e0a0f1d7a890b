/*
 * Keeps its own copy of a list and tells bound listeners about each change with snapshots of the
 * list before and after. It also passes the index range that changed, so a view can update only
 * those rows. Every change method swaps or edits the list first and then calls each live binding.
 * Listeners therefore always see the list as it is after the change.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list that tells its bound listeners how it changes: set whole, items inserted, removed or
 * replaced.
 */
public class PEListObservable<T> extends PEBaseObservable<IPEListEventListener<Object, T>> {

    private List<T> items;

    public PEListObservable(@Nullable List<T> initialItems) {
        // Copies the given list, so later changes the caller makes to it do not reach this
        // observable; null gives an empty list.
        this.items = initialItems == null ? new ArrayList<>() : new ArrayList<>(initialItems);
    }

    @SuppressWarnings("unchecked")
    public <S> void bindList(@NonNull S target, @NonNull IPEListEventListener<S, T> listener) {
        addBinding(target, (IPEListEventListener<Object, T>) listener);
    }

    /**
     * Binds the listener and tells it the current list at once (as set from an empty list).
     */
    public <S> void bindListAndFire(@NonNull S target, @NonNull IPEListEventListener<S, T> listener) {
        bindList(target, listener);
        listener.onListSet(target, Collections.emptyList(), getItems());
    }

    @NonNull
    public List<T> getItems() {
        // Returns a new unmodifiable copy on each call, so the old and new lists passed to
        // listeners stay as they were even after later edits.
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    public int size() {
        return items.size();
    }

    @Nullable
    public T get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return items.get(index);
    }

    public void setItems(@Nullable List<T> newItems) {
        List<T> oldList = getItems();
        items = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        List<T> newList = getItems();
        for (Binding<IPEListEventListener<Object, T>> binding : liveBindings()) {
            Object target = binding.target.get();
            if (target != null) {
                binding.listener.onListSet(target, oldList, newList);
            }
        }
    }

    public void add(@Nullable T item) {
        List<T> oldList = getItems();
        items.add(item);
        // The new item is always last: on a list of 3, add puts it at index 3 and the range is
        // start 3, count 1.
        PEIndexRange range = new PEIndexRange(items.size() - 1, 1);
        List<T> newList = getItems();
        for (Binding<IPEListEventListener<Object, T>> binding : liveBindings()) {
            Object target = binding.target.get();
            if (target != null) {
                binding.listener.onItemsInserted(target, oldList, newList, range);
            }
        }
    }

    public void replaceItem(int index, @Nullable T item) {
        List<T> oldList = getItems();
        // An out-of-range index throws here, before any listener is told.
        items.set(index, item);
        PEIndexRange range = new PEIndexRange(index, 1);
        List<T> newList = getItems();
        for (Binding<IPEListEventListener<Object, T>> binding : liveBindings()) {
            Object target = binding.target.get();
            if (target != null) {
                // One item is swapped in place, so the old and new ranges are the same.
                binding.listener.onItemsReplaced(target, oldList, newList, range, range);
            }
        }
    }

    public void removeAllItems() {
        // Clearing an empty list sends no event.
        if (items.isEmpty()) {
            return;
        }
        List<T> oldList = getItems();
        // The range is taken before clearing: a list of 4 gives start 0, count 4, end index 3.
        PEIndexRange range = new PEIndexRange(0, items.size());
        items.clear();
        List<T> newList = getItems();
        for (Binding<IPEListEventListener<Object, T>> binding : liveBindings()) {
            Object target = binding.target.get();
            if (target != null) {
                binding.listener.onItemsRemoved(target, oldList, newList, range);
            }
        }
    }

    public void clearItems() {
        removeAllItems();
    }
}
