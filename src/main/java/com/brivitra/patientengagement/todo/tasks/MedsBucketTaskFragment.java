/*
 * Shows one medication bucket supplied by the parent fragment: a header with the bucket's group
 * name and date, a list of its items, and a button that marks them all as taken. The parent must
 * implement MedsBucketCallbacks, which onAttach checks. onCreateView binds the header and sets up
 * the recycler only once the parent already has a bucket and settings. Items count as viewed when
 * scrolling settles or when the list turns visible, and they go to the parent's markViewed.
 * Adapter changes make the parent refresh the bucket and the button be re-evaluated.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MedicationBucket;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.List;

/**
 * A fragment that shows the tasks and med group elements of the medication bucket provided by its parent fragment.
 */
public class MedsBucketTaskFragment extends Fragment implements TaskListAdapter.AdapterListener {

    /**
     * Argument key for whether the adapter shows future items; newInstance writes it and
     * setupRecycler reads it, defaulting to false.
     */
    private static final String SHOW_FUTURE_KEY = "ToDo.tasks.MedsBucketTaskFragment.showFuture";

    interface MedsBucketCallbacks {
        MedicationBucket getBucket();
        TaskList getSettings();
        void refreshBucket();

        void markViewed(List<TaskInstance> tasks);
    }

    /**
     * Parent fragment, set in onAttach; every bucket and settings lookup goes through it.
     */
    private MedsBucketCallbacks listener;
    private TaskListAdapter adapter;
    private BottomButton markAllButton;
    private RecyclerView recyclerView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Delegates to the adapter, which exists once setupRecycler has run; that is also where this
     * listener is attached to the button.
     */
    private View.OnClickListener markAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.markAllAsTaken();
        }
    };

    /**
     * Returns null when the fragment was created without newInstance or the key is missing.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }

        return null;
    }

    private void setupRecycler(View view) {
        // Create task recycler
        this.recyclerView = (RecyclerView) view.findViewById(R.id.wp_meds_bucket_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        boolean showFuture = false;
        if (getArguments() != null) {
            showFuture = getArguments().getBoolean(SHOW_FUTURE_KEY);
        }
        // The adapter is built from the bucket's display option and the showFuture flag, then
        // given the parent's TaskList settings before it is attached.
        adapter = new TaskListAdapter(null, this, getPatientContext(), true, listener.getBucket().getDisplayOption(), showFuture, false, false);
        adapter.setAdapterListener(this); // Register for adapter callbacks
        adapter.setTaskList(listener.getSettings()); // Add the task list for this bucket
        recyclerView.setAdapter(adapter);

        // add mark all taken button
        markAllButton = (BottomButton) view.findViewById(R.id.wp_meds_bucket_markallastaken_button);
        markAllButton.setOnClickListener(markAllClickListener);
        markAllButton.setRecyclerView(recyclerView);

        // When scrolling stops, report the viewed tasks
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the idle state reports, so one fling reports once instead of on every
                // intermediate scroll state.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                reportViewedTasks(MedsBucketTaskFragment.this.recyclerView);
            }
        });

        // Start with a non-visible tag so that the first time it is made visible, it records the viewed event.
        recyclerView.setTag(View.INVISIBLE);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The tag holds the visibility seen at the last layout, so only a change into
                // VISIBLE reports. For example, INVISIBLE then VISIBLE reports once, and later
                // layouts while still VISIBLE report nothing.
                if (recyclerView.getVisibility() == View.VISIBLE && (Integer) recyclerView.getTag() != View.VISIBLE) {
                    reportViewedTasks(recyclerView);
                }
                recyclerView.setTag(recyclerView.getVisibility());
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Show the recycler, now that it's ready.
        recyclerView.setVisibility(View.VISIBLE);

        updateMarkAllButton();
    }

    /**
     * The button shows only if the patient context allows acting on assigned tasks and the bucket
     * is actionable, not done and has a flagged incomplete item. The number in its label comes
     * from countIncomplete(true), which is a separate count.
     */
    private void updateMarkAllButton() {
        // Start with it hidden.
        markAllButton.setVisibility(View.GONE);

        if (!TodoUtil.canActOnAssignedTasks(getPatientContext())) {
            return;
        }

        if (listener != null && listener.getBucket() != null && listener.getBucket().isActionable() && !listener.getBucket().isDone() && listener.getBucket().countFlaggedIncomplete() > 0) {
            markAllButton.setText(getString(R.string.wp_todo_medscoach_marknumtaken_button, String.valueOf(listener.getBucket().countIncomplete(true))));
            markAllButton.setVisibility(View.VISIBLE);
        }
    }

    public static MedsBucketTaskFragment newInstance(PatientContext patientContext, boolean showFuture) {
        MedsBucketTaskFragment medsBucketsTaskFragment = new MedsBucketTaskFragment();

        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putBoolean(SHOW_FUTURE_KEY, showFuture);
        medsBucketsTaskFragment.setArguments(args);

        return medsBucketsTaskFragment;
    }

    public static String getFragmentTag() {
        return "ToDo.tasks.MedsBucketTaskFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // The callbacks come from the parent fragment, not the activity, so this fragment must be
        // added as a child fragment.
        if (parent instanceof MedsBucketCallbacks) {
            this.listener = (MedsBucketCallbacks) parent;
        } else {
            throw new ClassCastException(parent.toString() + " must implement " + MedsBucketCallbacks.class.getName());
        }
    }

    private void bindHeader(View view) {

        //Title
        TextView textViewTitle = (TextView) view.findViewById(R.id.wp_meds_bucket_name);
        TextView textViewDate = (TextView) view.findViewById(R.id.wp_meds_bucket_date);
        // The title fills a template with the localized notification group name; the subtitle
        // fills another with the bucket date in short month, day and year form.
        String title = TodoUtil.getNotificationGroupName(listener.getBucket().getNotificationGroup(), getContext());
        String titleText = getString(R.string.wp_todo_medscoach_medication_title, title);
        String subtitleText = getString(R.string.wp_todo_medscoach_medication_subtitle_date, DateUtil.formatDate(listener.getBucket().getDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        textViewTitle.setText(titleText);
        textViewDate.setText(subtitleText);

        // Set header text colors.
        textViewTitle.setTextColor(ThemeUtil.getTextColor(getContext(), ThemeUtil.getCurrentTheme()));
        textViewDate.setTextColor(ThemeUtil.getTextColor(getContext(), ThemeUtil.getCurrentTheme()));
    }

    private void reportViewedTasks(RecyclerView recyclerView) {
        List<TaskInstance> visibleTasks = TodoUtil.getVisibleTaskInstances(recyclerView);
        // Empty or null results are dropped so the parent is not called with nothing to mark.
        if (visibleTasks != null && visibleTasks.size() > 0) {
            listener.markViewed(visibleTasks);
        }
    }

    @Override
    public void onTasksChanged() {
        // Refresh the whole bucket shown.
        if (listener.getBucket() != null) {
            listener.refreshBucket();
        }
        updateMarkAllButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        View view = inflater.inflate(R.layout.wp_todo_medsbuckettask_fragment, container, false);
        view.setBackgroundColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));

        // Returning null leaves the fragment without a view, so bindHeader and setupRecycler,
        // which assume a bucket and settings, never run early.
        if (listener == null || listener.getBucket() == null || listener.getSettings() == null) {
            // Do not return a view until everything is properly setup
            return null;
        }

        bindHeader(view);
        setupRecycler(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // layoutListener is set only in setupRecycler, together with recyclerView, so recyclerView
        // is non-null here; the null check covers views built without that setup.
        if (layoutListener != null) {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }
}
