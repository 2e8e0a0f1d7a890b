package com.brivitra.patientengagement.todo.models;

import java.util.Date;

/**
 * The patient's to-do entries; each entry is a TaskBase that wraps one data item (a visit,
 * a health advisory, a task instance, a medication group).
 */
public class TaskList {

    /** One entry of the list. */
    public abstract static class TaskBase {
        public abstract Date getDate();

        public abstract EquivalenceCheck getTask();

        public abstract int getPriority();

        public abstract boolean isSameAs(EquivalenceCheck other);

        public abstract boolean isDone();

        public abstract boolean isVisible();

        public abstract boolean isPinned();

        public abstract boolean isRecurring();

        public abstract boolean isEditable();

        public abstract boolean isDeletable();

        /** The data item this entry stands for; by default the task itself. */
        public Object getData() {
            return getTask();
        }
    }
}
