// Information header row at the top of the to-do changes list.
package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.TextView;

public class InfoHeaderViewHolder extends ToDoChangesViewHolder {

    public InfoHeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {
        ((TextView) itemView).setText((String) item);
    }
}
