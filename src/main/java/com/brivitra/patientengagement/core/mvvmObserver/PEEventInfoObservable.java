/*
 * Fires an event that carries a value of type T to every listener still bound to a live target.
 * The target is passed back as sender. trigger is only another name for fire.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An event with information that tells its bound listeners each time it fires.
 */
public class PEEventInfoObservable<T> extends PEBaseObservable<IPEEventInfoListener<Object, T>> {

    @SuppressWarnings("unchecked")
    public <S> void bind(@NonNull S target, @NonNull IPEEventInfoListener<S, T> listener) {
        addBinding(target, (IPEEventInfoListener<Object, T>) listener);
    }

    public void fire(@Nullable T info) {
        // Goes over a copy of the bindings, so a listener may bind or unbind during the loop. The
        // target is read again because it can be collected after the copy is taken.
        for (Binding<IPEEventInfoListener<Object, T>> binding : liveBindings()) {
            Object target = binding.target.get();
            if (target != null) {
                binding.listener.onEvent(target, info);
            }
        }
    }

    /** Fires without information. */
    public void fire() {
        fire(null);
    }

    public void trigger(@Nullable T info) {
        fire(info);
    }

    public void trigger() {
        fire(null);
    }
}
