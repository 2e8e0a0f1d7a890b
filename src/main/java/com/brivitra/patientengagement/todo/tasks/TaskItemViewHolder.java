package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MedicationBucket;
import com.brivitra.patientengagement.todo.models.MedicationGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

/**
 * Row of a to-do list for one entry (task instance, medication bucket or group, visit, advisory,
 * placeholder): its title, its time and its status.
 */
public class TaskItemViewHolder extends TaskViewHolder {
    private final TextView titleView;
    private final TextView timeView;
    private final TextView statusView;
    private final PatientContext patientContext;

    public TaskItemViewHolder(View itemView, PatientContext patientContext) {
        super(itemView);
        this.patientContext = patientContext;
        titleView = itemView.findViewById(R.id.wp_todo_task_item_title);
        timeView = itemView.findViewById(R.id.wp_todo_task_item_time);
        statusView = itemView.findViewById(R.id.wp_todo_task_item_status);
    }

    @Override
    public void bind(Object task, TaskList taskList) {
        // The adapter hands task rows the entry itself rather than its data item, so this cast
        // holds for each row bound here.
        TaskList.TaskBase entry = (TaskList.TaskBase) task;
        Context context = itemView.getContext();
        Object data = entry.getData();

        String title = entry instanceof PlaceholderTask ? ((PlaceholderTask) entry).getTitle()
                : TodoUtil.getTaskItemTitle(entry, context, patientContext);
        titleView.setText(title);
        titleView.setTextColor(ThemeUtil.getTextColor(context, ThemeUtil.getCurrentTheme()));

        // Placeholders and entries with no date show an empty time. Others are formatted in
        // DateUtil's short hours-and-minutes style.
        timeView.setText(entry.getDate() == null || entry instanceof PlaceholderTask ? ""
                : DateUtil.formatDate(entry.getDate(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));

        // Any data kind not tested below keeps status null, which hides the status view.
        String status = null;
        if (data instanceof TaskInstance) {
            status = ((TaskInstance) data).getDisplayStatus(context);
        } else if (data instanceof MedicationBucket) {
            status = ((MedicationBucket) data).describeStatus(context);
        } else if (data instanceof MedicationGroup) {
            status = ((MedicationGroup) data).getInstructions(context);
        }
        statusView.setText(status);
        // Null and empty text both set GONE, so the row closes up instead of keeping a blank line.
        statusView.setVisibility(status == null || status.isEmpty() ? View.GONE : View.VISIBLE);
        // Finished entries are dimmed.
        itemView.setAlpha(entry.isDone() ? 0.5f : 1f);
    }
}
