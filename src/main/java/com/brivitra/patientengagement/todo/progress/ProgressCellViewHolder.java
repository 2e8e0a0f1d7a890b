/*
 * Renders one task-type progress row: a category title, a watermark image, a completed/total
 * fraction, a progress bar, a due-today line and a checkmark that fades in at full completion. All
 * views are looked up once in the constructor, which also fixes the bar colours to light grey
 * empty, pale green background and green completion. The adapter calls bind, which runs
 * updateProgress, then setCategoryTitle, setWatermarkImage and setDueTodayCount on the same
 * holder.
 */
package com.brivitra.patientengagement.todo.progress;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ProgressBar;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;

import java.text.NumberFormat;

public class ProgressCellViewHolder extends ProgressViewHolder {
    private LinearLayout dueTodayContainer;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView dueTodayText;
    private TextView fractionText;
    private ImageView watermarkImage;
    private ImageView checkmarkImage;
    /**
     * Shared across holders because the colours never change per row.
     */
    private final static int BACKGROUND_BAR_COLOR = Color.rgb(222, 245, 226);
    private final static int COMPLETION_BAR_COLOR = Color.rgb(83, 204, 110);

    public ProgressCellViewHolder(View itemView) {
        super(itemView);

        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_coloritembackground_light));


        dueTodayContainer = (LinearLayout) itemView.findViewById(R.id.wp_todo_progress_cell_due_today);
        dueTodayText = (TextView) itemView.findViewById(R.id.wp_progress_cell_due_today_text);
        fractionText = (TextView) itemView.findViewById(R.id.wp_todo_progress_fraction_text);
        titleText = (TextView) itemView.findViewById(R.id.wp_todo_progress_title_category);
        watermarkImage = (ImageView) itemView.findViewById(R.id.wp_todo_progress_category_watermark_image);
        progressBar = (ProgressBar) itemView.findViewById(R.id.wp_todo_progress_cell_progress_bar);
        progressBar.setEmptyBarColor(Color.LTGRAY);
        progressBar.setBackgroundBarColor(BACKGROUND_BAR_COLOR);
        progressBar.setCompletionBarColor(COMPLETION_BAR_COLOR);
        checkmarkImage = itemView.findViewById(R.id.wp_todo_progress_bar_checkmark);

    }

    /**
     * Clamps the value to 0..1 first, so NaN or negative input counts as 0 and anything above 1
     * counts as 1. At exactly 1 the checkmark's alpha animates from its current value to fully
     * opaque over 200 ms. Any lower value hides it at once with no animation, so a recycled holder
     * does not keep a stale checkmark.
     */
    private void animateCheckmark(float completionPercentage){
        AnimatorSet set = new AnimatorSet();
        if (Double.isNaN(completionPercentage) || completionPercentage < 0) {
            completionPercentage = 0;
        } else if (completionPercentage > 1) {
            completionPercentage = 1;
        }
        if(completionPercentage == 1.0){
            ObjectAnimator anim = ObjectAnimator.ofFloat(checkmarkImage, "alpha", checkmarkImage.getAlpha(), 1.0f);
            anim.setDuration(200);
            set.play(anim);
            set.start();
            Log.e("AnimationStarted", String.valueOf(completionPercentage));
        } else {
            checkmarkImage.setAlpha(0.0f);
        }
    }

    /**
     * Maps the content type to a localized title; any type not listed falls back to the general
     * title.
     */
    private String getCategoryTitle(TaskTypeProgress progress) {
        Context context = titleText.getContext();

        switch (progress.getContentType()) {
            case OVERALL:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_overall);
            case GENERIC:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_general);
            case MAR:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_medications);
            case FLOWSHEET:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_flowsheets);
            case EDUCATION:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_education);
            case QUESTIONNAIRE:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_questionnaires);
            case APPOINTMENT:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_appointments);

            default:
                return context.getResources().getString(R.string.wp_todo_progress_title_category_general);
        }
    }


    /**
     * Passes the complete and total counts as string format arguments, for example 3 and 5, to
     * build the screen-reader text for the fraction.
     */
    private String getAccessibilityLabel(TaskTypeProgress progress) {
        Context context = dueTodayText.getContext();
        String completeTasks = String.valueOf(progress.getCompleteTasks());
        String totalTasks = String.valueOf(progress.getTotalTasks());
        return context.getString(R.string.wp_todo_progress_completion_accessibility_label, completeTasks, totalTasks);
    }

    /**
     * Joins the completed and total counts with StringUtils.joinWithSlash to give the visible
     * fraction.
     */
    private String getFractionText(TaskTypeProgress progress) {
        return StringUtils.joinWithSlash(progress.getCompleteTasks(), progress.getTotalTasks());
    }

    /**
     * Expects a TaskTypeProgress; any other object throws ClassCastException.
     */
    @Override
    public void bind(Object item) {
        TaskTypeProgress taskTypeProgress = (TaskTypeProgress) item;
        updateProgress(taskTypeProgress);
    }

    /**
     * A positive count shows the container at wrap-content size, with the number formatted for the
     * default locale; for example, 1234 becomes 1,234 in US English.
     */
    public void setDueTodayCount(int dueCount) {

        if (dueCount > 0) {
            NumberFormat formatter = NumberFormat.getInstance();
            Context context = dueTodayText.getContext();
            String formattedText = context.getString(R.string.wp_todo_progress_tasks_due_today, formatter.format(dueCount));
            dueTodayText.setText(formattedText);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            dueTodayContainer.setVisibility(View.VISIBLE);
            dueTodayContainer.setLayoutParams(layoutParams);

        } else {
            // Shrinking the container to 0 by 0 as well as hiding it removes the gap, because
            // INVISIBLE alone would keep its space in the layout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
            dueTodayContainer.setLayoutParams(layoutParams);
            dueTodayContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no tasks the cell shows the no-tasks subtitle in light grey. The content description is
     * cleared there, so screen readers read the no-tasks text.
     */
    public void updateProgress(TaskTypeProgress progress) {
        // The bar uses the same progress value that drives the checkmark below, whether or not
        // there are tasks.
        progressBar.setCompletionPercentage(progress.getProgress());
        if (progress.getTotalTasks() == 0) {
            fractionText.setText(R.string.wp_todo_progress_subtitle_no_tasks);
            fractionText.setContentDescription(null);

            fractionText.setTextColor(Color.LTGRAY);
            titleText.setTextColor(Color.LTGRAY);

        } else {
            // Restores black text, because a recycled holder may have been greyed by an earlier
            // zero-task binding.
            fractionText.setText(getFractionText(progress));
            fractionText.setContentDescription(getAccessibilityLabel(progress));

            titleText.setTextColor(Color.BLACK);
            fractionText.setTextColor(Color.BLACK);
        }
        // Cast to float for the clamp-and-animate step.
        animateCheckmark((float)progress.getProgress());
    }

    /**
     * Expects a drawable resource id, as returned by TaskInstance.getWatermark in the adapter.
     */
    public void setWatermarkImage(int watermark) {
        watermarkImage.setImageResource(watermark);
    }

    public void setCategoryTitle(TaskTypeProgress progress) {
        titleText.setText(getCategoryTitle(progress));
    }
}
