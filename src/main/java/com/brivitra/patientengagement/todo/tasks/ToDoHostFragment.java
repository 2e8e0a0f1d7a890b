package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class ToDoHostFragment extends Fragment implements TaskListAdapter.AdapterListener, TaskListAdapter.SectionListener {
    /**
     * Weak reference to the activity, so this fragment does not keep the activity alive.
     * showErrorState checks get() for null before using it.
     */
    private WeakReference<IComponentHost> componentHostRef;

    private View containerLayout;
    private View loadingView;
    private View errorView;
    private View overdueContainer;
    private View futureContainer;
    private Button reloadButton;
    private GrowableRecyclerView recyclerView;
    /**
     * The three adapters are created in onAttach and nulled in onDetach, so methods that use them
     * without checks are valid only between those calls.
     */
    private TaskListAdapter todayAdapter;
    private TaskListAdapter futureAdapter;
    private TaskListAdapter overdueAdapter;

    private GifView baseAnimationView;
    private GifView featureAnimationView;
    private GifView footerAnimationView;
    private ImageView footerImage;

    private ConstraintLayout emptyView;
    private ToDoComponentHostFragment host;
    /**
     * Secondary screens are kept so that loading and update calls can be forwarded to them while
     * they are added.
     */
    private FutureTaskFragment futureFragment;
    private OverdueTaskFragment overdueFragment;

    /**
     * Read by refreshIfPending, which redraws only when this is true; restoreLoadingState and
     * onViewCreated clear it, and onTasksLoaded sets it.
     */
    private boolean refreshPending = false;
    /**
     * True from onViewCreated until onDestroyView. onTasksLoaded and setAnimationsVisible ignore
     * calls while it is false.
     */
    private boolean viewReady = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Reads the patient context stored by newInstance and returns null when the arguments or the
     * key are absent.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDoFragment_PatientContext")) {
            return getArguments().getParcelable("ToDoFragment_PatientContext");
        }
        return null;
    }

    private void refreshTaskList() {
        submitTasks(recyclerView);
    }

    private void refreshIfPending() {
        if (refreshPending) {
            updateViews();
        }
    }

    private void updateViews() {
        // Sets the title only when the host is the last fragment in its manager's list. For
        // example, with [A, host], indexOf gives 1 and size minus one is 1, so the title is set;
        // with [host, B] the values are 0 and 1, so it is skipped.
        if (host.getFragmentManager() != null) {
            List<Fragment> fragmentList = host.getFragmentManager().getFragments();
            if (fragmentList.indexOf(host) == fragmentList.size() - 1) {
                getActivity().setTitle(TodoUtil.getTodoTitle(getContext()));
            }
        }

        // Hides all state views and disables reload first, so only the branch below decides what
        // becomes visible.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setEnabled(false);

        containerLayout.setVisibility(View.GONE);
        overdueContainer.setVisibility(View.GONE);
        futureContainer.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);
        // Emptiness is judged by the main adapter alone. When it has items, all three adapters are
        // notified, so the secondary lists stay current as well.
        if (todayAdapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            todayAdapter.notifyDataSetChanged();
            futureAdapter.notifyDataSetChanged();
            overdueAdapter.notifyDataSetChanged();
            containerLayout.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        updateViewTags();
        host.updateTaskFragmentVisibility();
    }

    /**
     * Swaps the theme colors on the button, using the content color as background and the
     * background color as text.
     */
    private void styleReloadButton() {
        reloadButton.setVisibility(View.VISIBLE);
        reloadButton.setEnabled(true);
        reloadButton.setBackgroundColor(ThemeUtil.getContentColor(getContext(), ThemeUtil.getCurrentTheme()));
        reloadButton.setTextColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));
    }

    public static ToDoHostFragment newInstance(PatientContext patientContext) {
        ToDoHostFragment fragment = new ToDoHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDoFragment_PatientContext", patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends visible task instances to the host only when at least one is on screen.
     */
    private void submitTasks(RecyclerView recyclerView) {
        List list = TodoUtil.getVisibleTaskInstances(recyclerView);
        if (list.size() > 0) {
            host.submitTaskList(list);
        }
    }

    /**
     * Returns 0 while detached, because the adapter is null then.
     */
    public int getTodayTaskCount() {
        if (todayAdapter != null) {
            return todayAdapter.getTodayCount();
        }

        return 0;
    }

    /**
     * Reports a fatal error to the activity if it is still reachable, then shows the error view
     * and the styled reload button and hides the other states. Each view is null-checked, so this
     * can be called before the views exist.
     */
    public void showErrorState() {
        if (componentHostRef != null && componentHostRef.get() != null) {
            componentHostRef.get().handleFatalError(null);
        }

        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }

        if (reloadButton != null) {
            styleReloadButton();
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if (containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getFutureTaskCount() {
        return futureAdapter.getFutureCount();
    }

    /**
     * Marks the host as not accessibility-important while the pushed fragment covers it. It then
     * adds a list fragment into the component frame with a back-stack entry, so Back removes it;
     * that fragment's onStop restores the flag.
     */
    @Override
    public void showFutureTasks() {
        host.setAccessibilityImportant(false);

        overdueFragment = OverdueTaskFragment.newInstance(getPatientContext());
        // The adapter must be handed over before the commit, because the pushed fragment reads it
        // in onAttach.
        overdueFragment.setAdapter(futureAdapter);

        getParentFragment().getFragmentManager()
                .beginTransaction()
                .add(R.id.wp_component_frame, overdueFragment, "ToDo.tasks.ToDoFutureTaskFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public int getOverdueTaskCount() {
        return overdueAdapter.getOverdueCount();
    }

    @Override
    public void showOverdueTasks() {
        host.setAccessibilityImportant(false);

        futureFragment = FutureTaskFragment.newInstance(getPatientContext());
        futureFragment.setPendingAdapter(overdueAdapter);

        getParentFragment().getFragmentManager()
                .beginTransaction()
                .add(R.id.wp_component_frame, futureFragment, "ToDo.tasks.ToDoFutureTaskFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Clears refreshPending first so the closing refreshIfPending does not redraw and the loading
     * indicator stays up. Any open secondary screen is switched to loading as well.
     */
    public void restoreLoadingState() {
        refreshPending = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
        }

        if (futureFragment != null) {
            futureFragment.showLoading();
        }

        if (overdueFragment != null) {
            overdueFragment.showLoadingState();
        }

        refreshIfPending();
    }

    @Override
    public void updateViewTags() {
        if (todayAdapter != null) {
            todayAdapter.refreshTags();
        }

        containerLayout.setTag(ViewTag.LOG_TASK);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        host.setAccessibilityImportant(refreshing);
    }

    public boolean hasItems() {
        // Returns false while detached.
        return (todayAdapter == null ? false : todayAdapter.hasEntries());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHostRef = new WeakReference<>((IComponentHost) context);

            todayAdapter = new TaskListAdapter((IComponentHost)componentHostRef.get(), this, getPatientContext(), false, false, false, false, true);
            todayAdapter.addListener(this);
            todayAdapter.setListener(this);

            futureAdapter = new TaskListAdapter((IComponentHost)componentHostRef.get(), this, getPatientContext(), true, true, false, true, false);
            futureAdapter.addListener(this);
            futureAdapter.setListener(this);

            overdueAdapter = new TaskListAdapter((IComponentHost)componentHostRef.get(), this, getPatientContext(), true, false, true, true, false);
            overdueAdapter.addListener(this);
            overdueAdapter.setListener(this);

            Fragment parent = getParentFragment();
            if (parent instanceof ToDoComponentHostFragment) {
                host = (ToDoComponentHostFragment) parent;
            }
            else {
                throw new IllegalArgumentException(parent.toString()
                        + " must implement " + ToDoComponentHostFragment.class.getName());
            }

            // Requests finalization and a garbage collection; the JVM treats both calls as hints.
            System.runFinalization();
            System.gc();
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement IComponentHost");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        containerLayout.setTag(ViewTag.LOG_TASK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);

        errorView = rootView.findViewById(R.id.wp_error_view);
        reloadButton = (Button) rootView.findViewById(R.id.wp_todo_reload_button);
        // The click is routed through onReloadClicked, which also checks the view id.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReloadClicked(view);
            }
        });

        rootView.setBackgroundColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (layoutListener != null) {
            containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
        viewReady = false;

        if (baseAnimationView != null) {
            baseAnimationView.stopAnimation();
        }

        if (featureAnimationView != null) {
            featureAnimationView.stopAnimation();
        }

        if (footerAnimationView != null) {
            footerAnimationView.stopAnimation();
        }

        System.runFinalization();
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        todayAdapter = null;
        futureAdapter = null;
        overdueAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(true);
        getActivity().setTitle(TodoUtil.getTodoTitle(getContext()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();

        baseAnimationView = (GifView) view.findViewById(R.id.headerBaseAnimation);
        baseAnimationView.setAnimationResources(new int[]{ThemeUtil.getHeaderBaseColor(ThemeUtil.getCurrentTheme())});
        baseAnimationView.startAnimation(ThemeUtil.getHeaderBaseColor(ThemeUtil.getCurrentTheme()), -1);

        featureAnimationView = (GifView) view.findViewById(R.id.headerFeatureAnimation);
        featureAnimationView.setAnimationResources(new int[]{ThemeUtil.getHeaderFeatureColor(ThemeUtil.getCurrentTheme())});

        footerAnimationView = (GifView) view.findViewById(R.id.footerFeatureAnimation);
        footerAnimationView.setAnimationResources(new int[]{ThemeUtil.getFooterFeatureColor(ThemeUtil.getCurrentTheme())});
        footerAnimationView.anchorBottom = true;

        footerImage = (ImageView) view.findViewById(R.id.footerImage);
        // 0 is not a valid resource id, so the footer drawable is set only for a nonzero id.
        if (context != null && ThemeUtil.getFooterImageRes(ThemeUtil.getCurrentTheme()) != 0) {
            footerImage.setImageDrawable(context.getDrawable(ThemeUtil.getFooterImageRes(ThemeUtil.getCurrentTheme())));
        }

        emptyView = (ConstraintLayout) view.findViewById(R.id.wp_todo_empty_view);
        TextView emptyAllSetText = (TextView) view.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView emptyCreateTaskText = (TextView) view.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView emptyNoTasksText = (TextView) view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView emptyWandIcon = (ImageView) view.findViewById(R.id.wp_todo_empty_wand_icon);

        int textColor = ThemeUtil.getContentColor(getContext(), ThemeUtil.getCurrentTheme());
        emptyAllSetText.setTextColor(textColor);
        emptyNoTasksText.setTextColor(textColor);

        // The create-task prompt and the tinted wand icon are shown only when the patient context
        // allows managing patient-created tasks.
        if (TodoUtil.canManagePatientCreatedTasks(getPatientContext())) {
            emptyCreateTaskText.setTextColor(textColor);
            if (context != null) {
                Drawable wandIcon = context.getDrawable(R.drawable.wp_icon_starwand);
                if (wandIcon != null) {
                    emptyWandIcon.setImageDrawable(TodoUtil.DrawableTintUtil.tintDrawable(wandIcon, textColor));
                }
            }
        }
        else {
            emptyCreateTaskText.setVisibility(View.GONE);
            emptyWandIcon.setVisibility(View.GONE);
        }

        loadingView = view.findViewById(R.id.wp_todo_loadingView);

        containerLayout = view.findViewById(R.id.wp_todo_recycler_container);
        containerLayout.bringToFront();

        futureContainer = view.findViewById(R.id.wp_future_container);
        overdueContainer = view.findViewById(R.id.wp_overdue_container);

        recyclerView = (GrowableRecyclerView) view.findViewById(R.id.wp_todo_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(todayAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshTaskList();
                }
            }
        });

        // Arms the one-shot tag: the first layout pass submits visible tasks if the list is shown,
        // then resets the tag to EMPTY.
        containerLayout.setTag(ViewTag.LOG_TASK);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (containerLayout.getTag() == ViewTag.LOG_TASK) {
                    if (containerLayout.getVisibility() == View.VISIBLE) {
                        refreshTaskList();
                    }

                    containerLayout.setTag(ViewTag.EMPTY);
                }
            }
        };
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Marks the view ready before asking the host for data, so an onTasksLoaded arriving from
        // that point on is accepted. refreshPending is false here, so refreshIfPending does not
        // redraw yet.
        refreshPending = false;
        viewReady = true;

        refreshIfPending();

        host.getToDoData();
    }

    public void applyFilter(String filter, String searchText) {
        // Filters the main list only; the future and overdue adapters are left unfiltered.
        todayAdapter.filter(filter, searchText);
    }

    /**
     * Shows the loading indicator over the current state. With no items it hides the empty view;
     * otherwise it hides the list.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        if (todayAdapter.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        }
        else {
            containerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the setting to all three adapters, then redraws. Both the adapters and the views
     * must exist.
     */
    public void setShowCompleted(boolean showCompleted) {
        todayAdapter.setShowCompleted(showCompleted);
        futureAdapter.setShowCompleted(showCompleted);
        overdueAdapter.setShowCompleted(showCompleted);

        updateViews();
    }

    /**
     * Disables the button to block repeat taps until styleReloadButton enables it again. It then
     * asks the host to load, refresh and reload task data, in that order.
     */
    public void onReloadClicked(View view) {
        if (view.getId() == R.id.wp_todo_reload_button) {
            reloadButton.setEnabled(false);

            host.loadTaskData();
            host.refreshData();

            host.reloadTaskData();
        }
    }

    public void setAnimationsVisible(boolean visible) {
        // Ignored before the view exists. Showing restarts the footer and header feature
        // animations; hiding only changes their visibility.
        if (!viewReady) {
            return;
        }

        if (visible) {
            footerAnimationView.setVisibility(View.VISIBLE);
            footerAnimationView.startAnimation(ThemeUtil.getFooterFeatureColor(ThemeUtil.getCurrentTheme()), -1);

            featureAnimationView.setVisibility(View.VISIBLE);
            featureAnimationView.startAnimation(ThemeUtil.getHeaderFeatureColor(ThemeUtil.getCurrentTheme()), -1);
        }
        else {
            footerAnimationView.setVisibility(View.GONE);
            featureAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * Informs the task list adapters of the new task list.
     * @param taskList the task list
     */
    public void onTasksLoaded(TaskList taskList) {
        // Null lists and calls made before the view exists are dropped. Otherwise every adapter
        // gets the list, any open secondary screen is updated or popped, and the main adapter
        // switches between empty and content before the full redraw.
        if (taskList == null) {
            return;
        }

        if (!viewReady) {
            return;
        }

        refreshPending = true;

        todayAdapter.submitTaskList(taskList);
        futureAdapter.submitTaskList(taskList);
        overdueAdapter.submitTaskList(taskList);

        // For example, with the future screen open, a getFutureCount() of 0 pops the top
        // back-stack entry, while a count of 3 calls deferUpdate instead.
        if (futureFragment != null && futureFragment.isAdded()) {
            if (taskList.getFutureCount() == 0) {
                getParentFragment().getFragmentManager().popBackStack();
            }
            else {
                futureFragment.deferUpdate();
            }
        }

        if (overdueFragment != null && overdueFragment.isAdded()) {
            if (taskList.getOverdueCount() == 0) {
                getParentFragment().getFragmentManager().popBackStack();
            }
            else {
                overdueFragment.showContent();
            }
        }

        // With no tasks at all, the host's bottom sheet is enabled as well.
        if (!taskList.hasTasks()) {
            todayAdapter.showEmptyState();
            host.setBottomSheetEnabled(true);
        }
        else {
            todayAdapter.showContent();
        }

        updateViews();
    }

    public void onFutureToggled(Boolean newValue) {
        // Only true opens the screen and false does nothing; unboxing a null Boolean throws
        // NullPointerException.
        if (newValue) {
            showFutureTasks();
        }
    }

    /**
     * Enumerated types used to solve how to handle recycler view content changes with container tag.
     */
    public enum ViewTag {
        /**
         * EMPTY marks a container whose layout pass has been used up; LOG_TASK marks one waiting
         * to submit visible tasks on its next layout.
         */
        EMPTY(0),
        LOG_TASK(1);

        /**
         * Numeric code exposed through getValue. Tags are compared by identity, not by this value.
         */
        private final int value;

        ViewTag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
