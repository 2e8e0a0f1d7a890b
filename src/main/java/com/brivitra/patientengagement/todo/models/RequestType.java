// The to-do screens that hand a result back to the host through TaskActionListener.onTaskResult.
package com.brivitra.patientengagement.todo.models;

public enum RequestType {
    PATIENT_CREATED_TASK,
    MEDS_BUCKET_TASK_HOST,
    MANAGE_REMINDER_HOST,
    MANAGE_REMINDER_SCHEDULE_HOST
}
