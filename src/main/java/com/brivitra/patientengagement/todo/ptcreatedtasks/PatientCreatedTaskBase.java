package com.brivitra.patientengagement.todo.ptcreatedtasks;

/**
 * This type currently declares no members.
 */
public abstract class PatientCreatedTaskBase {
}
