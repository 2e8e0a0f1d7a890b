package com.brivitra.patientengagement.todo.models;

/**
 * An item of the to-do lists that can tell whether another item stands for the same entry.
 */
public interface EquivalenceCheck {
    /** Same entry: the same kind of item standing for the same thing. */
    default boolean isEquivalentTo(EquivalenceCheck other) {
        return isSameKind(other) && isSameAs(other);
    }

    /** Same kind of item (e.g. both date headers). */
    default boolean isSameKind(EquivalenceCheck other) {
        return other != null && other.getClass() == getClass();
    }

    /** Stands for the same thing. */
    default boolean isSameAs(EquivalenceCheck other) {
        return this == other;
    }
}
