package com.brivitra.patientengagement.todo.tasks;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;

/**
 * Day label row above the entries of one day in the future and overdue task lists.
 */
public class DateHeaderViewHolder extends TaskViewHolder {
    public DateHeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object task, TaskList taskList) {
        TextView label = (TextView) itemView;
        label.setText(DateHeaderItem.getDateLabel(itemView.getContext(), ((DateHeaderItem) task).getDate()));
        label.setTextColor(ThemeUtil.getTextColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
    }
}
