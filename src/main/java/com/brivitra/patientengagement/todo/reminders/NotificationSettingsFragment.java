package com.brivitra.patientengagement.todo.reminders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;

/**
 * The to-do notification settings: the time zone reminders are sent in, and a button to the
 * patient's reminders.
 */
public class NotificationSettingsFragment extends Fragment {
    public static NotificationSettingsFragment newInstance(PatientContext patientContext) {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        Bundle args = new Bundle();
        // Without this shared key, getHeldData would find no patient and the time zone would stay
        // blank.
        args.putParcelable(ManageRemindersFragment.PATIENT_CONTEXT_KEY, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_notification_settings_fragment, container, false);
        view.setBackgroundColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));

        TextView timeZoneView = view.findViewById(R.id.wp_todo_reminders_time_zone);
        // Same lookup and fallback as the reminders screen: with no TimeZoneInfo held for this
        // patient, the label stays empty.
        Object timeZone = ManageRemindersFragment.getHeldData(this, "ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE");
        timeZoneView.setText(timeZone instanceof TimeZoneInfo
                ? getString(R.string.wp_todo_reminders_time_zone, ((TimeZoneInfo) timeZone).getTitle()) : "");
        timeZoneView.setTextColor(ThemeUtil.getTextColor(getContext(), ThemeUtil.getCurrentTheme()));

        Button remindersButton = view.findViewById(R.id.wp_todo_notification_settings_reminders_button);
        remindersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates only when the hosting activity is an IComponentHost; in any other host
                // the tap does nothing.
                if (getActivity() instanceof IComponentHost) {
                    // Read back from the arguments at tap time, so the next screen gets exactly
                    // the context newInstance stored.
                    PatientContext patientContext = getArguments().getParcelable(ManageRemindersFragment.PATIENT_CONTEXT_KEY);
                    ((IComponentHost) getActivity()).navigateTo(ManageRemindersFragment.newInstance(patientContext),
                            NavigationType.DRILLDOWN);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_notification_settings_title);
    }
}
