/*
 * Builds and runs the to-do screen's options sheet in a BottomSheetDialog. prepare turns the
 * option list into rows, a switch for showing finished tasks and a tappable row for every other
 * option, and puts them in a new dialog, so show has effect only after prepare. A row tap closes
 * the dialog and hands the option to the BottomSheetListener through onOptionSelected. Every
 * dismissal runs the collapse listener, if one is set, except the one in onHostStop, which with
 * onHostStart reopens a sheet that was open when the host stopped.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The sheet the to-do screen's "more" item opens: a switch to show finished tasks and the
 * actions (create or manage tasks, reminders, questionnaires) the patient may take.
 */
public class ToDoBottomSheet {

    /** What the sheet's options do. */
    public interface BottomSheetListener {
        /** While true, the options are disabled. */
        boolean isRefreshing();

        /**
         * Called with the switch's new state each time the patient toggles showing finished tasks.
         */
        void setTasksEnabled(boolean enabled);

        void createTask();

        void openPtCreatedTasks();

        void openManageReminders();

        void onQuestionnaireSelected(QuestionnaireSeries.SeriesType questionnaire);
    }

    /**
     * A private copy, so addOption never changes the caller's list; its order is the order of the
     * rows.
     */
    private final List<BottomSheetOptions.Option> options;
    private final BottomSheetListener listener;
    /**
     * Replaced by bindView, so prepare must run after it for the sheet to take the screen's theme.
     */
    private Context context;
    /**
     * Null until the first prepare; show, isExpanded and collapse all allow for that.
     */
    private BottomSheetDialog dialog;
    private Runnable collapseListener;
    private boolean optionsEnabled = true;
    private boolean showFinishedTasks = false;
    /**
     * Set by onHostStop when the sheet was open, read and cleared by onHostStart.
     */
    private boolean showingWhenStopped = false;

    public ToDoBottomSheet(List<BottomSheetOptions.Option> options, Context context, FragmentManager fragmentManager,
                           BottomSheetListener listener) {
        this.options = new ArrayList<>(options);
        this.context = context;
        this.listener = listener;
    }

    /** Takes the host view's context, so the sheet has the screen's theme. */
    public void bindView(View rootView) {
        context = rootView.getContext();
    }

    public void setOnCollapseListener(Runnable collapseListener) {
        this.collapseListener = collapseListener;
    }

    public void addOption(BottomSheetOptions.Option option) {
        // Duplicates are ignored, so each option makes at most one row.
        if (!options.contains(option)) {
            options.add(option);
        }
    }

    public void setOptionsEnabled(boolean enabled) {
        // Only read by prepare, so a change shows after the next prepare.
        optionsEnabled = enabled;
    }

    /** Builds the sheet from the current options. */
    public void prepare() {
        // Closes a sheet still open from an earlier prepare; that dismissal runs the collapse
        // listener, and the old dialog is then dropped for a new one.
        collapse();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Worked out once per build; if refreshing ends later the rows stay disabled until prepare
        // runs again.
        boolean enabled = optionsEnabled && !listener.isRefreshing();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final BottomSheetOptions.Option option : options) {
            View row;
            if (option == BottomSheetOptions.Option.SHOW_FINISHED_TASKS) {
                Switch finishedSwitch = (Switch) inflater.inflate(R.layout.wp_todo_bottomsheet_switch, content, false);
                finishedSwitch.setChecked(showFinishedTasks);
                finishedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Kept so the switch of the next prepare starts in the same state.
                        showFinishedTasks = isChecked;
                        listener.setTasksEnabled(isChecked);
                    }
                });
                row = finishedSwitch;
            } else {
                row = inflater.inflate(R.layout.wp_todo_bottomsheet_option, content, false);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing first runs the collapse listener before the chosen action
                        // starts.
                        collapse();
                        onOptionSelected(option);
                    }
                });
            }
            ((TextView) row).setText(option.getLabelRes());
            row.setEnabled(enabled);
            content.addView(row);
        }
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(content);
        prepareDismissListener();
    }

    private void onOptionSelected(BottomSheetOptions.Option option) {
        switch (option) {
            case CREATE_TASK:
                listener.createTask();
                break;
            case MANAGE_CREATED_TASKS:
                listener.openPtCreatedTasks();
                break;
            case MANAGE_REMINDERS:
                listener.openManageReminders();
                break;
            case ANSWER_QUESTIONNAIRE:
                listener.onQuestionnaireSelected(QuestionnaireSeries.SeriesType.GENERAL);
                break;
            case RECORD_SYMPTOM:
                listener.onQuestionnaireSelected(QuestionnaireSeries.SeriesType.SYMPTOM_CHECK_IN);
                break;
            // SHOW_FINISHED_TASKS never arrives here, as its row is the switch rather than a
            // clickable option row.
            default:
                break;
        }
    }

    public void show() {
        // Does nothing before the first prepare.
        if (dialog != null) {
            dialog.show();
        }
    }

    public boolean isExpanded() {
        return dialog != null && dialog.isShowing();
    }

    public void collapse() {
        if (isExpanded()) {
            dialog.dismiss();
        }
    }

    /** Shows the sheet again if the host stopped while it was open. */
    public void onHostStart() {
        if (showingWhenStopped) {
            showingWhenStopped = false;
            show();
        }
    }

    public void onHostStop() {
        // Read before dismiss, which would make isExpanded false.
        showingWhenStopped = isExpanded();
        if (dialog != null) {
            // Closed without telling the collapse listener, as the sheet comes back on start.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            // Restored so any later dismissal again runs the collapse listener.
            prepareDismissListener();
        }
    }

    private void prepareDismissListener() {
        dialog.setOnDismissListener(d -> {
            if (collapseListener != null) {
                collapseListener.run();
            }
        });
    }
}
