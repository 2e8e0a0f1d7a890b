// The native detail of one to-do change: its reasons (bold while not yet viewed), its time and the
// titles of the tasks it added.
package com.brivitra.patientengagement.todo.changes;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ChangeTaskRef;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.ToDoChange;

public class ToDoChangeDetailFragment extends Fragment {
    /**
     * Argument keys; newInstance writes and onCreateView reads them, so both must use the same
     * constants.
     */
    private static final String KEY_CHANGE = "ToDo_Change";
    private static final String KEY_WAS_VIEWED = "ToDo_ChangeWasViewed";

    public static ToDoChangeDetailFragment newInstance(PatientContext patientContext, ToDoChange change, boolean wasViewed) {
        ToDoChangeDetailFragment fragment = new ToDoChangeDetailFragment();
        Bundle args = new Bundle();
        // The patient context goes under a literal key that onCreateView does not read.
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putParcelable(KEY_CHANGE, change);
        // The bold state comes from this flag, not from the change, so the caller decides whether
        // the reasons show as unviewed.
        args.putBoolean(KEY_WAS_VIEWED, wasViewed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_change_detail_fragment, container, false);
        // requireArguments throws if the fragment was made without newInstance's arguments.
        ToDoChange change = requireArguments().getParcelable(KEY_CHANGE);
        // Without a change the layout is returned with nothing filled in.
        if (change == null) {
            return view;
        }
        TextView reason = view.findViewById(R.id.wp_todo_change_detail_reason);
        reason.setText(change.getChangeReasonText());
        reason.setTypeface(null, requireArguments().getBoolean(KEY_WAS_VIEWED) ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) view.findViewById(R.id.wp_todo_change_detail_time)).setText(
                DateUtil.formatDate(change.getChangeInstant(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES));

        StringBuilder titles = new StringBuilder();
        // Items come back as Object, so each is cast to ChangeTaskRef; the titles of all
        // referenced tasks are joined in order.
        for (Object item : change.getItemsOfType(ChangeTaskRef.class)) {
            // A reference without a task list adds nothing.
            if (((ChangeTaskRef) item).getTasks() == null) {
                continue;
            }
            for (Task task : ((ChangeTaskRef) item).getTasks()) {
                // A newline goes only between titles, so titles A and B give A, newline, B, with
                // no leading or trailing break.
                if (titles.length() > 0) {
                    titles.append("\n");
                }
                titles.append(task.getTitle());
            }
        }
        ((TextView) view.findViewById(R.id.wp_todo_change_detail_tasks)).setText(titles);
        // The tasks header shows only when at least one title was found.
        view.findViewById(R.id.wp_todo_change_detail_tasks_header).setVisibility(titles.length() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
