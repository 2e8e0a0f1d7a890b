/*
 * Empty abstract base type that declares no members and holds no state.
 */
package com.brivitra.patientengagement.todo.component;

public abstract class ToDoComponentBase {
}
