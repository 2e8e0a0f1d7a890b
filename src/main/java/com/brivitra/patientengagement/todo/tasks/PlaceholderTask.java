/*
 * A dated, titled list entry that fits into TaskList as a task but is inert: it is never done,
 * pinned, recurring, editable or deletable, and it is always visible. Its priority is the largest
 * int value, the far end of the priority range.
 */
package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.EquivalenceCheck;
import com.brivitra.patientengagement.todo.models.TaskList;

import java.util.Date;

public class PlaceholderTask extends TaskList.TaskBase implements EquivalenceCheck {
    private Date date;
    private String title;

    private PlaceholderTask(Date date, String title) {
        this.date = date;
        this.title = title;
    }

    public static PlaceholderTask of(Date date, String title) {
        return new PlaceholderTask(date, title);
    }

    @Override
    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSameAs(EquivalenceCheck other) {
        // Never equivalent to anything, so each instance counts as distinct.
        return false;
    }

    @Override
    public EquivalenceCheck getTask() {
        // Returns itself, since the entry carries no separate underlying task.
        return this;
    }

    @Override
    public int getPriority() {
        // Integer.MAX_VALUE puts this entry at the extreme of any numeric priority comparison.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isDone() { return false; }

    @Override
    public boolean isVisible() { return true; }

    @Override
    public boolean isPinned() { return false; }

    @Override
    public boolean isRecurring() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }
}
