package com.brivitra.patientengagement.todo.ptcreatedtasks;

import com.brivitra.patientengagement.todo.models.Task;

/**
 * A task the patient created is a task (title, description, start, occurrences); this type
 * currently declares no members of its own.
 */
public abstract class PatientCreatedTaskBase extends Task {
}
