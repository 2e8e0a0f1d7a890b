package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when the value of a {@link PEChangeObservable} changes, with the bound target as sender.
 */
public interface IPEChangeEventListener<S, T> {
    void onChange(S sender, T oldValue, T newValue);
}
