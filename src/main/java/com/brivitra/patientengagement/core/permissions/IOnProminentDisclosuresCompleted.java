package com.brivitra.patientengagement.core.permissions;

/**
 * Told how the user answered the prominent disclosures shown before a permission prompt.
 * Implementers override either name of each answer; the other forwards to it.
 */
public interface IOnProminentDisclosuresCompleted {

    /** The user accepted; the system prompt may follow. */
    default void onProminentDisclosuresAccepted() {
        onAccepted();
    }

    /** The user declined; no system prompt is shown. */
    default void onProminentDisclosuresDeclined() {
        onDeclined();
    }

    default void onAccepted() {}

    default void onDeclined() {}
}
