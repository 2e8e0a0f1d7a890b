package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The bindings of an observable: listeners of type L, each with the target it was bound for. A
 * target is held weakly; a binding whose target is gone is dropped.
 */
public abstract class PEBaseObservable<L> {

    /** One target and its listener. */
    protected static final class Binding<L> {
        final WeakReference<Object> target;
        final L listener;

        Binding(Object target, L listener) {
            this.target = new WeakReference<>(target);
            this.listener = listener;
        }
    }

    private final List<Binding<L>> bindingList = new ArrayList<>();

    /**
     * Binds the listener for the target; the target comes back to the listener as sender.
     */
    protected void addBinding(@NonNull Object target, @NonNull L listener) {
        synchronized (bindingList) {
            bindingList.add(new Binding<>(target, listener));
        }
        PEBindingManager.register(target, this);
    }

    /**
     * Drops every binding of the target.
     */
    public void unbind(@NonNull Object target) {
        unbindTarget(target);
    }

    void unbindTarget(@NonNull Object target) {
        synchronized (bindingList) {
            for (int i = bindingList.size() - 1; i >= 0; i--) {
                Object bound = bindingList.get(i).target.get();
                if (bound == null || bound == target) {
                    bindingList.remove(i);
                }
            }
        }
    }

    /**
     * @return the live bindings, in the order they were made
     */
    @NonNull
    protected List<Binding<L>> liveBindings() {
        List<Binding<L>> live = new ArrayList<>();
        synchronized (bindingList) {
            for (int i = bindingList.size() - 1; i >= 0; i--) {
                if (bindingList.get(i).target.get() == null) {
                    bindingList.remove(i);
                }
            }
            live.addAll(bindingList);
        }
        return live;
    }
}
