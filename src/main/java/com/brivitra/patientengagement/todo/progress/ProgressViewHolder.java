/*
 * Base holder for progress rows; each subclass takes its row item through bind, which the adapter
 * calls with a TaskTypeProgress.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);
}
