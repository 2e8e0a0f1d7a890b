package com.brivitra.patientengagement.todo.ptcreatedtasks;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.TaskServiceProvider;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * View model that retains the Patient Created Task collection.
 */
public class PatientCreatedTasksViewModel extends ViewModel {
    /**
     * Wrapper that fetches the list of PatientCreatedTask objects from a webservice.
     */
    private class ServiceTaskFetcher implements TaskFetcher {
        @Override
        public void fetchTasks(PatientContext context, OnWebServiceCompleteListener successListener, OnWebServiceErrorListener errorListener) {
            TaskServiceProvider.getInstance().getPatientCreatedTasks(context).setCompleteListener(successListener).setErrorListener(errorListener).run();
        }
    }

    /**
     * Indicates a strategy to fetch a list of tasks.
     */
    public interface TaskFetcher {
        /**
         * Fetches the list of patient created tasks for the given patient context.
         * @param context The PatientContext to query.
         * @param successListener The listener called for a successful request.
         * @param errorListener The listener called for an error.
         */
        void fetchTasks(PatientContext context, OnWebServiceCompleteListener successListener, OnWebServiceErrorListener errorListener);
    }

    /**
     * Wraps a list of PatientCreatedTask or indicates the presence of an error.
     */
    public class TaskResult {
        private List<PatientCreatedTask> tasks;
        private boolean error;

        TaskResult(List<PatientCreatedTask> results) {
            this.tasks = results;
        }

        TaskResult(boolean error) {
            this.error = error;
        }

        /**
         * @return The tasks, if no error occurred.
         */
        public List<PatientCreatedTask> getTasks() {
            return tasks;
        }

        /**
         * @return Whether an error occurred.
         */
        public boolean hasError() {
            return error;
        }
    }

    /**
     * Created lazily and kept for the ViewModel's lifetime, so every call returns the same
     * LiveData and observers stay attached across reloads.
     */
    private MutableLiveData results;

    /**
     * Accesses the live data that provides a list of PatientCreatedTasks
     * and requests the tasks from the webservice.
     * @param context The PatientContext to query.
     * @return The live data.
     */
    @SuppressWarnings("unchecked")
    public LiveData getPatientCreatedTasks(PatientContext context) {
        // Each call starts a new request even if results are already cached; the caller receives
        // the shared LiveData.
        return loadTasks(context, new ServiceTaskFetcher());
    }

    /**
     * Loads the task list using the given fetch strategy.
     * @param context The PatientContext to query.
     * @param fetcher The object which fetches a list of PatientCreatedTasks.
     * @return A livedata which will eventually present the collection of tasks.
     */
    @SuppressWarnings("unchecked")
    public LiveData loadTasks(PatientContext context, TaskFetcher fetcher) {
        if (results == null) {
            results = new MutableLiveData();
        }
        // The request is started before the LiveData is returned; the result arrives later through
        // setValue.
        requestTasks(context, fetcher);
        return results;
    }

    /**
     * Performs a task request using the given fetch strategy.
     * @param context The patient context for which to query tasks.
     * @param fetcher The object which fetches a list of PatientCreatedTasks.
     */
    private void requestTasks(PatientContext context, TaskFetcher fetcher) {
        fetcher.fetchTasks(context, new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object response) {
                GetPatientCreatedTasksServiceResponse tasksResponse = (GetPatientCreatedTasksServiceResponse)response;
                sortAndPublish(tasksResponse.getTasks());
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException wsfe) {
                // Publishes only the error flag, with null tasks; the fragment pops the screen
                // when it sees it.
                results.setValue(new TaskResult(true));
            }
        });
    }

    /**
     * Sorts the particular list of PatientCreatedTask then delivers it.
     * @param tasks A list of tasks to be sorted by time, then by name.
     */
    @SuppressWarnings("unchecked")
    private void sortAndPublish(List<PatientCreatedTask> tasks) {
        if (results == null) {
            results = new MutableLiveData();
        }
        // A null list from the service is published as an empty list, so an empty result shows the
        // empty view rather than an error.
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        Collections.sort(tasks, new Comparator<PatientCreatedTask>() {
            @Override
            public int compare(PatientCreatedTask first, PatientCreatedTask second) {
                // Equal tasks return 0 first so the null checks below do not give a task a
                // non-zero order against itself.
                if (first.equals(second)) {
                    return 0;
                }
                // Tasks without a schedule sort after scheduled ones; if both lack one, they
                // compare as equal.
                if (second.getSchedule() == null) {
                    return first.getSchedule() == null ? 0 : -1;
                }
                if (first.getSchedule() == null) {
                    return 1;
                }
                int firstTime = first.getSchedule().getTime();
                int secondTime = second.getSchedule().getTime();
                int timeCompare = Integer.compare(firstTime, secondTime);
                // Same time falls back to a case-insensitive name order, e.g. 540 "walk" vs 540
                // "Stretch" puts Stretch first; a null name keeps the time result of 0.
                if (timeCompare == 0 && first.getName() != null && second.getName() != null) {
                    return first.getName().compareToIgnoreCase(second.getName());
                } else {
                    return timeCompare;
                }
            }
        });
        results.setValue(new TaskResult(tasks));
    }
}
