/*
 * Retained fragment that survives configuration changes and holds the data behind one medication
 * bucket view: the bucket, the TaskList request that loads its items, and the set of task
 * instances already logged as viewed. loadTasks narrows the request to the bucket's own task
 * instances and groups, adds a warning footer, then starts loading. markViewed sends a viewed log
 * for instances not yet sent during this fragment's lifetime.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskServiceProvider;
import com.brivitra.patientengagement.todo.models.MedicationBucket;
import com.brivitra.patientengagement.todo.models.MedicationGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class TaskDataFragment extends Fragment {
    /**
     * Created lazily by getRequest and kept across configuration changes with the retained
     * fragment.
     */
    private TaskList request;
    private MedicationBucket bucket;
    /**
     * Instances already logged; used to skip repeats across markViewed calls.
     */
    private HashSet<TaskInstance> viewedInstances = new HashSet<>();

    public static TaskDataFragment newInstance(PatientContext patientContext) {
        TaskDataFragment taskDataFragment = new TaskDataFragment();

        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        taskDataFragment.setArguments(args);

        return taskDataFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the bucket, request and viewed set when the activity is recreated.
        setRetainInstance(true);
    }

    public MedicationBucket getBucket() {
        return bucket;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }

        return null;
    }

    public void loadTasks(MedicationBucket bucket, Context context) {
        this.bucket = bucket;

        // Setup the request details for viewing elements in the MedsBucket
        // Show tasks and med groups for this bucket only
        getRequest().setRequestParameters(getPatientContext(), null, null, null, null, this.bucket.getTaskInstances(),
                this.bucket.getGroups(), null);

        // The footer date is the first task's local due time or, with no tasks, the first group's
        // date; with neither, no footer is set.
        if (this.bucket.getTaskInstances().size() >= 1) {
            // add the disclaimer
            Date task = ((TaskInstance) this.bucket.getTaskInstances().get(0)).getLocalDueTime();

            getRequest().setFooter(task, PlaceholderTask.of(task, context.getString(R.string.wp_todo_medscoach_footer_warning)));
        }
        else if (this.bucket.getGroups().size() >= 1) {
            Date mg = ((MedicationGroup) this.bucket.getGroups().get(0)).getDate();

            getRequest().setFooter(mg, PlaceholderTask.of(mg, context.getString(R.string.wp_todo_medscoach_footer_warning)));
        }
        // Loading starts only after the parameters and footer are set, so the request carries
        // both.
        getRequest().load(context, getPatientContext());
    }

    /**
     * Lazy, so callers can read or configure the request before loadTasks runs.
     */
    public TaskList getRequest() {
        if (request == null) {
            request = new TaskList();
        }

        return request;
    }

    public void markViewed(List<TaskInstance> visibleTasks) {
        // Nothing is logged without a patient in the context.
        if ((getPatientContext() != null) && (getPatientContext().getPatient() != null)) {
            List<TaskInstanceLogInfo> taskInstanceLogInfos = new ArrayList<>();

            for (TaskInstance task : visibleTasks) {
                // Instances join the viewed set before the service call, so one that fails to log
                // is not sent again by later calls. For example, marking A and B, then B and C,
                // logs A and B, then only C.
                if (!viewedInstances.contains(task)) {
                    viewedInstances.add(task);
                    taskInstanceLogInfos.add(new TaskInstanceLogInfo(task, TaskInstanceLogInfo.ViewedAction.TASK_INSTANCE_VIEWED));
                }
            }

            // A call containing only already-seen instances sends no request.
            if (taskInstanceLogInfos.size() < 1) {
                return;
            }

            // Both listeners are empty, so the response and any failure are ignored.
            TaskServiceProvider.getInstance().logTaskInstances(getPatientContext(),
                    taskInstanceLogInfos)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse unused) {

                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) { }
                    })
                    .run();
        }
    }
}
