/*
 * Lets the patient write or change the title and description of a task they created, then saves it
 * through the task service. newInstance puts the patient context in the fragment arguments but
 * keeps the task only in a field. onCreateView fills the two fields from that task. A tap on save
 * writes the trimmed text back into the same task object and sends it. The service result then
 * either tells the target fragment and pops the back stack, or turns the button back on and shows
 * a server error.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskServiceProvider;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.RequestType;
import com.brivitra.patientengagement.todo.models.ResultCode;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.tasks.TaskActionListener;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

/**
 * Screen to write a task the patient creates (or changes): its title and description. Saving
 * tells the screen that opened it (its target, a TaskActionListener) and closes.
 */
public class PatientCreatedTaskEditor extends Fragment {
    private PatientCreatedTask task;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private Button saveButton;

    public static PatientCreatedTaskEditor newInstance(PatientContext patientContext, PatientCreatedTask task) {
        PatientCreatedTaskEditor fragment = new PatientCreatedTaskEditor();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        // This is the caller's own object, so the setters in save change that instance directly
        // and no copy is made.
        fragment.task = task;
        return fragment;
    }

    private PatientContext getPatientContext() {
        // Yields null when there are no arguments, and that null is passed straight to
        // savePatientCreatedTask.
        return getArguments() == null ? null : getArguments().getParcelable("ToDo_PatientContext");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_patientcreatedtask_editor, container, false);
        view.setBackgroundColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));
        titleEdit = view.findViewById(R.id.wp_todo_pct_editor_title);
        descriptionEdit = view.findViewById(R.id.wp_todo_pct_editor_description);
        saveButton = view.findViewById(R.id.wp_todo_pct_editor_save);
        // With no task, for example after the fragment was recreated, both fields start empty.
        if (task != null) {
            titleEdit.setText(task.getTitle());
            descriptionEdit.setText(task.getDescription());
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.wp_todo_bottomsheet_create_task);
    }

    private void save() {
        // A task lost with the process (it is not kept in the arguments) cannot be saved.
        if (task == null || titleEdit.getText().toString().trim().isEmpty()) {
            return;
        }
        // Both texts are saved trimmed, so "  Walk  " is stored as "Walk". A description of only
        // spaces is stored as an empty string.
        task.setTitle(titleEdit.getText().toString().trim());
        task.setDescription(descriptionEdit.getText().toString().trim());
        // Off while the request is out, so a second tap cannot send the task twice. Only
        // onSaveFailed turns it back on; on success it stays off while the screen pops.
        saveButton.setEnabled(false);
        // Both listeners are attached before run(). A response with Success false and a service
        // error both end in onSaveFailed.
        TaskServiceProvider.getInstance().savePatientCreatedTask(getPatientContext(), task)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        if (response.isSuccess()) {
                            onSaved();
                        } else {
                            onSaveFailed();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        onSaveFailed();
                    }
                })
                .run();
    }

    private void onSaved() {
        // Passes PATIENT_CREATED_TASK, OK and no data. With no target, or a target that is not a
        // TaskActionListener, the notice is skipped and the screen still closes.
        if (getTargetFragment() instanceof TaskActionListener) {
            ((TaskActionListener) getTargetFragment()).onTaskResult(RequestType.PATIENT_CREATED_TASK, ResultCode.OK, null);
        }
        // Pops only while still attached, because the response may arrive after the fragment has
        // left its manager.
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private void onSaveFailed() {
        // Checked because the button is set only once onCreateView has run.
        if (saveButton != null) {
            saveButton.setEnabled(true);
        }
        TodoUtil.showServerError(getActivity());
    }
}
