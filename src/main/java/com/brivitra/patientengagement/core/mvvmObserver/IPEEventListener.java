package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when a {@link PEEventObservable} fires, with the bound target as sender.
 */
public interface IPEEventListener<S> {
    void onEvent(S sender);
}
