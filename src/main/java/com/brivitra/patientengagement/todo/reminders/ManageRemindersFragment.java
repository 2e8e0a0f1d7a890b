package com.brivitra.patientengagement.todo.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceGroup;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The patient's task reminders: for each reminder group (morning, midday...) the tasks it reminds
 * of, and the time zone reminders are sent in, from the data the to-do screen handed over in
 * ToDoDataHolder.
 */
public class ManageRemindersFragment extends Fragment {
    /**
     * Both reminder screens store their patient context under this key, so getHeldData works with
     * either fragment's arguments.
     */
    static final String PATIENT_CONTEXT_KEY = "ToDo.reminders.ManageRemindersFragment.PatientContext";

    public static ManageRemindersFragment newInstance(PatientContext patientContext) {
        ManageRemindersFragment fragment = new ManageRemindersFragment();
        Bundle args = new Bundle();
        args.putParcelable(PATIENT_CONTEXT_KEY, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /** The value the to-do screen stored for this patient under key, or null. */
    static Object getHeldData(Fragment fragment, String key) {
        // Missing arguments, a missing context or a context with no patient all yield null instead
        // of an exception, and callers treat null like a value of the wrong type.
        PatientContext patientContext = fragment.getArguments() == null ? null
                : (PatientContext) fragment.getArguments().getParcelable(PATIENT_CONTEXT_KEY);
        if (patientContext == null || patientContext.getPatient() == null) {
            return null;
        }
        // The holder joins identifier and key with "#", so patient "P1" and key "K" read the entry
        // "P1#K". Values are therefore never shared between patients.
        return ToDoDataHolder.get(key, patientContext.getPatient().getIdentifier());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_reminders_fragment, container, false);
        view.setBackgroundColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));
        int textColor = ThemeUtil.getTextColor(getContext(), ThemeUtil.getCurrentTheme());

        TextView timeZoneView = view.findViewById(R.id.wp_todo_reminders_time_zone);
        // The key must match the one the to-do screen stored with. No value, or one that is not a
        // TimeZoneInfo, leaves the line blank.
        Object timeZone = getHeldData(this, "ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE");
        timeZoneView.setText(timeZone instanceof TimeZoneInfo
                ? getString(R.string.wp_todo_reminders_time_zone, ((TimeZoneInfo) timeZone).getTitle()) : "");
        timeZoneView.setTextColor(textColor);

        LinearLayout list = view.findViewById(R.id.wp_todo_reminders_list);
        Map<String, List<String>> titlesByGroup = getTitlesByGroup();
        // An empty map means there is no task list or no instance with a reminder group, so a
        // single "none" row stands in and the loop below adds nothing.
        if (titlesByGroup.isEmpty()) {
            addRow(inflater, list, R.layout.wp_todo_reminder_item, getString(R.string.wp_todo_reminders_none), textColor);
        }
        // The LinkedHashMap keeps groups in the order their first instance appears in the task
        // list, so headers follow list order, not name order.
        for (Map.Entry<String, List<String>> group : titlesByGroup.entrySet()) {
            addRow(inflater, list, R.layout.wp_todo_day_header, group.getKey(), textColor);
            for (String title : group.getValue()) {
                addRow(inflater, list, R.layout.wp_todo_reminder_item, title, textColor);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_bottomsheet_manage_reminders);
    }

    /**
     * Every layout passed here needs a TextView as its root, because the inflated view is cast to
     * one directly.
     */
    private static void addRow(LayoutInflater inflater, LinearLayout list, int layout, String text, int textColor) {
        TextView row = (TextView) inflater.inflate(layout, list, false);
        row.setText(text);
        row.setTextColor(textColor);
        list.addView(row);
    }

    /** The titles of the reminded tasks, each once, under the name of their reminder group. */
    private Map<String, List<String>> getTitlesByGroup() {
        Map<String, List<String>> titlesByGroup = new LinkedHashMap<>();
        Object tasks = getHeldData(this, "ToDo.ToDoDataHolder#KEY_TO_DO_TASKS");
        // Anything other than a TaskList, null included, gives an empty map.
        if (!(tasks instanceof TaskList)) {
            return titlesByGroup;
        }
        for (TaskList.TaskBase entry : ((TaskList) tasks).getItems()) {
            // An entry holds either one instance or a group of them. Entries whose data is neither
            // add nothing.
            List<TaskInstance> instances = new ArrayList<>();
            if (entry.getData() instanceof TaskInstance) {
                instances.add((TaskInstance) entry.getData());
            } else if (entry.getData() instanceof TaskInstanceGroup) {
                for (Object instance : ((TaskInstanceGroup) entry.getData()).getTaskInstances()) {
                    // Each member is cast to TaskInstance, so a group must hold only instances.
                    instances.add((TaskInstance) instance);
                }
            }
            for (TaskInstance instance : instances) {
                NotificationGroup group = instance.getBucket();
                // Instances with no reminder group are left out completely and create no header.
                if (group == null) {
                    continue;
                }
                // Groups are keyed by their display name, so two groups that share a name fall
                // under one header.
                String groupName = TodoUtil.getNotificationGroupName(group, getContext());
                List<String> titles = titlesByGroup.get(groupName);
                if (titles == null) {
                    titles = new ArrayList<>();
                    titlesByGroup.put(groupName, titles);
                }
                String title = TodoUtil.getTitleForItem(instance, getContext(), instance.getPatientContext());
                // The contains check keeps each title once per group. For example, three morning
                // instances of "Walk" give one row, while "Walk" can still appear under several
                // groups.
                if (!titles.contains(title)) {
                    titles.add(title);
                }
            }
        }
        return titlesByGroup;
    }
}
