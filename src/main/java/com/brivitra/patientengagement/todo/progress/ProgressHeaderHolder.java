/*
 * Builds the header row of the progress list: a picker with three range segments and an arc that
 * shows overall percent complete, each colored from the current theme. The constructor finds the
 * views, fills the segments and styles the arc. After that, bind and onProgressUpdated send only
 * OVERALL progress on to the arc. The host attaches the segment listener and sets the selected
 * segment and touch state through the public methods.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgressHeaderHolder extends ProgressViewHolder {

    private SegmentedControl segmentedControl;
    private ArcProgress arcProgress;
    /**
     * Holds the most recent OVERALL progress that was drawn. Each OVERALL update replaces it.
     */
    private TaskTypeProgress overallProgress;

    public ProgressHeaderHolder(View v, Context context, ViewGroup parentView) {
        super(v);
        segmentedControl = v.findViewById(R.id.wp_header_segmented_control_id);
        setupSegments(context);

        //Setup arc widget
        arcProgress = v.findViewById(R.id.wp_todo_progress_header_arc);
        arcProgress.setTextColor(ThemeUtil.getPrimaryColor(v.getContext(), ThemeUtil.getCurrentTheme()));
        arcProgress.setFinishedStrokeColor(ThemeUtil.getPrimaryColor(v.getContext(), ThemeUtil.getCurrentTheme()));
        arcProgress.setUnfinishedStrokeColor(ThemeUtil.getTrackColor(v.getContext(), ThemeUtil.getCurrentTheme()));
        arcProgress.setBottomText(v.getContext().getString(R.string.wp_todo_complete));
    }

    private void setupSegments(Context context) {
        segmentedControl.setTintColor(ThemeUtil.getPrimaryColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        segmentedControl.setOffColor(ThemeUtil.getBackgroundColor(itemView.getContext(), ThemeUtil.getCurrentTheme()));
        // The segment order must match the ProgressRange values, because selectRange uses
        // range.getValue() as the segment index: 0 is last week, 1 is last month and 2 is last
        // three months.
        List<String> segmentedControlStrings = new ArrayList<>();
        segmentedControlStrings.add(context.getString(R.string.wp_todo_progress_range_last_week));
        segmentedControlStrings.add(context.getString(R.string.wp_todo_progress_range_last_month));
        segmentedControlStrings.add(context.getString(R.string.wp_todo_progress_range_last_three_months));
        segmentedControl.populate(segmentedControlStrings);
    }

    private void updateArc(TaskTypeProgress taskTypeProgress) {
        if (taskTypeProgress.getContentType() == Task.DocType.OVERALL) {
            overallProgress = taskTypeProgress;
            //Format the progress to drop decimals
            int integerProgress = Math.round(taskTypeProgress.getProgress()*100);
            arcProgress.setProgress(integerProgress);
            //Have the progress widget read percent complete.
            String contentDescription = itemView.getContext().getString(R.string.wp_todo_progressArc_accessibilityText, String.valueOf(integerProgress));
            arcProgress.setContentDescription(contentDescription);
        } else {
            overallProgress = new TaskTypeProgress(Task.DocType.OVERALL);
            arcProgress.setProgress(overallProgress.getProgress());
        }
    }

    @Override
    public void bind(Object item) {
        // The cast throws ClassCastException when any other item type is bound here.
        TaskTypeProgress progress = (TaskTypeProgress) item;
        onProgressUpdated(progress);
    }

    public void onProgressUpdated(TaskTypeProgress taskTypeProgress) {
        // Progress for any other content type is ignored, so the arc keeps its previous value.
        if (taskTypeProgress.getContentType() == Task.DocType.OVERALL) {
            overallProgress = taskTypeProgress;
            updateArc(taskTypeProgress);
        }
    }

    public void selectRange(ProgressFragment2.ProgressRange range) {
        // If the range is UNKNOWN, its value of -1 is passed to setSelection as it is.
        segmentedControl.setSelection(range.getValue());
    }

    public void setSegmentHandler(SegmentedControl.OnSegmentSelectedListener segmentHandler) {
        segmentedControl.setHandler(segmentHandler);
    }

    public void setActive(boolean active) {
        if (active) {
            segmentedControl.enableTouch();
        } else {
            segmentedControl.disableTouch();
        }
    }
}
