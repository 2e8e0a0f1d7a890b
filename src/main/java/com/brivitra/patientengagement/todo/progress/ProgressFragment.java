/*
 * Loads task progress for three ranges (last week, last month and last three months) inside a
 * retained fragment nested in a parent that must implement ProgressListener and
 * CountTableProvider. reloadProgress sends one progress service call per range, each with today's
 * server-formatted date. Each response or error is stored by range, increments completedRequests
 * and tells the listener whether it was the third answer. The callbacks set allLoaded true only
 * when the third answer is a success and errorsByRange is empty, while any error sets it false so
 * that a later reloadProgress retries all three. The parent reads results through
 * getProgressResponse, consumeErrorMessage and getTaskCount.
 */
package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.TaskServiceProvider;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.Date;
import java.util.Hashtable;

public class ProgressFragment extends Fragment {
    private ProgressListener listener;
    /**
     * Error message per range; consumeErrorMessage removes an entry once it has been read.
     */
    private Hashtable errorsByRange;
    /**
     * Response per range. A range that failed holds an empty response, so every answered range has
     * a key.
     */
    private Hashtable progressByRange;
    /**
     * Successes plus errors received since the last reload; 3 means every range has answered.
     */
    private int completedRequests;
    private boolean allLoaded;

    private CountTableProvider hostCallback;
    /**
     * Table obtained from the parent and padded with zeros by initTaskCounts; null until
     * reloadProgress first runs.
     */
    private Hashtable taskCountsByType;

    public interface ProgressListener {
        void onProgressLoaded(boolean allRequestsComplete, ProgressFragment2.ProgressRange range);
        void onProgressError(boolean allRequestsComplete, ProgressFragment2.ProgressRange range);
    }

    public interface CountTableProvider {
        Hashtable getTaskCountTable();
    }

    /**
     * The patient context travels in the fragment arguments, and getPatientContext reads it back
     * under the same key.
     */
    public static ProgressFragment newInstance(PatientContext patientContext) {
        ProgressFragment fragment = new ProgressFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Throws as soon as the fragment is attached if the parent fragment lacks either interface, so
     * both casts hold for the fragment's lifetime.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof ProgressListener) {
            listener = (ProgressListener) parent;
        } else {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ProgressListener.class.getName());
        }

        if (parent instanceof CountTableProvider) {
            hostCallback = (CountTableProvider) parent;
        } else {
            throw new IllegalArgumentException(parent.toString() + " must implement " + CountTableProvider.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so stored responses and in-flight counters
        // outlive the parent's view. The tables are built here, and onDestroy clears them.
        setRetainInstance(true);
        errorsByRange = new Hashtable();
        progressByRange = new Hashtable();
    }

    /**
     * After this the tables are null, so the accessors must not be used on a destroyed fragment;
     * late callbacks return early through isFragmentGone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        errorsByRange.clear();
        errorsByRange = null;
        progressByRange.clear();
        progressByRange = null;
    }

    /**
     * Returns null until that range has answered, whether with a response or an error.
     */
    public GetProgressServiceResponse getProgressResponse(ProgressFragment2.ProgressRange range) {
        if (progressByRange.containsKey(range)) {
            return (GetProgressServiceResponse) progressByRange.get(range);
        }
        return null;
    }

    protected PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    /**
     * Hands out each error message once: reading it removes it, so a second call for the same
     * range returns null.
     */
    public String consumeErrorMessage(ProgressFragment2.ProgressRange range) {
        if (errorsByRange.containsKey(range)) {
            String message = (String) errorsByRange.get(range);
            errorsByRange.remove(range);
            return message;
        } else {
            return null;
        }
    }

    /**
     * Unboxes the stored count, so initTaskCounts, run by reloadProgress, must have filled the
     * table first.
     */
    public int getTaskCount(Task.DocType cType) {
        return (Integer) taskCountsByType.get(cType);
    }

    /**
     * Requests go out when nothing is stored, or when a finished round (three or more answers) did
     * not fully succeed. A round still in flight, or one that fully succeeded, is left alone. Task
     * counts are refreshed on every call.
     */
    public void reloadProgress() {
        //If we already have the data, don't send requests again.
        if (progressByRange.isEmpty() || (!allLoaded && completedRequests >= 3)) {
            // Clearing the stored responses and resetting the counter start a fresh round of
            // three.
            progressByRange.clear();
            completedRequests = 0;
            loadProgressRange(ProgressFragment2.ProgressRange.LAST_WEEK);
            loadProgressRange(ProgressFragment2.ProgressRange.LAST_MONTH);
            loadProgressRange(ProgressFragment2.ProgressRange.LAST_THREE_MONTHS);
        }
        initTaskCounts();
    }


    public boolean isAllLoaded() {
        return allLoaded;
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    /**
     * When the permission check below fails, nothing is sent and nothing is stored, so
     * progressByRange stays empty and every later reloadProgress tries again.
     */
    private void loadProgressRange(final ProgressFragment2.ProgressRange range) {
        final PatientContext patientContext = getPatientContext();
        // Only load progress if the patient can view assigned tasks or patient created tasks are enabled
        if (!TodoUtil.canViewAssignedTasks(patientContext) && !TodoUtil.isPatientCreatedTaskEnabled(patientContext))
            return;

        // The range adds its day count, and today's date in server format anchors it.
        Date now = new Date();
        String dateToPass = DateUtil.formatDate(now, DateUtil.DateFormatStyle.SERVER_DATE);




        TaskServiceProvider.getInstance().getProgress(patientContext,
                range.getDaysForProgressRange(), dateToPass).setCompleteListener(new OnWebServiceCompleteListener() {
            public void handleResponse(GetProgressServiceResponse getProgressServiceResponse) {
                // Answers that arrive after the fragment has left its parent are dropped without
                // touching the counters or tables.
                if (isFragmentGone(ProgressFragment.this)) {
                    return;
                }
                // The static accessors reach the outer fields from inside the anonymous listener.
                getProgressByRange(ProgressFragment.this).put(range, getProgressServiceResponse);
                int requestCount = getCompletedRequests(ProgressFragment.this) + 1;
                setCompletedRequests(ProgressFragment.this, requestCount);

                // The third answer, whether success or error, counts as the last. The order of
                // arrival decides which range's callback reports true.
                boolean isLastResponse = (requestCount == 3);

                if (isLastResponse && getErrorsByRange(ProgressFragment.this).isEmpty()) {
                    markAllLoaded(ProgressFragment.this, true);
                }

                ProgressFragment.ProgressListener listener = getListener(ProgressFragment.this);
                if (listener != null) {
                    listener.onProgressLoaded(isLastResponse, range);
                }
            }

            @Override
            public void onWebServiceComplete(Object o) {
                handleResponse((GetProgressServiceResponse) o);
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {

                if (isFragmentGone(ProgressFragment.this)) {
                    return;
                }
                // Stores an empty response so getProgressResponse still returns an object and the
                // adapter shows blank rows for this range.
                getProgressByRange(ProgressFragment.this).put(range, new GetProgressServiceResponse());
                getErrorsByRange(ProgressFragment.this).put(range, getString(R.string.wp_todo_progress_error_loading_task_data));
                // Any error clears allLoaded, which makes the next reloadProgress eligible to
                // resend once three answers are in.
                markAllLoaded(ProgressFragment.this, false);
                int requestCount = getCompletedRequests(ProgressFragment.this) + 1;
                setCompletedRequests(ProgressFragment.this, requestCount);

                boolean isLastResponse = (requestCount == 3);
                ProgressFragment.ProgressListener listener = getListener(ProgressFragment.this);
                if (listener != null) {
                    listener.onProgressError(isLastResponse, range);
                }
            }
        }).run();
    }

    /**
     * Adds a 0 to the host's table for each DocType it lacks, so getTaskCount never unboxes a
     * missing entry.
     */
    private void initTaskCounts() {
        taskCountsByType = hostCallback.getTaskCountTable();
        for (Task.DocType type : Task.DocType.values()) {
            if (!(taskCountsByType.containsKey(type))) {
                taskCountsByType.put(type, 0);
            }
        }
    }

    /**
     * Counts the fragment as gone while it is being removed, after it is detached, or whenever it
     * is not added.
     */
    private boolean isDetachedFromHost() {
        return isRemoving() || isDetached() || !isAdded();
    }

    /**
     * Static accessors through which the anonymous callbacks read and write this fragment's
     * fields.
     */
    static Hashtable getProgressByRange(ProgressFragment progressFragment) {
        return progressFragment.progressByRange;
    }
    static Hashtable getErrorsByRange(ProgressFragment progressFragment) {
        return progressFragment.errorsByRange;
    }
    static int getCompletedRequests(ProgressFragment progressFragment) {
        return progressFragment.completedRequests;
    }
    static ProgressFragment.ProgressListener getListener(ProgressFragment progressFragment) {
        return progressFragment.listener;
    }
    static void markAllLoaded(ProgressFragment progressFragment, boolean allLoaded) {
        progressFragment.allLoaded = allLoaded;
    }
    static void setCompletedRequests(ProgressFragment progressFragment, int requestCount) {
        progressFragment.completedRequests = requestCount;
    }
    static boolean isFragmentGone(ProgressFragment progressFragment) {
        return progressFragment.isDetachedFromHost();
    }
}
