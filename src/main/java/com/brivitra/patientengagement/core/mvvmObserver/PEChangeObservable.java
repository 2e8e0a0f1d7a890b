package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * A value that tells its bound listeners when it changes.
 */
public class PEChangeObservable<T> extends PEBaseObservable<IPEChangeEventListener<Object, T>> {

    private T value;

    public PEChangeObservable(@Nullable T initialValue) {
        this.value = initialValue;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    /**
     * Sets the value; listeners are told only when it differs from the old one.
     */
    public void setValue(@Nullable T newValue) {
        T oldValue = value;
        value = newValue;
        if (!Objects.equals(oldValue, newValue)) {
            notifyChange(oldValue, newValue);
        }
    }

    @SuppressWarnings("unchecked")
    public <S> void bind(@NonNull S target, @NonNull IPEChangeEventListener<S, T> listener) {
        addBinding(target, (IPEChangeEventListener<Object, T>) listener);
    }

    /**
     * Binds the listener and tells it the current value at once (old value null).
     */
    public <S> void bindAndFire(@NonNull S target, @NonNull IPEChangeEventListener<S, T> listener) {
        bind(target, listener);
        listener.onChange(target, null, value);
    }

    private void notifyChange(T oldValue, T newValue) {
        for (Binding<IPEChangeEventListener<Object, T>> binding : liveBindings()) {
            Object target = binding.target.get();
            if (target != null) {
                binding.listener.onChange(target, oldValue, newValue);
            }
        }
    }
}
