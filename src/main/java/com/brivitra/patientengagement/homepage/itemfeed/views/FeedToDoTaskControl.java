/*
 * Shows a to-do summary as up to six task rows (general patient, medication, questionnaire,
 * education, flowsheet, appointment), each a container paired with one text view. Child views are
 * looked up lazily on the first bind, and at that point all six rows start hidden. Each bind then
 * picks a label for every row and shows the row only if its count is positive. A label comes from
 * the feed item when the item supplies non-blank text, otherwise from a plural string resource
 * filled with the count. The rows must already be inflated as children of this layout before bind
 * first runs, because the lookups search this view.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoSummaryFeedItem;

public class FeedToDoTaskControl extends LinearLayout {

    private LinearLayout taskLayout;
    private LinearLayout progressLayout;
    /**
     * Each row container is paired with the text view of the same prefix below; setTaskRow toggles
     * the container and writes into its text view.
     */
    private LinearLayout genPatContainer;
    private LinearLayout medContainer;
    private LinearLayout questContainer;
    private LinearLayout eduContainer;
    private LinearLayout flowsheetContainer;
    private LinearLayout apptContainer;

    private MyChartTextView genPatText;
    private MyChartTextView medText;
    private MyChartTextView questText;
    private MyChartTextView eduText;
    private MyChartTextView flowsheetText;
    private MyChartTextView apptText;

    public FeedToDoTaskControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedToDoTaskControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once, from the first bind. Hiding every row here means a row stays hidden until some
     * bind gives it a positive count.
     */
    private void initViews() {
        taskLayout = ((LinearLayout) findViewById(R.id.wp_todo_summary_task_layout));
        progressLayout = ((LinearLayout) findViewById(R.id.wp_todo_progress));

        genPatContainer = (LinearLayout) findViewById(R.id.wp_task_genpat_container);
        medContainer = (LinearLayout) findViewById(R.id.wp_task_med_container);
        questContainer = (LinearLayout) findViewById(R.id.wp_task_quest_container);
        eduContainer = (LinearLayout) findViewById(R.id.wp_task_edu_container);
        flowsheetContainer = (LinearLayout) findViewById(R.id.wp_task_flowsheet_container);
        apptContainer = (LinearLayout) findViewById(R.id.wp_task_appt_container);

        genPatText = (MyChartTextView) findViewById(R.id.wp_task_genpat_text);
        medText = (MyChartTextView) findViewById(R.id.wp_task_med_text);
        questText = (MyChartTextView) findViewById(R.id.wp_task_quest_text);
        eduText = (MyChartTextView) findViewById(R.id.wp_task_edu_text);
        flowsheetText = (MyChartTextView) findViewById(R.id.wp_task_flowsheet_text);
        apptText = (MyChartTextView) findViewById(R.id.wp_task_appt_text);

        genPatContainer.setVisibility(GONE);
        medContainer.setVisibility(GONE);
        questContainer.setVisibility(GONE);
        eduContainer.setVisibility(GONE);
        flowsheetContainer.setVisibility(GONE);
        apptContainer.setVisibility(GONE);
    }

    /**
     * A count of zero or below hides the row whatever the label is, so supplied text alone never
     * makes a row appear. The label is written only when the row is shown, so a hidden row keeps
     * its older text.
     */
    private void setTaskRow(int taskCount, String taskText, LinearLayout taskContainer, MyChartTextView taskTextView) {
        if (taskCount > 0) {
            taskContainer.setVisibility(VISIBLE);
            taskTextView.setText(taskText);
        } else {
            taskContainer.setVisibility(GONE);
        }
    }

    public void bind(ToDoSummaryFeedItem item) {
        // genPatContainer is the marker for whether initViews has run; it is null only before the
        // first bind.
        if (genPatContainer == null) {
            initViews();
        }
        // A null item changes nothing, so each row keeps whatever state the previous bind or
        // initViews left it in.
        if (item != null) {
            int numGenPatTasks = item.getNumGenPatTasks();
            int numMedTasks = item.getNumMedTasks();
            int numQuestTasks = item.getNumQuestTasks();
            int numEduTasks = item.getNumEduTasks();
            int numFlowsheetTasks = item.getNumFlowsheetTasks();
            int numAppointmentTasks = item.getNumAppointmentTasks();

            // Example: with blank general-patient text and 3 tasks, getQuantityString picks the
            // plural form for 3 and formats 3 into it. The count is passed twice because the first
            // argument selects the form and the second fills the placeholder. Non-blank item text
            // is used as it is.
            String genPatLabel = StringUtils.isBlank(item.getGenPatTaskText()) ?
                    getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_genpattask_label, numGenPatTasks, numGenPatTasks) :
                    item.getGenPatTaskText();
            String medLabel = StringUtils.isBlank(item.getMedTaskText()) ?
                    getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_medicationtask_label, numMedTasks, numMedTasks) :
                    item.getMedTaskText();
            String questLabel = StringUtils.isBlank(item.getQuestTaskText()) ?
                    getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_questionnairetask_label, numQuestTasks, numQuestTasks) :
                    item.getQuestTaskText();
            String eduLabel = StringUtils.isBlank(item.getEduTaskText()) ?
                    getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_educationtask_label, numEduTasks, numEduTasks) :
                    item.getEduTaskText();
            String flowsheetLabel = StringUtils.isBlank(item.getFlowsheetTaskText()) ?
                    getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_flowsheettask_label, numFlowsheetTasks, numFlowsheetTasks) :
                    item.getFlowsheetTaskText();
            String apptLabel = StringUtils.isBlank(item.getAppointmentTaskText()) ?
                    getContext().getResources().getQuantityString(R.plurals.wp_home_feed_todo_appointmenttask_label, numAppointmentTasks, numAppointmentTasks) :
                    item.getAppointmentTaskText();

            // Labels are built even for rows whose count is zero, but setTaskRow ignores the label
            // in that case.
            setTaskRow(numGenPatTasks, genPatLabel, genPatContainer, genPatText);
            setTaskRow(numMedTasks, medLabel, medContainer, medText);
            setTaskRow(numQuestTasks, questLabel, questContainer, questText);
            setTaskRow(numEduTasks, eduLabel, eduContainer, eduText);
            setTaskRow(numFlowsheetTasks, flowsheetLabel, flowsheetContainer, flowsheetText);
            setTaskRow(numAppointmentTasks, apptLabel, apptContainer, apptText);
        }

    }

}
