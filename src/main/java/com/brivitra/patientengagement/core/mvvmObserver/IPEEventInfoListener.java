package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when a {@link PEEventInfoObservable} fires, with the bound target as sender and the event's
 * information.
 */
public interface IPEEventInfoListener<S, T> {
    void onEvent(S sender, T info);
}
