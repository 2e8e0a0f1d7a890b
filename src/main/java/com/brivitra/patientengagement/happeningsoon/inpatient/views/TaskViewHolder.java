/*
 * Shows a task's comments in a single label, set when task details are selected through the
 * TaskDetailsListener callback.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.TaskDetailsListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

/**
 * View for a task's comments
 */
public class TaskViewHolder extends RecyclerView.ViewHolder implements TaskDetailsListener {
    private View rootView;
    private MyChartTextView label;

    public TaskViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        findViews();
    }

    private void findViews() {
        label = rootView.findViewById(R.id.event_details_task_label);
    }

    /**
     * Each call replaces the label text, so the label shows the comments of the last task passed
     * in.
     */
    @Override
    public void onTaskDetailsSelected(InpatientTaskEventDetails task, EncounterContext encounterContext) {
        label.setText(task.getComments());
    }
}
