/*
 * Single-method callback reporting a value change by its integer index.
 */
package com.brivitra.patientengagement.todo.shared;

public interface IntValueListener {
    void onValueChanged(int valueIndex);
}
