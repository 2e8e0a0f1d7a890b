// Row holder of the to-do changes list: shows one item (header text or change) and takes the row's click listener.
package com.brivitra.patientengagement.todo.changes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ToDoChangesViewHolder extends RecyclerView.ViewHolder {

    public ToDoChangesViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setItem(Object item);

    public void setClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
