/*
 * Fires an event with no value to every listener whose target is still alive. Each listener gets
 * its target as sender. trigger calls fire.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;

/**
 * An event without information that tells its bound listeners each time it fires.
 */
public class PEEventObservable extends PEBaseObservable<IPEEventListener<Object>> {

    @SuppressWarnings("unchecked")
    public <S> void bind(@NonNull S target, @NonNull IPEEventListener<S> listener) {
        addBinding(target, (IPEEventListener<Object>) listener);
    }

    public void fire() {
        // Walks a copy of the bindings and skips any target collected since that copy was taken.
        for (Binding<IPEEventListener<Object>> binding : liveBindings()) {
            Object target = binding.target.get();
            if (target != null) {
                binding.listener.onEvent(target);
            }
        }
    }

    public void trigger() {
        fire();
    }
}
