package com.brivitra.patientengagement.todo.models;

/**
 * An item of the to-do lists that can tell whether another item stands for the same entry.
 */
public interface EquivalenceCheck {
    boolean isEquivalentTo(EquivalenceCheck other);
}
