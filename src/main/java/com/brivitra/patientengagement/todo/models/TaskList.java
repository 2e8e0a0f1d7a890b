package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.tasks.TaskGroupItem;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The patient's to-do entries; each entry is a TaskBase that wraps one data item (a visit,
 * a health advisory, a task instance, a medication group).
 */
public class TaskList {

    /** One entry of the list. */
    public abstract static class TaskBase {
        public abstract Date getDate();

        public abstract EquivalenceCheck getTask();

        public abstract int getPriority();

        public abstract boolean isSameAs(EquivalenceCheck other);

        public abstract boolean isDone();

        public abstract boolean isVisible();

        public abstract boolean isPinned();

        public abstract boolean isRecurring();

        public abstract boolean isEditable();

        public abstract boolean isDeletable();

        /** The data item this entry stands for; by default the task itself. */
        public Object getData() {
            return getTask();
        }
    }

    /** A link row that opens the overdue or future task list from the Today list. */
    public static class TaskCategoryItem extends TaskGroupItem {
        public TaskCategoryItem(TaskGroupItem.TaskTimeCategory category) {
            super(category);
        }
    }

    /** An entry for a data item of the server's to-do (visit, advisory, task instance, bucket...). */
    private static class Item extends TaskBase {
        private final Date date;
        private final Object data;

        Item(Date date, Object data) {
            this.date = date;
            this.data = data;
        }

        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public EquivalenceCheck getTask() {
            return data instanceof EquivalenceCheck ? (EquivalenceCheck) data : null;
        }

        @Override
        public Object getData() {
            return data;
        }

        @Override
        public int getPriority() {
            // Link rows come first within their day.
            return data instanceof TaskGroupItem ? 0 : 1;
        }

        @Override
        public boolean isSameAs(EquivalenceCheck other) {
            return getTask() != null && getTask().isEquivalentTo(other);
        }

        @Override
        public boolean isDone() {
            if (data instanceof TaskInstance) {
                return ((TaskInstance) data).isDone();
            } else if (data instanceof TaskInstanceGroup) {
                return ((TaskInstanceGroup) data).isDone();
            }
            return false;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isPinned() {
            return data instanceof TaskInstance && ((TaskInstance) data).isPinned();
        }

        @Override
        public boolean isRecurring() {
            return data instanceof TaskInstanceGroup;
        }

        @Override
        public boolean isEditable() {
            return data instanceof TaskInstance && ((TaskInstance) data).isActionable();
        }

        @Override
        public boolean isDeletable() {
            return data instanceof TaskInstance && ((TaskInstance) data).isCancellable();
        }
    }

    private PatientContext patientContext;
    private List appointments;
    private List healthAdvisories;
    private List additionalItems;
    private List tasks;
    private List taskInstances;
    private List medicationGroups;
    private TimeZoneSetting timeZoneSetting;
    private TaskBase footer;
    /** Medication task instances of the server's to-do are shown as one bucket per reminder group and day. */
    private boolean groupMedications = false;

    private final List<TaskBase> items = new ArrayList<>();
    private final Hashtable<Task.DocType, Integer> attributes = new Hashtable<>();

    /**
     * Builds the list from the server's to-do: visits, advisories, other items and the
     * instances of the tasks (medications grouped into buckets).
     */
    public void populate(PatientContext patientContext, List appointments, List healthAdvisories, List additionalItems,
                         List tasks, List taskInstances, List medicationGroups, TimeZoneSetting timeZoneSetting) {
        setRequestParameters(patientContext, appointments, healthAdvisories, additionalItems, tasks, taskInstances,
                medicationGroups, timeZoneSetting);
        groupMedications = true;
        build();
    }

    /** Keeps what the list is to show; load builds it. A null list shows nothing of that kind. */
    public void setRequestParameters(PatientContext patientContext, List appointments, List healthAdvisories,
                                     List additionalItems, List tasks, List taskInstances, List medicationGroups,
                                     TimeZoneSetting timeZoneSetting) {
        this.patientContext = patientContext;
        this.appointments = appointments;
        this.healthAdvisories = healthAdvisories;
        this.additionalItems = additionalItems;
        this.tasks = tasks;
        this.taskInstances = taskInstances;
        this.medicationGroups = medicationGroups;
        this.timeZoneSetting = timeZoneSetting;
    }

    /** An entry shown after all others (e.g. a disclaimer); it carries its own date. */
    public void setFooter(Date date, TaskBase footer) {
        this.footer = footer;
    }

    /** Builds the entries from the parameters set by setRequestParameters. */
    public void load(Context context, PatientContext patientContext) {
        this.patientContext = patientContext;
        build();
    }

    private void build() {
        items.clear();
        attributes.clear();

        addAll(appointments);
        addAll(healthAdvisories);
        addAll(additionalItems);

        List<TaskInstance> instances = new ArrayList<>();
        if (tasks != null) {
            for (Object taskObject : tasks) {
                Task task = (Task) taskObject;
                TaskDetails details = task.buildDetails();
                for (Object instanceObject : task.getTaskInstances()) {
                    TaskInstance instance = (TaskInstance) instanceObject;
                    instance.setTaskData(details);
                    instances.add(instance);
                }
            }
        }
        if (taskInstances != null) {
            instances.addAll(taskInstances);
        }

        List<MedicationBucket> buckets = new ArrayList<>();
        for (TaskInstance instance : instances) {
            instance.setPatientContext(patientContext);
            if (timeZoneSetting != null) {
                instance.setTimeZoneSetting(timeZoneSetting);
            }
            Task.DocType type = instance.getTaskType();
            Integer count = attributes.get(type);
            attributes.put(type, count == null ? 1 : count + 1);

            if (groupMedications && type == Task.DocType.MAR) {
                addToBucket(buckets, instance);
            } else {
                items.add(new Item(instance.getLocalDueTime(), instance));
            }
        }
        for (MedicationBucket bucket : buckets) {
            items.add(new Item(bucket.getDate(), bucket));
        }

        addAll(medicationGroups);
        sort();

        if (footer != null) {
            items.add(footer);
        }
    }

    private static void addToBucket(List<MedicationBucket> buckets, TaskInstance instance) {
        for (MedicationBucket bucket : buckets) {
            if (DateUtil.isSameDay(bucket.getDate(), instance.getDueDateTime())
                    && bucket.getNotificationGroup() != null && bucket.getNotificationGroup().equals(instance.getBucket())) {
                bucket.addInstance(instance);
                return;
            }
        }
        buckets.add(new MedicationBucket(instance));
    }

    private void addAll(List data) {
        if (data == null) {
            return;
        }
        for (Object o : data) {
            items.add(new Item(getDateOf(o), o));
        }
    }

    private static Date getDateOf(Object o) {
        if (o instanceof Appointment) {
            return ((Appointment) o).getStartTime();
        } else if (o instanceof HealthAdvisory) {
            return ((HealthAdvisory) o).getDueDate();
        } else if (o instanceof TaskInstance) {
            return ((TaskInstance) o).getLocalDueTime();
        } else if (o instanceof TaskInstanceGroup) {
            return ((TaskInstanceGroup) o).getDate();
        }
        return null;
    }

    /** Orders entries by date (undated last), then by priority. */
    private void sort() {
        Collections.sort(items, new Comparator<TaskBase>() {
            @Override
            public int compare(TaskBase a, TaskBase b) {
                if (a.getDate() == null || b.getDate() == null) {
                    return a.getDate() == null ? (b.getDate() == null ? 0 : 1) : -1;
                }
                int byDate = a.getDate().compareTo(b.getDate());
                return byDate != 0 ? byDate : Integer.compare(a.getPriority(), b.getPriority());
            }
        });
    }

    /** Adds one entry (e.g. a TaskCategoryItem link row) at its place by date. */
    public void addItem(Date date, Object item) {
        items.add(new Item(date, item));
        sort();
    }

    public List<TaskBase> getItems() {
        return items;
    }

    /** True when the list holds anything besides link rows. */
    public boolean hasTasks() {
        for (TaskBase item : items) {
            if (!(item.getData() instanceof TaskGroupItem)) {
                return true;
            }
        }
        return false;
    }

    /** Entries not done and dated before today. */
    public int getOverdueCount() {
        int count = 0;
        for (TaskBase item : items) {
            if (isOverdue(item)) {
                count++;
            }
        }
        return count;
    }

    /** Entries dated after today. */
    public int getFutureCount() {
        int count = 0;
        for (TaskBase item : items) {
            if (isFuture(item)) {
                count++;
            }
        }
        return count;
    }

    public static boolean isOverdue(TaskBase item) {
        return !(item.getData() instanceof TaskGroupItem) && !item.isDone() && DateUtil.isBeforeToday(item.getDate());
    }

    public static boolean isFuture(TaskBase item) {
        return !(item.getData() instanceof TaskGroupItem) && item.getDate() != null
                && !DateUtil.isToday(item.getDate()) && DateUtil.isInFuture(item.getDate());
    }

    /** Links to the overdue and future lists are shown to patients who can view assigned tasks. */
    public boolean canShowLinks() {
        return TodoUtil.canViewAssignedTasks(patientContext);
    }

    /** Number of task instances of each task type (Task.DocType to Integer). */
    public Hashtable getAttributes() {
        return attributes;
    }

    /** Takes the instances and groups of a bucket changed on the bucket screen into the matching bucket. */
    public void updateMedsBucket(MedicationBucket bucket) {
        for (TaskBase item : items) {
            if (item.getData() instanceof MedicationBucket && ((MedicationBucket) item.getData()).isEquivalentTo(bucket)) {
                ((MedicationBucket) item.getData()).copyFrom(bucket);
            }
        }
    }
}
