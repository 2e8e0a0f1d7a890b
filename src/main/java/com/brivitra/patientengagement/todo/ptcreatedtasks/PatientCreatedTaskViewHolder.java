/*
 * Binds one patient-created task into a list cell's text views and turns taps into edit or delete
 * callbacks carrying the cell's adapter position. The constructor looks up the views once and
 * registers this holder as the click listener for the edit icon, the delete icon and the whole
 * cell. bind is then called each time the holder is reused for another task.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

/**
 * ViewHolder which displays a single PatientCreatedTask.
 */
public class PatientCreatedTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView titleView;
    private final TextView timeView;
    private final TextView repetitionView;
    private final TextView dateView;
    private final TextView descriptionView;
    private final TaskCellListener listener;
    /**
     * Id of the cell's root view, kept so onClick can tell a tap on the cell itself from a tap on
     * either icon.
     */
    private final int cellId;

    interface TaskCellListener {
        void onEditClick(int position);
        void onDeleteClick(int position);
    }

    PatientCreatedTaskViewHolder(View view, TaskCellListener listener) {
        super(view);

        this.listener = listener;
        this.cellId = view.getId();

        titleView = view.findViewById(R.id.pctTitle);
        timeView = view.findViewById(R.id.pctTime);
        repetitionView = view.findViewById(R.id.pctRepetition);
        dateView = view.findViewById(R.id.pctDate);
        descriptionView = view.findViewById(R.id.pctDescription);

        ImageView editView = view.findViewById(R.id.pctEdit);
        ImageView deleteView = view.findViewById(R.id.pctDelete);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // A tap anywhere else in the cell reaches this holder too and is treated like the edit
        // icon.
        view.setOnClickListener(this);
    }

    /**
     * Applies a PatientCreatedTask directly to this holder.
     * @param task The PatientCreatedTask to be displayed.
     */
    public void bind(PatientCreatedTask task) {
        titleView.setText(task.getName());
        // Without a schedule the time and repetition views are cleared so they do not keep text from
        // an earlier bind of this recycled holder.
        if (task.getSchedule() != null) {
            this.timeView.setText(DateUtil.formatDate(TodoUtil.getTimeOfDay(task.getSchedule().getTime()), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            // A non-recurring task shows its time but an empty repetition line.
            if (task.isNonRecurring()) {
                this.repetitionView.setText("");
            } else {
                this.repetitionView.setText(TodoUtil.getRecurrenceText(this.itemView.getContext(), task));
            }
        } else {
            this.timeView.setText("");
            this.repetitionView.setText("");
        }
        // A null next due date shows the done string instead of a date.
        if (task.getNextDueDate() != null) {
            this.dateView.setText(itemView.getContext().getString(R.string.wp_todo_patientcreatedtask_nextduedate, DateUtil.formatDate(task.getNextDueDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        } else {
            this.dateView.setText(R.string.wp_todo_patientcreatedtask_done);
        }
        this.descriptionView.setText(task.getDescription());
    }

    @Override
    public void onClick(View v) {
        // getBindingAdapterPosition can return RecyclerView.NO_POSITION (-1) if the item was
        // removed before the tap; the listener receives that value unchanged, and the adapter's
        // getTask returns null for it because -1 is out of range.
        if (v.getId() == R.id.pctDelete) {
            if (listener != null) {
                listener.onDeleteClick(getBindingAdapterPosition());
            }
        } else if (v.getId() == R.id.pctEdit || v.getId() == cellId) {
            if (listener != null) {
                listener.onEditClick(getBindingAdapterPosition());
            }
        }
    }
}
