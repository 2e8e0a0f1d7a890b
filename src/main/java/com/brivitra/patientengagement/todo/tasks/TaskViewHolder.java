/*
 * Base RecyclerView holder whose subclasses fill their row in bind from an untyped item and the
 * owning TaskList.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.models.TaskList;

public abstract class TaskViewHolder extends RecyclerView.ViewHolder {
    public TaskViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object task, TaskList taskList);
}
