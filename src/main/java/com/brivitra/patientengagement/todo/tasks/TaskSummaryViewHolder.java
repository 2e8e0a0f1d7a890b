package com.brivitra.patientengagement.todo.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;

/**
 * Row at the top of the to-do dashboard that shows one of three states from a TaskCountSummary: a
 * thumbs-up when every task is done, a progress arc while some remain, or a no-tasks message when
 * the total is zero.
 */
public class TaskSummaryViewHolder extends TaskViewHolder {

    private TextView headerText;
    private TextView detailsText;
    private TextView noTasksText;

    private LinearLayout thumbContainer;
    private ImageView thumbsUpIcon;

    private LinearLayout progressContainer;
    private ArcProgress progressArc;

    /**
     * The view to be rendered for a summary of the todo tasks to do dashboard.
     * This view will dynamically update to show either the thumbs up or a number
     * depending on the existence of tasks
     * @param itemView which view this viewholder will represent
     */
    public TaskSummaryViewHolder(View itemView) {
        super(itemView);
        this.thumbContainer = (LinearLayout)itemView.findViewById(R.id.thumbContainer);
        this.headerText = (TextView)itemView.findViewById(R.id.wp_header_text);
        this.detailsText = (TextView)itemView.findViewById(R.id.wp_details_text);
        this.noTasksText = (TextView)itemView.findViewById(R.id.wp_no_tasks_text);

        this.thumbsUpIcon = (ImageView)itemView.findViewById(R.id.wp_thumbs_up);

        //progressContainer & progressArc logic
        progressContainer = (LinearLayout)itemView.findViewById(R.id.progressContainer);
        TextView progressTitle = (TextView)itemView.findViewById(R.id.progressTitle);
        // Theme colors are read once here for the arc and its title; the texts and icon recolor on
        // every bind instead.
        progressTitle.setTextColor(ThemeUtil.getPrimaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        progressArc = (ArcProgress)itemView.findViewById(R.id.progressArc);
        progressArc.setTextColor(ThemeUtil.getPrimaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        progressArc.setFinishedStrokeColor(ThemeUtil.getPrimaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        progressArc.setUnfinishedStrokeColor(ThemeUtil.getSecondaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        //Set the progress arc's text to "Complete"
        progressArc.setBottomText(itemView.getContext().getString(R.string.wp_todo_complete));

    }

    @Override
    public void bind(Object data, TaskList tasks) {

        // Throws ClassCastException unless the adapter passes a TaskCountSummary for this row
        // type.
        bindTaskSummary((TaskCountSummary) data, tasks);

    }

    /**
     * The branch is chosen from the summary counts, but the arc percentage comes from taskList, so
     * the two must describe the same tasks.
     */
    public void bindTaskSummary(TaskCountSummary summary, TaskList taskList) {
        int totalTasks = summary.getTotalCount();
        int numCompletedTasks = summary.getCompletedCount();
        int numIncompleteTasks = summary.getRemainingCount();
        if (totalTasks > 0) {
            //TOTAL tasks > 0
            //hides the no tasks text
            noTasksText.setVisibility(View.GONE);
            // Only an exact match counts as all done; completed greater than total falls through
            // to the progress branch.
            if (numCompletedTasks == totalTasks) {
                //COMPLETED tasks == TOTAL TASKS
                //Hide the progressContainer
                progressContainer.setVisibility(View.GONE);
                //show the thumbContainer and the thumbsup icon
                thumbContainer.setVisibility(View.VISIBLE);
                // Views hidden by an earlier bind of this recycled holder are made visible again
                // here.
                thumbsUpIcon.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.VISIBLE);
                detailsText.setVisibility(View.VISIBLE);
                // Reachable with remaining above zero only when the summary's counts disagree,
                // which selects the thanks text.
                if (numIncompleteTasks == 0) {
                    //INCOMPLETE TASKS == 0
                    //Show description text
                    headerText.setText(R.string.wp_todo_nice_work);
                    detailsText.setText(R.string.wp_todo_tasks_completed);
                } else {
                    //INCOMPLETE TASKS != 0
                    headerText.setText(R.string.wp_todo_thanks);
                    detailsText.setText(R.string.wp_todo_no_more_tasks);
                }
            } else {
                //COMPLETED TASKS < TOTAL TASKS
                //hide the thumbs up and start showing the progress bar
                progressContainer.setVisibility(View.VISIBLE);
                //float how percentage of tasks have been completed
                float currentProgress = (float) Math.round(taskList.getProgressPercentage());
                //Add progress to arc
                progressArc.setProgress(currentProgress);

                // The header and details texts stay at whatever visibility an earlier bind left
                // them.
                thumbContainer.setVisibility(View.GONE);
                String progressArcAccessibilityText =
                        itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText,
                                String.valueOf((int)currentProgress));

                // Gives screen readers the percentage, which the drawn arc alone does not convey.
                progressArc.setContentDescription(progressArcAccessibilityText);
            }
        } else {
            //hide both the progress bar and thumbs up and show No Tasks
            progressContainer.setVisibility(View.GONE);
            thumbContainer.setVisibility(View.GONE);
            noTasksText.setVisibility(View.VISIBLE);
            // headerText and detailsText are not hidden here, so a recycled holder can still show
            // their previous text.
            noTasksText.setText(R.string.wp_todo_no_tasks_today);
        }

        //Theme colors are set every time we rebind
        headerText.setTextColor(ThemeUtil.getPrimaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        // Runs on every bind so a theme change is picked up when rows are rebound.
        detailsText.setTextColor(ThemeUtil.getPrimaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        noTasksText.setTextColor(ThemeUtil.getPrimaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        //tint thumbs up drawable
        UiUtil.tintDrawable(thumbsUpIcon.getDrawable(),
                ThemeUtil.getPrimaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));

    }
}
