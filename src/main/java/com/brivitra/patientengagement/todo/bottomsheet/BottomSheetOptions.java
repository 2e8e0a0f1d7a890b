/*
 * Lists the actions the to-do bottom sheet can offer, each constant carrying the string resource
 * of its row label. The sheet walks its chosen constants in order, sets each row's text from
 * getLabelRes and dispatches taps by constant.
 */
package com.brivitra.patientengagement.todo.bottomsheet;

import com.brivitra.patientengagement.todo.R;

/**
 * The options the to-do screen's bottom sheet can offer, each with its label.
 */
public class BottomSheetOptions {
    public enum Option {
        SHOW_FINISHED_TASKS(R.string.wp_todo_bottomsheet_show_finished_tasks),
        CREATE_TASK(R.string.wp_todo_bottomsheet_create_task),
        MANAGE_CREATED_TASKS(R.string.wp_todo_bottomsheet_manage_created_tasks),
        MANAGE_REMINDERS(R.string.wp_todo_bottomsheet_manage_reminders),
        ANSWER_QUESTIONNAIRE(R.string.wp_todo_bottomsheet_answer_questionnaire),
        RECORD_SYMPTOM(R.string.wp_todo_bottomsheet_record_symptom);

        private final int labelRes;

        Option(int labelRes) {
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }
}
