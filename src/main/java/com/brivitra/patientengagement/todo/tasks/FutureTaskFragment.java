/*
 * Displays a patient's future tasks in a recycler list, switching between a loading view, an empty
 * view and the list container. A host fragment found by tag during attach receives the on-screen
 * tasks when scrolling comes to rest, and once after a layout pass while the container is tagged
 * for logging. The adapter must be staged with setPendingAdapter before attach, because attach
 * copies it into the live field and view creation hands it to the recycler; detach clears it. View
 * creation ends with a refresh that sets the title and picks the empty view or the list by adapter
 * contents.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.List;

/**
 * The fragment showing the list of future tasks.
 */
public class FutureTaskFragment extends Fragment {

    private View loadingView;
    private View futureContainer;
    private View errorView;
    private ConstraintLayout emptyView;
    /**
     * Only refreshView assigns this, and only with the task list container.
     */
    private View visibleContainer;

    private GrowableRecyclerView recyclerView;
    private TaskListAdapter adapter;
    /**
     * Staged adapter; onAttach copies it into adapter, so setting it after attach has no effect
     * until the next attach.
     */
    private TaskListAdapter pendingAdapter;

    /**
     * Receives visible task lists and has its accessibility flag restored in onStop; set in
     * onAttach.
     */
    private ToDoComponentHostFragment taskHost;

    /**
     * Set by deferUpdate and cleared by showLoading and onViewCreated; refreshIfPending reads it.
     */
    private boolean pendingRefresh = false;

    /**
     * Kept so onDestroyView can remove the same listener instance that onViewCreated registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * show either future container or empty view.
     */
    private void refreshView() {

        if (getActivity() != null) {
            getActivity().setTitle(getContext().getString(R.string.wp_todo_future_task_list_header));
        }

        // All state views are hidden first, so after a refresh exactly one of the empty view or
        // the list is visible and the loading and error views stay hidden.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        futureContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // A null adapter, as after onDetach or when none was staged, counts as empty and shows the
        // empty view.
        if(adapter == null || adapter.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        } else{
            adapter.notifyDataSetChanged();
            visibleContainer = futureContainer;
            futureContainer.setVisibility(View.VISIBLE);
        }
    }

    private void reportVisibleTasks() {
            reportTasks(recyclerView);
        }

        private void refreshIfPending() {
            if (pendingRefresh) {
                refreshView();
            }
        }

        /**
         * Create a Fragment to show the provided patientContext.
         *
         * @param patientContext the PatientContext containing the tasks to show
         * @return a fully initialized FutureTaskFragment.
         */
        public static FutureTaskFragment newInstance(final PatientContext patientContext) {
            FutureTaskFragment fragment = new FutureTaskFragment();
            Bundle args = new Bundle();
            args.putParcelable("ToDoFutureTaskFragment_PatientContext", patientContext);
            fragment.setArguments(args);
            return fragment;
        }

        private void reportTasks(RecyclerView rV) {
            List visibleTaskInstances = TodoUtil.getVisibleTaskInstances(rV);
            if (visibleTaskInstances != null && visibleTaskInstances.size() > 0) {
                taskHost.setTaskList(visibleTaskInstances);
            }
        }

        /**
         * Shows the loading indicator and hides the list; the empty view keeps whatever visibility
         * it had.
         */
        public void showLoading() {
            pendingRefresh = false;
            loadingView.setVisibility(View.VISIBLE);
            futureContainer.setVisibility(View.GONE);
            refreshIfPending();
        }

        public void deferUpdate() {
            pendingRefresh = true;
            refreshView();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // The host must already be in the same fragment manager under this tag; a missing
            // fragment or one of another type fails attach with an exception.
            Fragment hostFragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (hostFragment == null || !(hostFragment instanceof ToDoComponentHostFragment)) {
                throw new IllegalArgumentException(toString() +
                        " is missing " + ToDoComponentHostFragment.class.getName());
            }
            taskHost = (ToDoComponentHostFragment) hostFragment;
            adapter = pendingAdapter;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Re-arms the one-shot report so the first layout after a configuration change sends
            // the visible tasks again.
            futureContainer.setTag(ToDoHostFragment.ViewTag.LOG_TASK);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);
            errorView = view.findViewById(R.id.wp_error_view);

            view.setBackgroundColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));

            setHasOptionsMenu(true);
            return view;
        }

        @Override
        public void onDestroyView() {
            // Removal is skipped on a dead observer, since calls on a dead ViewTreeObserver throw.
            ViewTreeObserver observer = futureContainer.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
            super.onDestroyView();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // A refreshView after this shows the empty view until a new attach restores the
            // adapter.
            adapter = null;
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            menu.clear();
        }

        @Override
        public void onResume() {
            super.onResume();
            //Ensure this fragment's title is loaded when navigating back from another fragment
            getActivity().setTitle(getContext().getString(R.string.wp_todo_future_task_list_header));
        }

        @Override
        public void onStop() {
            super.onStop();
            // On leaving, hands accessibility importance back to the host and replaces this
            // fragment's title with the general to-do title.
            taskHost.setAccessibilityImportant(true);
            getActivity().setTitle(TodoUtil.getTodoTitle(getContext()));
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            emptyView = (ConstraintLayout) view.findViewById(R.id.wp_todo_empty_view);

            TextView allSetView = (TextView) view.findViewById(R.id.wp_todo_empty_all_set_text_view);
            TextView createATaskView = (TextView) view.findViewById(R.id.wp_todo_empty_create_task_text_view);
            TextView noTasksView = (TextView) view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
            ImageView wandIcon = (ImageView) view.findViewById(R.id.wp_todo_empty_wand_icon);

            //Theme-dependent colors for the empty view
            int commonTextColor = ThemeUtil.getPrimaryColor(getContext(), ThemeUtil.getCurrentTheme());
            allSetView.setTextColor(commonTextColor);
            // The create-task prompt and wand icon are hidden; only the two remaining texts are
            // recolored for the theme.
            createATaskView.setVisibility(View.GONE);
            noTasksView.setTextColor(commonTextColor);
            wandIcon.setVisibility(View.GONE);

            loadingView = view.findViewById(R.id.wp_todo_loadingView);
            futureContainer = view.findViewById(R.id.wp_future_container);
            futureContainer.bringToFront();
            recyclerView = (GrowableRecyclerView) view.findViewById(R.id.wp_todo_future_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // onAttach runs before view creation, so this is the staged adapter, or null if none
            // was staged.
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Only the idle state reports, so a fling sends one list when it stops rather
                    // than one per scroll step.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            reportVisibleTasks();
                            break;
                    }
                }
            });

            futureContainer.setTag(ToDoHostFragment.ViewTag.LOG_TASK);
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The tag acts as a one-shot flag: LOG_TASK means report on the next layout,
                    // and it is switched to EMPTY whether or not the container was visible, so
                    // later layouts stay silent until onConfigurationChanged re-arms it.
                    if (futureContainer.getTag() == ToDoHostFragment.ViewTag.LOG_TASK) {
                        if (futureContainer.getVisibility() == View.VISIBLE) {
                            reportVisibleTasks();
                        }
                        futureContainer.setTag(ToDoHostFragment.ViewTag.EMPTY);
                    }
                }
            };
            futureContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            // The flag is cleared so refreshIfPending does nothing; deferUpdate then sets it and
            // performs the initial refresh.
            pendingRefresh = false;
            refreshIfPending();
            deferUpdate();
        }

        /**
         * Takes effect only if called before the fragment attaches.
         */
        public void setPendingAdapter(TaskListAdapter adapter) {
            this.pendingAdapter = adapter;
        }
    }
