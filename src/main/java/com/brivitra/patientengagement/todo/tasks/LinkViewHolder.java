/*
 * Renders a list row that links to the overdue or future task list for a TaskGroupItem, and
 * reports taps to the adapter's click listener by position. The overdue and future counts are
 * fixed when the holder is built, so every bind of this holder judges visibility against those
 * same counts. A bind hides the whole row when its category has no tasks; otherwise it sets the
 * title and shows the icon, both tinted with the theme's link color.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;

public class LinkViewHolder extends TaskViewHolder implements View.OnClickListener {
    private View itemView;
    private TextView titleView;
    private ImageView iconView;
    private TaskListAdapter.ToDoItemClickListener listener;
    /**
     * Counts set at construction; bindLink compares them to zero to decide whether the row shows,
     * and the overdue count is also formatted into the overdue title.
     */
    private int futureCount;
    private int overdueCount;

    LinkViewHolder(View itemView, TaskListAdapter.ToDoItemClickListener listener, int actionOverdue, int actionFuture) {
        super(itemView);
        futureCount = actionFuture;
        overdueCount = actionOverdue;
        itemView.setOnClickListener(this);
        this.listener = listener;
        this.itemView = itemView;
        titleView = itemView.findViewById(R.id.linkTitle);
        iconView = itemView.findViewById(R.id.linkImage);
    }

    @Override
    public void bind(Object task, TaskList taskList) {
        // The cast assumes this holder is only bound to TaskGroupItem objects; any other type
        // throws ClassCastException.
        bindLink((TaskGroupItem) task, taskList);
    }

    public void bindLink(TaskGroupItem linkItem, TaskList taskList) {
        String text = "";
        Drawable icon = null;

        if ((linkItem.getCategory() == TaskGroupItem.TaskTimeCategory.TODAY_TO_FUTURE && futureCount == 0) ||
                linkItem.getCategory() == TaskGroupItem.TaskTimeCategory.TODAY_TO_OVERDUE && overdueCount == 0) {
            // A later bind of a category with tasks sets the row visible again.
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);
        switch (linkItem.getCategory()) {
            case TODAY_TO_FUTURE:
                text = itemView.getContext().getString(R.string.wp_todo_future_task_list_link);
                icon = itemView.getContext().getDrawable(R.drawable.future_task_icon);
                break;
            case TODAY_TO_OVERDUE:
                if (overdueCount == 0) {
                    text = itemView.getContext().getString(R.string.wp_todo_overdue_task_list_link).toUpperCase(LocaleUtil.getCurrentJavaLocale());
                } else {
                    // Example: with overdueCount 3 the string resource receives "3", and the whole
                    // title is then upper-cased with the locale LocaleUtil reports.
                    text = itemView.getContext().getString(R.string.wp_todo_overdue_task_list_link_with_actionable_tasks, Integer.toString(overdueCount)).toUpperCase(LocaleUtil.getCurrentJavaLocale());
                }
                icon = itemView.getContext().getDrawable(R.drawable.overdue_task_icon);
                break;
        }

        titleView.setText(text);
        titleView.setTextColor(ThemeUtil.resolveColor(itemView.getContext(), ThemeUtil.getLinkColorKey()));
        // icon stays null when the category matched neither case, and the image view is hidden
        // then.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            UiUtil.tintDrawable(icon, ThemeUtil.resolveColor(itemView.getContext(), ThemeUtil.getLinkColorKey()));
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int position = getBindingAdapterPosition();
        // NO_POSITION means the holder is being removed or its data changed but is not yet laid
        // out; such taps are dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        listener.onItemClick(position);
    }
}
