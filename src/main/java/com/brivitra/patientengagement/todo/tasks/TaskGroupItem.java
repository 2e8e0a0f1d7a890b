/*
 * Carries the time category of a task group link row; any two TaskGroupItems count as the same
 * kind, whatever their categories.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.EquivalenceCheck;

public class TaskGroupItem implements EquivalenceCheck {
    private TaskTimeCategory category;

    public TaskGroupItem(TaskTimeCategory category) {
        super();
        this.category = category;
    }

    @Override
    public boolean isSameKind(EquivalenceCheck otherObject) {
        return (otherObject instanceof TaskGroupItem);
    }

    public TaskTimeCategory getCategory() {
        return category;
    }

    public enum TaskTimeCategory {
        TODAY_TO_OVERDUE,
        TODAY_TO_FUTURE
    }
}
