/*
 * Shows the patient's own tasks in a list, lets the patient create, edit and delete them, and
 * reports to its target fragment whether anything changed. onCreate observes the view model's live
 * data, so each fetch result comes through onChanged to applyTasks, which fills the adapter and
 * swaps the loading view for the list or the empty text. Cell taps arrive through the adapter;
 * editing and creating open an editor through the host, and an OK result in onTaskResult reloads
 * the list. The taskChanged flag decides in onStop whether the target gets OK or CANCEL.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskServiceProvider;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.RequestType;
import com.brivitra.patientengagement.todo.models.ResultCode;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.tasks.TaskActionListener;

import java.lang.ref.WeakReference;

/**
 * Fragment containing a list of tasks created by this patient.
 */
public class PatientCreatedTasksFragment extends Fragment implements Observer<PatientCreatedTasksViewModel.TaskResult>, View.OnClickListener, PatientCreatedTasksAdapter.AdapterListener, TaskActionListener {
    /**
     * Held weakly so this fragment does not keep the host activity alive; set in onAttach, which
     * throws if the context is not an IComponentHost.
     */
    private WeakReference<IComponentHost> hostRef;
    private PatientCreatedTasksViewModel viewModel;
    private PatientCreatedTasksAdapter adapter;
    private View containerView;
    /**
     * True only between onCreateView and onDestroyView; showContent and showLoading do nothing
     * while it is false because the view fields would be stale or null.
     */
    private boolean viewCreated;
    /**
     * Once set it stays true for this instance and makes onStop report OK instead of CANCEL.
     */
    private boolean taskChanged;
    private View createButton;
    private View loadingView;
    private TextView emptyView;

    public static PatientCreatedTasksFragment newInstance(PatientContext p) {
        PatientCreatedTasksFragment result = new PatientCreatedTasksFragment();
        Bundle args = new Bundle();
        // Same key that getPatientContext reads back; without these arguments no fetch starts in
        // onCreate and deletes are not offered.
        args.putParcelable("ToDo_PatientContext", p);
        result.setArguments(args);
        return result;
    }

    /**
     * Handles response to delete webservice call.
     * @param response The webservice response.
     */
    private void onDeleteResponse(SingleWebServiceResponse response) {
        if (response.isSuccess()) {
            if (this.getActivity() != null) {
                ToastUtil.makeText(this.getActivity(), R.string.wp_todo_patientcreatedtask_delete_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A response that arrives but reports failure is handled like a transport error.
            onDeleteFailed();
        }
    }

    /**
     * Handles presentation of failure to delete.
     */
    private void onDeleteFailed() {
        if (this.getActivity() != null) {
            ToastUtil.makeText(this.getActivity(), R.string.wp_todo_patientcreatedtask_delete_fail, Toast.LENGTH_LONG).show();
        }
        // The row was already removed before the request, so the list is fetched again; the result
        // arrives through the observed live data and restores the row.
        viewModel.getPatientCreatedTasks(getPatientContext());
    }

    /**
     * Delete the indicated task.
     * @param index The index of the Task in the adapter to be deleted.
     * @param task The PatientCreatedTask to delete.
     */
    private void deleteTask(final int index, PatientCreatedTask task) {
        // The row is removed before the server answers, and showContent switches to the empty text
        // if it was the last one.
        adapter.removeItem(index);
        taskChanged = true;
        showContent();
        // The callbacks may run after this view is gone; onDeleteResponse and onDeleteFailed check
        // getActivity before showing a toast.
        TaskServiceProvider.getInstance().deletePatientCreatedTask(getPatientContext(), task).setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object response) {
                SingleWebServiceResponse deleteResponse = (SingleWebServiceResponse)response;
                onDeleteResponse(deleteResponse);
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException wsfe) {
                onDeleteFailed();
            }
        }).run();
    }

    /**
     * Show the UI for displaying the given task.
     * @param task The PatientCreatedTask to display in the editor.
     */
    private void openEditor(PatientCreatedTask task) {
        // Hides this list and its children from accessibility services while the editor is on top;
        // onResume turns it back to auto.
        this.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        Fragment taskEditor = PatientCreatedTaskEditor.newInstance(getPatientContext(), task);
        // Makes this fragment the editor's target, the same link this class's own onStop uses to
        // report results, so onTaskResult here can be reached.
        taskEditor.setTargetFragment(this, 0);
        if (hostRef != null && hostRef.get() != null) {
            hostRef.get().navigateTo(taskEditor, NavigationType.DRILLDOWN);
        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onTaskResult(RequestType requestType, ResultCode resultCode, Intent data) {
        // Any other request type or a non-OK result leaves the list as it is.
        if (requestType == RequestType.PATIENT_CREATED_TASK && resultCode == ResultCode.OK) {
            showLoading();
            viewModel.getPatientCreatedTasks(getPatientContext());
            taskChanged = true;
        }
    }

    @Override
    public void onDeleteRequested(final int index) {
        // getTask returns null for an index outside the list, for example -1 when the cell's
        // position was no longer known.
        final PatientCreatedTask task = adapter.getTask(index);
        if (task != null && getPatientContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.wp_todo_patientcreatedtask_delete_title)
                    .setMessage(getContext().getString(R.string.wp_todo_patientcreatedtask_delete_body, task.getName()))
                    .setCancelable(true)
                    .setPositiveButton(R.string.wp_todo_patientcreatedtask_delete_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This listener is attached only to the positive button, and the
                            // switch deletes only for BUTTON_POSITIVE.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    deleteTask(index, task);
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.wp_todo_patientcreatedtask_delete_cancel, null).show();
        }
    }

    @Override
    public void onEditRequested(int index) {
        PatientCreatedTask task = adapter.getTask(index);
        if (task != null) {
            // The editor gets a clone rather than the object held by the adapter.
            openEditor(task.clone());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtasks);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            hostRef = new WeakReference<>((IComponentHost)context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onChanged(PatientCreatedTasksViewModel.TaskResult results) {
        applyTasks(results);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wp_pct_create_button) {
            // A new task starts with an empty FrequencyInfo and goes to the same editor as an
            // edit.
            PatientCreatedTask task = new PatientCreatedTask(new FrequencyInfo());
            task.setStatus(1);
            openEditor(task);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the model and its last published result outlive a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(PatientCreatedTasksViewModel.class);
        if (getPatientContext() != null) {
            // Observation is registered once here with the fragment as lifecycle owner; later
            // calls to getPatientCreatedTasks reuse the same live data, so a reload only needs the
            // call, not a new observe.
            viewModel.getPatientCreatedTasks(getPatientContext()).observe(this, this);
        }
        adapter = new PatientCreatedTasksAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.wp_pct_fragment, container, false);
        containerView = result.findViewById(R.id.wp_pct_recycler_view_container);
        RecyclerView recycler = result.findViewById(R.id.wp_pct_recycler_view);
        createButton = result.findViewById(R.id.wp_pct_create_button);
        loadingView = result.findViewById(R.id.wp_pct_loadingView);
        emptyView = result.findViewById(R.id.wp_pct_emptyView);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);

        viewCreated = true;

        // Branded colours are applied only when the organization context, the organization and its
        // theme are all present.
        if (ContextProvider.get().getOrganizationContext() != null && ContextProvider.get().getOrganizationContext().getOrganization() != null && ContextProvider.get().getOrganizationContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getOrganizationContext().getOrganization();
            result.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            emptyView.setTextColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // When the view is rebuilt after tasks have loaded, for example on return from the editor,
        // the list is shown at once instead of the loading view.
        if (adapter.hasTasks()) {
            showContent();
        } else {
            showLoading();
        }
        createButton.setOnClickListener(this);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.wp_todo_patientcreatedtasks);
            // Undoes the accessibility hiding done in openEditor once this fragment is back in
            // front.
            this.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Fragment target = this.getTargetFragment();
        if (target != null && target instanceof TaskActionListener) {
            // For example, deleting one task and leaving sends OK; opening and closing the screen
            // with no change sends CANCEL.
            if (taskChanged) {
                ((TaskActionListener) target).onTaskResult(RequestType.PATIENT_CREATED_TASK, ResultCode.OK, null);
            } else {
                ((TaskActionListener) target).onTaskResult(RequestType.PATIENT_CREATED_TASK, ResultCode.CANCEL, null);
            }
        }
    }

    public void applyTasks(PatientCreatedTasksViewModel.TaskResult results) {
        if (results != null) {
            if (results.hasError()) {
                if (this.getActivity() != null) {
                    ToastUtil.makeText(this.getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                }
                // On a fetch error the screen closes itself after the toast, rather than showing
                // an empty list.
                this.getFragmentManager().popBackStack();
            } else {
                adapter.setTasks(results.getTasks());
                showContent();
            }
        }
    }

    /**
     * Reveals content, hides loading view.
     */
    private void showContent() {
        if (!viewCreated) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);
        // An empty list, including one emptied by a delete, shows the empty text and hides the
        // list container.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals loading view, hides content.
     */
    private void showLoading() {
        if (!viewCreated) {
            return;
        }
        // The create button is hidden too, so no editor opens while a load is pending.
        containerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        createButton.setVisibility(View.GONE);
    }
}
