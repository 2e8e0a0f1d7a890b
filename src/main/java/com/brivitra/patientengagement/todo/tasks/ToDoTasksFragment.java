package com.brivitra.patientengagement.todo.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.TaskServiceProvider;
import com.brivitra.patientengagement.todo.models.ItemType;
import com.brivitra.patientengagement.todo.models.QuestionnaireTaskFilter;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

/**
 * A fragment to load and handle all todo data.  This fragment takes the form of a headless fragment so it can be
 * retained across recreates without worrying about restoring the state of its views.
 */
public class ToDoTasksFragment extends Fragment {
    /**
     * One filter instance for the fragment's life; onPersistentTasksLoaded replaces its tasks and
     * hands this same object to the listener.
     */
    private final QuestionnaireTaskFilter taskList = new QuestionnaireTaskFilter();
    private ToDoDataListener listener;
    private ToDoChangesListener changesListener;
    private ToDoTaskListListener taskListListener;
    /**
     * The latest TaskList load; refreshAll and onDestroy cancel it, and isLoading reads its
     * status.
     */
    private AsyncTask loadTask;
    /**
     * Last TaskList delivered; refreshAll clears it and it stays null until a new load succeeds,
     * so getPatientAttributes returns an empty table meanwhile.
     */
    private TaskList patientData = null;
    /**
     * Last raw to-do response, kept so reloadToDo can rebuild the TaskList and setTimeZone can
     * update it without another network call.
     */
    private GetToDoServiceResponse toDoResponse;
    /**
     * Null while a changes refresh is pending; a failed fetch stores an empty response instead, so
     * null means not yet loaded.
     */
    private GetToDoChangesServiceResponse latestChanges;
    /**
     * Stays true until a to-do response supplies its notification setting.
     */
    private boolean autoRefresh = true;
    private boolean showFuture;
    /**
     * Instances whose view has already been logged by this fragment, so showing them again sends
     * no repeat log request; membership depends on TaskInstance equality.
     */
    private HashSet loggedInstances = new HashSet();
    // BroadcastReceiver to receive notification of push event
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes both the full to-do list and the changes; refreshChanges still does
            // nothing unless shouldFetchChanges allows it.
            refreshAll();
            refreshChanges();
        }
    };

    public ToDoTasksFragment() {
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * call this when displaying task instances, so their views are logged
     */
    public void onTaskInstancesShown(List<TaskInstance> tasks) {
        // Without a patient there is nothing to log against, so the call returns before any
        // instance is marked as logged.
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        List<TaskInstanceLogInfo> logInfos = new ArrayList<>();
        for (TaskInstance instance : tasks) {
            // Each instance is marked logged before the request runs, so it is not sent again even
            // if that request fails.
            if (!loggedInstances.contains(instance)) {
                loggedInstances.add(instance);
                logInfos.add(new TaskInstanceLogInfo(instance, TaskInstanceLogInfo.ViewedAction.TASK_INSTANCE_VIEWED));
            }
        }
        // Skips the network call when every shown instance was already logged.
        if (logInfos.size() < 1) {
            return;
        }
        // Fire-and-forget: both the completion and the error callbacks do nothing.
        TaskServiceProvider
                .getInstance().logTaskInstances(getPatientContext(), logInfos)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        return;
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        return;
                    }
                })
                .run();
    }

    /**
     * Instantiates a new ToDoTasksFragment.
     * Does nothing else.
     *
     * @param patientContext The patient context to load the data for.
     */
    public static ToDoTasksFragment newInstance(PatientContext patientContext) {
        ToDoTasksFragment fragment = new ToDoTasksFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers to receive server push broadcast events.
     * refreshReceiver will reload tasks and changes upon receiving a valid push event
     *
     * @param context Context for app
     */
    private void registerRefreshReceiver(Context context) {
        // Listens for the push-notification broadcast action named here; onDestroy removes the
        // receiver again.
        BroadcastManager.registerReceiver(
                context, refreshReceiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_FCM_LISTENER_SERVICE_RECEIVED_NOTIFICATION"
        );
    }

    /**
     * A null TaskList is ignored, leaving any earlier data in place and sending no notification.
     */
    private void setPatientDataAndNotify(TaskList patientData) {
        if (patientData != null) {
            this.patientData = patientData;
            if (listener != null) {
                listener.onPatientDataLoaded(patientData, getTimeZoneSetting());
            }
        }
    }

    /**
     * Processes the data returned from the persistent tasks interface
     * @param response The response containing Persistent Tasks
     */
    private void onPersistentTasksLoaded(GetPersistentTasksServiceResponse response) {
        // A null task list from the service becomes an empty list, so setTasks never receives null
        // from here.
        List tasks = response.getTasks() != null ? response.getTasks() : new ArrayList<>();
        taskList.setTasks(tasks);
        if (taskListListener != null) {
            taskListListener.onTaskListUpdated(taskList);
        }
    }

    /**
     * loadToDoList must be run when the GetTaskResponse is loaded.
     *
     * @param response the GetTaskResponse that we will load from.
     */
    private void loadToDoList(GetToDoServiceResponse response) {
        // Without a patient context no load starts, and autoRefresh is not read from this
        // response.
        if (getPatientContext() == null) {
            return;
        }

        // The callback runs on the main thread from onPostExecute, so it can touch listeners and
        // fragment state directly.
        loadTask = new LoadPatientToDoTask(getPatientContext(), new LoadPatientToDoTask.LoadPatientToDoCallback() {
            @Override
            public void onLoaded(TaskList patientData) {
                // Save the loaded patient data, and notify the listener, if there is one.
                setPatientDataAndNotify(patientData);
                // Listeners get onPatientDataLoaded with the data first, then onDataChanged.
                notifyListener();
            }

            @Override
            public void onFailed() {
                // If there's still a listener, notify them of the error.
                ToDoDataListener listener = getListener();
                // On failure onDataError comes first, then onDataChanged, both only when a
                // listener is attached.
                if (listener != null) {
                    listener.onDataError();
                    notifyListener();
                }
            }
        });

        // Save the autorefresh setting from the response
        autoRefresh = response.isNotifOn();

        // Execute on the thread pool executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetToDoServiceResponse[]{response});
    }

    private void unregisterRefreshReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, refreshReceiver);
    }

    /**
     * Gates the persistent questionnaire fetch in onCreate.
     */
    private boolean hasTaskAccess() {
        return TodoUtil.canShowPersistentQuestionnaires(getPatientContext());
    }

    /**
     * Fetches the to do data from the API core.
     * Makes the network call asynchronously.
     */
    private void fetchToDo() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }
        // Item type codes, as decimal strings, that the request asks the service for.
        List<String> selectedItems = new ArrayList<>();
        IHomePageComponentAPI component = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        // Appointments and health reminders are requested only when home page access is anything
        // but ACCESS_ALLOWED; upcoming orders and tasks are checked either way. Example: home page
        // allowed, upcoming orders viewable and assigned tasks present gives two codes,
        // UPCOMINGORDERS then TASKS.
        if (component.getHomePageAccess(getPatientContext()) != ComponentAccessResult.ACCESS_ALLOWED) {
            if (TodoUtil.canReviewAppointment(getPatientContext())) {
                selectedItems.add(Integer.toString(ItemType.APPOINTMENT.getIntegerValue()));
            }
            if (TodoUtil.canViewHealthReminders(getPatientContext())) {
                selectedItems.add(Integer.toString(ItemType.HEALTHADVISORY.getIntegerValue()));
            }
        }
        if (TodoUtil.canViewUpcomingOrders(getPatientContext())) {
            selectedItems.add(Integer.toString(ItemType.UPCOMINGORDERS.getIntegerValue()));
        }
        if (TodoUtil.hasAssignedTasksPoint(getPatientContext()) || TodoUtil.isPatientCreatedTaskEnabled(getPatientContext())) {
            selectedItems.add(Integer.toString(ItemType.TASKS.getIntegerValue()));
        }
        TaskServiceProvider
                .getInstance().getToDo(getPatientContext(), selectedItems)
                .setCompleteListener(new OnWebServiceCompleteListener<GetToDoServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetToDoServiceResponse response) {
                        // Save the ToDo response from the web service.
                        setResponse(response);

                        // Load the response into the task list.
                        applyResponse(response);
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // A host activity may handle the error itself; the generic server error is
                        // shown only when it does not, or when the context is not a component
                        // host. The data listener is told in every case.
                        if (getContext() instanceof IComponentHost) {
                            if (!((IComponentHost) getContext()).handleFatalError(e)) {
                                TodoUtil.showServerError(getActivity());
                            }
                        } else {
                            TodoUtil.showServerError(getActivity());
                        }
                        ToDoDataListener listener = getListener();
                        if (listener != null) {
                            listener.onDataError();
                        }
                    }
                })
                .run();
    }

    /**
     * Routes a fresh response into the background TaskList load.
     */
    private void applyResponse(GetToDoServiceResponse response) {
        loadToDoList(response);
    }

    /**
     * Fetch changes
     */
    private void fetchChanges() {
        if (getPatientContext() == null || getPatientContext().getPatient() == null) {
            return;
        }

        TaskServiceProvider
                .getInstance().getToDoChanges(getPatientContext(), 5, 6)
                .setCompleteListener(new OnWebServiceCompleteListener<GetToDoChangesServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(GetToDoChangesServiceResponse response) {
                        // Each change rebuilds its items before the response is stored and passed
                        // on.
                        for (ToDoChange change : response.getChanges()) {
                            change.refreshChangeItems();
                        }
                        setChanges(response);

                        if (changesListener != null) {
                            changesListener.onChangesLoaded(response);
                        }

                        notifyListener();
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // The empty response replaces the null left by refreshChanges, so
                        // getChanges returns a non-null, empty result after a failure.
                        setChanges(new GetToDoChangesServiceResponse());
                        if (changesListener != null) {
                            changesListener.onChangesError(e);
                        }

                        notifyListener();
                    }
                })
                .run();
    }

    /**
     * Fetch persistant questionnaire tasks (if any)
     */
    private void fetchPersistentTasks() {
        PatientContext patientContext = getPatientContext();
        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        }

        // No error listener is set here, so onPersistentTasksLoaded runs only on success.
        TaskServiceProvider
                .getInstance().getPersistentTasks(patientContext)
                .setCompleteListener((GetPersistentTasksServiceResponse response) -> onPersistentTasksLoaded(response))
                .run();
    }

    private ToDoDataListener getListener() {
        return listener;
    }

    /**
     * Set the loaded changes response.
     *
     * @param changes The changes response.
     */
    private void setChanges(GetToDoChangesServiceResponse changes) {
        latestChanges = changes;
    }

    /**
     * Set the loaded to do list response.
     *
     * @param response The response.
     */
    private void setResponse(GetToDoServiceResponse response) {
        toDoResponse = response;
    }

    /**
     * Changes only the stored response; the TaskList picks up the new time zone when reloadToDo or
     * a later load rebuilds it.
     */
    public void setTimeZone(TimeZoneInfo timeZoneInfo) {
        // Does nothing if called before the first to-do response has arrived.
        if (toDoResponse != null) {
            toDoResponse.applyTimeZoneInfo(timeZoneInfo);
        }
    }

    /**
     * Refreshes the to do changes.
     */
    public void refreshChanges() {
        if (shouldFetchChanges()) {
            // Clearing latestChanges first makes getChanges return null until the new fetch
            // completes or fails.
            latestChanges = null;
            fetchChanges();
        }
    }

    public void refreshAll() {
        patientData = null;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        fetchToDo();
    }

    /**
     * Returns a fresh empty table when nothing is loaded, so callers need no null check.
     */
    public Hashtable getPatientAttributes() {
        if (patientData != null) {
            return patientData.getAttributes();
        } else {
            return new Hashtable();
        }
    }

    public void reloadToDo() {
        // Does nothing if no response has loaded yet.
        if (toDoResponse != null) {
            // Rebuilds the TaskList from the saved response without a network call, picking up any
            // time zone applied through setTimeZone.
            loadToDoList(toDoResponse);
        }
    }

    public TaskList getPatientDataValue() {
        return patientData;
    }

    /**
     * A new default TimeZoneSetting is returned before the first response arrives.
     */
    public TimeZoneSetting getTimeZoneSetting() {
        if (toDoResponse != null) {
            return toDoResponse.getTimeZoneSetting();
        } else {
            return new TimeZoneSetting();
        }
    }

    /**
     * Read from the arguments on each call; null when there are no arguments or no patient key.
     */
    protected PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    public QuestionnaireTaskFilter getTaskList() {
        return taskList;
    }

    public GetToDoChangesServiceResponse getChanges() {
        return latestChanges;
    }

    /**
     * Called after loads, changes and markChangeViewed; does nothing while detached, since
     * onDetach clears the listener.
     */
    public void notifyListener() {
        ToDoDataListener listener = getListener();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Changes are fetched only for a patient with the assigned-tasks point; fetchToDo also uses
     * that check, alongside patient-created tasks, to request the tasks item type.
     */
    protected boolean shouldFetchChanges() {
        PatientContext patientContext = getPatientContext();
        if (patientContext == null) {
            return false;
        }

        return TodoUtil.hasAssignedTasksPoint(patientContext);
    }

    public void setShowFuture(boolean showFuture) {
        this.showFuture = showFuture;
    }

    //region Fragment LifeCycle

    public boolean isLoading() {
        // A load counts as running from creation until it finishes; both PENDING and RUNNING
        // status report true.
        if (loadTask == null) {
            return false;
        }
        return loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        // The parent fragment must implement all three listener interfaces; attaching under any
        // other parent throws IllegalArgumentException.
        if (!(parent instanceof ToDoDataListener)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ToDoDataListener.class.getName());
        }
        listener = (ToDoDataListener) parent;

        if (!(parent instanceof ToDoChangesListener)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ToDoChangesListener.class.getName());
        }
        changesListener = (ToDoChangesListener) parent;

        if (!(parent instanceof ToDoTaskListListener)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ToDoTaskListListener.class.getName());
        }
        taskListListener = (ToDoTaskListListener) parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so onCreate and its fetches run once per instance
        // rather than on every recreate.
        setRetainInstance(true);

        fetchToDo();
        if (shouldFetchChanges()) {
            fetchChanges();
        }
        if (hasTaskAccess()) {
            fetchPersistentTasks();
        }

        // The receiver is registered only when a context exists; onDestroy unregisters under the
        // same condition.
        Optional.ofNullable(getContext()).ifPresent(this::registerRefreshReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Cancelling keeps a pending result from reaching the callbacks after the fragment is
            // destroyed.
            loadTask.cancel(true);
        }

        Optional.ofNullable(getContext()).ifPresent(this::unregisterRefreshReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // All listeners are cleared; the next attach sets them again from the new parent.
        listener = null;
        changesListener = null;
        taskListListener = null;
    }

    //endregion

    // *** ToDoDataListener

    /**
     * Interface for notifying when changes have been made or completed and passing the data back to the fragment owner.
     */
    interface ToDoDataListener {
        /**
         * Receives each successfully built TaskList with the time zone setting of the current
         * response.
         */
        void onPatientDataLoaded(TaskList patientData, TimeZoneSetting timeZoneSetting);

        /**
         * Notify listeners when the TaskList has been modified
         */
        void onDataChanged();

        /**
         * Called when the to-do request fails or a background load ends without a TaskList.
         */
        void onDataError();
    }

    // *** ToDoChangesListener

    /**
     * Interface for notifying when the changes data is loaded.
     */
    public interface ToDoChangesListener {
        /**
         * Receives the response after every change has refreshed its items.
         */
        void onChangesLoaded(GetToDoChangesServiceResponse response);

        /**
         * Called after the stored changes were replaced with an empty response.
         */
        void onChangesError(WebServiceFailedException ex);
    }

    // *** ToDoTaskListListener
    public interface ToDoTaskListListener {
        /**
         * Receives the same QuestionnaireTaskFilter instance after each persistent-task load.
         */
        void onTaskListUpdated(QuestionnaireTaskFilter taskList);
    }

    /**
     * AsyncTask to load task data from the service response on a background thread.
     */
    private static class LoadPatientToDoTask extends AsyncTask<GetToDoServiceResponse, Void, TaskList> {
        /**
         * Patient the TaskList is populated for.
         */
        private PatientContext patient;
        private LoadPatientToDoCallback callback;

        public LoadPatientToDoTask(PatientContext patientContext, LoadPatientToDoCallback callback) {
            patient = patientContext;
            this.callback = callback;
        }

        @Override
        protected TaskList doInBackground(GetToDoServiceResponse... responses) {
            // Runs on a background thread, off the main thread.
            return loadData(responses);
        }

        @Override
        protected void onPostExecute(TaskList taskList) {
            deliverResult(taskList);
        }

        protected TaskList loadData(GetToDoServiceResponse... responses) {
            // Only the first response is read; loadToDoList always passes exactly one.
            GetToDoServiceResponse response = responses[0];
            TaskList taskList = new TaskList();

            taskList.populate(patient, response.getAppointments(), response.getHealthAdvisories(), response.getAdditionalItems(), response.getTasks(), null, null, response.getTimeZoneSetting());

            // Determine if an overdue link should be displayed
            if (taskList.getOverdueCount() > 0 && taskList.canShowLinks()) {
                // Both link items are stamped with the current time, and the overdue link is added
                // before the future one.
                taskList.addItem(new Date(), new TaskList.TaskCategoryItem(TaskGroupItem.TaskTimeCategory.TODAY_TO_OVERDUE));
            }

            // Determine if a future link should be displayed
            if (taskList.getFutureCount() > 0 && taskList.canShowLinks()) {
                taskList.addItem(new Date(), new TaskList.TaskCategoryItem(TaskGroupItem.TaskTimeCategory.TODAY_TO_FUTURE));
            }

            return taskList;
        }

        /**
         * Runs on the main thread, called from onPostExecute.
         */
        protected void deliverResult(TaskList taskList) {
            if (taskList == null) {
                callback.onFailed();
            } else {
                callback.onLoaded(taskList);
            }
        }

        /**
         * Callback interface to give the task result back to the fragment.
         */
        interface LoadPatientToDoCallback {
            /**
             * Called when patient data has been loaded into a TaskList.
             *
             * @param tasks The loaded patient data.
             */
            void onLoaded(TaskList tasks);

            /**
             * Called when loading produced no TaskList.
             */
            void onFailed();
        }
    }

    /**
     * Marks every change whose DAT and id both match; blank arguments or no loaded changes mark
     * nothing, but onDataChanged is still sent.
     */
    public void markChangeViewed(String dat, String changeId) {
        // mark the matching change as viewed locally.
        if (latestChanges != null && !StringUtils.isBlank(dat) && !StringUtils.isBlank(changeId)) {
            for (int i = 0; i < latestChanges.getChanges().size(); i++) {
                if (latestChanges.getChanges().get(i).getChangeDAT().equals(dat) && latestChanges.getChanges().get(i).getChangeId().equals(changeId)) {
                    latestChanges.getChanges().get(i).setViewedByUser(true);
                }
            }
        }
        notifyListener();
    }

    /**
     * Value stored by setShowFuture; false until it is called.
     */
    public boolean isShowFuture() {
        return showFuture;
    }
}
