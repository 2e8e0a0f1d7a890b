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

public class OverdueTaskFragment extends Fragment {
    private View containerView;
    private View loadingView;
    private View errorView;
    private GrowableRecyclerView recyclerView;
    private ConstraintLayout emptyView;

    /**
     * Adapter bound to the list. It is taken from adapterSource in onAttach and cleared in
     * onDetach.
     */
    private TaskListAdapter adapter;
    /**
     * Pending adapter supplied through setAdapter and held until onAttach copies it into adapter.
     */
    private TaskListAdapter adapterSource;
    private ToDoComponentHostFragment host;

    /**
     * Container revealed when there is content; it is taken lazily from containerView on first
     * use.
     */
    private View overdueContainer;

    /**
     * Gates refreshIfReady: showContent sets it and showLoadingState clears it.
     */
    private boolean viewReady = false;

    /**
     * Kept so onDestroyView can unregister the layout callback from the container's tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Hides every state view first so that only one outcome remains. With no adapter or an empty
     * adapter, the empty view is shown; otherwise the adapter is told to redraw and the list
     * container is shown.
     */
    private void updateView() {
        // getActivity returns null while the fragment is not attached, so the title is set only
        // when an activity exists.
        if (getActivity() != null) {
            getActivity().setTitle(getContext().getString(R.string.wp_todo_overdue_task_list_header));
        }

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        containerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if (adapter == null || adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyDataSetChanged();

            if (overdueContainer == null) {
                overdueContainer = containerView;
            }

            overdueContainer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshList() {
        submitOverdueTasks(recyclerView);
    }

    private void refreshIfReady() {
        if (viewReady) {
            updateView();
        }
    }

    public static OverdueTaskFragment newInstance(PatientContext patientContext) {
        OverdueTaskFragment fragment = new OverdueTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDoOverdueTaskFragment_PatientContext", patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Collects the task instances currently visible in the RecyclerView and hands them to the
     * host. A null or empty result sends nothing.
     */
    private void submitOverdueTasks(RecyclerView recyclerView) {
        List list = TodoUtil.getVisibleTaskInstances(recyclerView);
        if (list != null && list.size() > 0) {
            host.submitTaskList(list);
        }
    }

    /**
     * Clears viewReady before the refresh check, so refreshIfReady does not redraw and the loading
     * indicator stays up until showContent runs.
     */
    public void showLoadingState() {
        viewReady = false;
        loadingView.setVisibility(View.VISIBLE);
        containerView.setVisibility(View.GONE);

        refreshIfReady();
    }

    public void showContent() {
        viewReady = true;
        updateView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
        if (parent != null && parent instanceof ToDoComponentHostFragment) {
            host = (ToDoComponentHostFragment) parent;
        }
        else {
            throw new IllegalArgumentException(toString()
                    + " is missing " + ToDoComponentHostFragment.class.getName());
        }

        // Activates the adapter given through setAdapter. If setAdapter was never called, adapter
        // stays null and updateView shows the empty state.
        adapter = adapterSource;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        containerView.setTag(ToDoHostFragment.ViewTag.LOG_TASK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);

        errorView = rootView.findViewById(R.id.wp_error_view);

        rootView.setBackgroundColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));

        // Opts in to menu callbacks so onPrepareOptionsMenu can clear the menu items while this
        // screen is shown.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (layoutListener != null) {
            containerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        adapter = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getContext().getString(R.string.wp_todo_overdue_task_list_header));
    }

    @Override
    public void onStop() {
        super.onStop();
        host.setAccessibilityImportant(true);

        getActivity().setTitle(TodoUtil.getTodoTitle(getContext()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = (ConstraintLayout) view.findViewById(R.id.wp_todo_empty_view);
        TextView emptyAllSetText = (TextView) view.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView emptyCreateTaskText = (TextView) view.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView emptyNoTasksText = (TextView) view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView emptyWandIcon = (ImageView) view.findViewById(R.id.wp_todo_empty_wand_icon);

        int textColor = ThemeUtil.getContentColor(getContext(), ThemeUtil.getCurrentTheme());
        emptyAllSetText.setTextColor(textColor);
        emptyNoTasksText.setTextColor(textColor);
        emptyCreateTaskText.setVisibility(View.GONE);
        emptyWandIcon.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.wp_todo_loadingView);

        containerView = view.findViewById(R.id.wp_overdue_container);
        containerView.bringToFront();

        recyclerView = (GrowableRecyclerView) view.findViewById(R.id.wp_todo_overdue_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Submits visible tasks only when a scroll settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshList();
                }
            }
        });

        containerView.setTag(ToDoHostFragment.ViewTag.LOG_TASK);
        // The LOG_TASK tag works as a one-shot flag. The first layout pass that sees it submits
        // visible tasks if the container is shown, then resets the tag to EMPTY, so later layouts
        // do nothing until the tag is set again.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (containerView.getTag() == ToDoHostFragment.ViewTag.LOG_TASK) {
                    if (containerView.getVisibility() == View.VISIBLE) {
                        refreshList();
                    }

                    containerView.setTag(ToDoHostFragment.ViewTag.EMPTY);
                }
            }
        };
        containerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        viewReady = false;
        refreshIfReady();
        // Marks the view ready and renders the list or the empty state immediately.
        showContent();
    }

    /**
     * Must be called before attachment, because onAttach reads the stored adapter.
     */
    public void setAdapter(TaskListAdapter adapter) {
        this.adapterSource = adapter;
    }
}
