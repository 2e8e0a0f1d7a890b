// Day label row above the to-do changes of one day.
package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.PatientContext;

public class DayHeaderViewHolder extends ToDoChangesViewHolder {

    private final PatientContext patientContext;

    public DayHeaderViewHolder(View itemView, PatientContext patientContext) {
        super(itemView);
        this.patientContext = patientContext;
    }

    /**
     * The item must be the ready-made day label String and the row's root view must itself be a
     * TextView; any other item type throws ClassCastException.
     */
    @Override
    public void setItem(Object item) {
        ((TextView) itemView).setText((String) item);
    }
}
