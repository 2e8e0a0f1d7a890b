package com.brivitra.patientengagement.todo.tasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MedicationBucket;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceGroup;
import com.brivitra.patientengagement.todo.models.TaskList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter of a to-do task list. It shows one slice of a TaskList: today's entries with the links
 * to the overdue and future lists, the entries after today, the entries before today not yet
 * done, or (with neither) all entries, such as those of a medication bucket; date headers
 * where asked.
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LINK = 1;
    private static final int TYPE_TASK = 2;

    /** Told when the shown tasks change or a screen opens over the list. */
    public interface AdapterListener {
        default void onTasksChanged() {}

        default void updateViewTags() {}

        default void setRefreshing(boolean refreshing) {}
    }

    /** Opens the overdue and future lists the link rows of the Today list lead to. */
    public interface SectionListener {
        int getFutureTaskCount();

        void showFutureTasks();

        int getOverdueTaskCount();

        void showOverdueTasks();
    }

    /** A click on the row at a position. */
    public interface ToDoItemClickListener {
        void onItemClick(int position);
    }

    private final IComponentHost componentHost;
    private final PatientContext patientContext;
    private final boolean allDays;
    private final boolean futureDays;
    private final boolean overdueDays;
    private final boolean dateHeaders;
    private final boolean linkRows;

    private final List<AdapterListener> listeners = new ArrayList<>();
    private SectionListener sectionListener;
    private TaskList taskList;
    private final List<Object> rows = new ArrayList<>();
    private boolean showCompleted = false;
    private boolean emptyState = false;
    private String filterTaskId;
    private String filterInstant;

    private final ToDoItemClickListener linkClickListener = new ToDoItemClickListener() {
        @Override
        public void onItemClick(int position) {
            Object item = getItem(position);
            if (sectionListener == null || !(item instanceof TaskGroupItem)) {
                return;
            }
            if (((TaskGroupItem) item).getCategory() == TaskGroupItem.TaskTimeCategory.TODAY_TO_FUTURE) {
                sectionListener.showFutureTasks();
            } else {
                sectionListener.showOverdueTasks();
            }
        }
    };

    /**
     * @param fragment    the screen that shows the list
     * @param allDays     false: only today's entries (finished ones while showCompleted); true: the
     *                    days futureDays and overdueDays pick, or all entries when neither is set
     * @param futureDays  entries after today
     * @param overdueDays entries before today that are not done
     * @param dateHeaders a day label above each day's entries
     * @param linkRows    the rows linking to the overdue and future lists
     */
    public TaskListAdapter(IComponentHost componentHost, Fragment fragment, PatientContext patientContext, boolean allDays,
                           boolean futureDays, boolean overdueDays, boolean dateHeaders, boolean linkRows) {
        this.componentHost = componentHost;
        this.patientContext = patientContext;
        this.allDays = allDays;
        this.futureDays = futureDays;
        this.overdueDays = overdueDays;
        this.dateHeaders = dateHeaders;
        this.linkRows = linkRows;
    }

    public void addListener(AdapterListener listener) {
        listeners.add(listener);
    }

    public void setAdapterListener(AdapterListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void setListener(SectionListener listener) {
        sectionListener = listener;
    }

    public void submitTaskList(TaskList taskList) {
        setTaskList(taskList);
    }

    public void setTaskList(TaskList taskList) {
        this.taskList = taskList;
        rebuild();
    }

    public void setShowCompleted(boolean showCompleted) {
        this.showCompleted = showCompleted;
        rebuild();
    }

    /** Shows only the task instance of the given task ID and instant; a null ID shows all again. */
    public void filter(String taskId, String instant) {
        filterTaskId = taskId;
        filterInstant = instant;
        rebuild();
    }

    /** Shows no rows, so the screen shows its empty view, until showContent. */
    public void showEmptyState() {
        emptyState = true;
        rebuild();
    }

    public void showContent() {
        emptyState = false;
        rebuild();
    }

    /** Binds the shown rows again, e.g. to renew their time-relative labels. */
    public void refreshTags() {
        notifyItemRangeChanged(0, getItemCount());
    }

    private void rebuild() {
        rows.clear();
        if (taskList != null && !emptyState) {
            Date lastDay = null;
            for (TaskList.TaskBase entry : taskList.getItems()) {
                if (!isShown(entry)) {
                    continue;
                }
                if (dateHeaders && entry.getDate() != null && !DateUtil.isSameDay(lastDay, entry.getDate())) {
                    rows.add(DateHeaderItem.of(entry.getDate()));
                    lastDay = entry.getDate();
                }
                rows.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isShown(TaskList.TaskBase entry) {
        Object data = entry.getData();
        if (data instanceof TaskGroupItem) {
            return linkRows;
        }
        if (filterTaskId != null && !(data instanceof TaskInstance && isFilteredInstance((TaskInstance) data))) {
            return false;
        }
        if (!allDays) {
            return (showCompleted || !entry.isDone())
                    && (entry.getDate() == null || DateUtil.isToday(entry.getDate()) || entry.isPinned());
        }
        if (futureDays || overdueDays) {
            return (futureDays && TaskList.isFuture(entry)) || (overdueDays && TaskList.isOverdue(entry));
        }
        return true;
    }

    private boolean isFilteredInstance(TaskInstance instance) {
        // The task ID is kept as the title of the task's details.
        return instance.getTaskData() != null && filterTaskId.equals(instance.getTaskData().getTitle())
                && (filterInstant == null || filterInstant.equals(instance.getTaskInstant()));
    }

    /** The data item at a position (a task instance, a bucket, a link or header item...). */
    public Object getItem(int position) {
        Object row = rows.get(position);
        return row instanceof TaskList.TaskBase ? ((TaskList.TaskBase) row).getData() : row;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /** True when a task entry (not only headers or links) is shown. */
    public boolean hasEntries() {
        return getTodayCount() > 0;
    }

    /** Number of shown entries, headers and links aside. */
    public int getTodayCount() {
        int count = 0;
        for (Object row : rows) {
            if (row instanceof TaskList.TaskBase && !(row instanceof PlaceholderTask)
                    && !(((TaskList.TaskBase) row).getData() instanceof TaskGroupItem)) {
                count++;
            }
        }
        return count;
    }

    public int getFutureCount() {
        return taskList == null ? 0 : taskList.getFutureCount();
    }

    public int getOverdueCount() {
        return taskList == null ? 0 : taskList.getOverdueCount();
    }

    /** Marks every shown actionable medication that is not done yet as taken. */
    public void markAllAsTaken() {
        for (int i = 0; i < rows.size(); i++) {
            Object item = getItem(i);
            if (item instanceof TaskInstance) {
                markTaken((TaskInstance) item);
            } else if (item instanceof TaskInstanceGroup) {
                for (Object instance : ((TaskInstanceGroup) item).getTaskInstances()) {
                    markTaken((TaskInstance) instance);
                }
            }
        }
        rebuild();
        for (AdapterListener listener : listeners) {
            listener.onTasksChanged();
        }
    }

    private static void markTaken(TaskInstance instance) {
        if (instance.isActionable() && !instance.isDone()) {
            instance.setTaskStatus(Task.CompletionStatus.COMPLETED);
        }
    }

    /** A medication bucket opens its own screen over the list. */
    private void onEntryClicked(int position) {
        if (position == RecyclerView.NO_POSITION || componentHost == null) {
            return;
        }
        Object item = getItem(position);
        if (item instanceof MedicationBucket) {
            for (AdapterListener listener : listeners) {
                listener.setRefreshing(false);
            }
            componentHost.navigateTo(MedsBucketTaskHostFragment.newInstance(patientContext, (MedicationBucket) item, futureDays),
                    NavigationType.DRILLDOWN);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof DateHeaderItem) {
            return TYPE_HEADER;
        }
        return item instanceof TaskGroupItem ? TYPE_LINK : TYPE_TASK;
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new DateHeaderViewHolder(inflater.inflate(R.layout.wp_todo_day_header, parent, false));
        } else if (viewType == TYPE_LINK) {
            return new LinkViewHolder(inflater.inflate(R.layout.wp_todo_task_link_item, parent, false), linkClickListener,
                    getOverdueCount(), getFutureCount());
        }
        final TaskItemViewHolder holder = new TaskItemViewHolder(inflater.inflate(R.layout.wp_todo_task_item, parent, false),
                patientContext);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEntryClicked(holder.getBindingAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
        Object row = rows.get(position);
        holder.bind(getItemViewType(position) == TYPE_LINK ? getItem(position) : row, taskList);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
