package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskInstanceGroup implements EquivalenceCheck, Parcelable {
    /**
     * Set once any actionable instance is added and never cleared by addInstance.
     */
    protected boolean flagged = false; // if this group contains any tasks that need to be acted on
    protected boolean notified = false;
    protected List instances = new ArrayList();
    protected NotificationGroup notificationGroup = null;
    protected Date date = null;

    /**
     * Defaults to the device's current time zone until an instance supplies its own.
     */
    private TimeZoneInfo startTimeZone = TodoUtil.getCurrentTimeZoneInfo();
    private TimeZoneInfo endTimeZone = TodoUtil.getCurrentTimeZoneInfo();

    protected TaskDetails details = null;

    public TaskInstanceGroup(Parcel in) {
        // Read order must match writeToParcel: notification group, details, date, flag array,
        // instances, then time zone titles.
        notificationGroup = in.readParcelable(NotificationGroup.class.getClassLoader());
        details = in.readParcelable(TaskDetails.class.getClassLoader());
        date = TodoUtil.readDate(in);
        boolean values[] = new boolean[2];
        in.readBooleanArray(values);
        flagged = values[0];
        notified = values[1];
        in.readTypedList(instances, TaskInstance.CREATOR);
        // Start and end time zones travel as their titles, after the instances; a missing title
        // keeps the device zone.
        String startTimeZoneTitle = in.readString();
        String endTimeZoneTitle = in.readString();
        if (startTimeZoneTitle != null) {
            this.startTimeZone = new TimeZoneInfo(startTimeZoneTitle);
        }
        if (endTimeZoneTitle != null) {
            this.endTimeZone = new TimeZoneInfo(endTimeZoneTitle);
        }
    }
    public TaskInstanceGroup() {
    }
    public TaskInstanceGroup(TaskInstance instance) {
        addInstance(instance);
    }

    /**
     * This method checks if a task instance group has any task instances marked as actionable or not
     * @return true if this group contains any tasks that need to be acted on, false otherwise
     */
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * This method checks if all task instances of this group are completed or skipped.
     * @return true if the group's status is completed or skipped, false otherwise
     */
    public boolean isDone() {
        Task.CompletionStatus status = getStatus();
        return (status == Task.CompletionStatus.COMPLETED) || (status == Task.CompletionStatus.SKIPPED);
    }

    /**
     * This method adds additional instances to the task instance group.
     *
     * @param instance TaskInstance object to be added to the group.
     */
    public void addInstance(TaskInstance instance) {
        instances.add(instance);
        if (instance.isActionable()) {
            flagged = true;
        }
        // Bucket, date and details come from the first instance that supplies them; later
        // instances do not override them.
        if (notificationGroup == null) {
            notificationGroup = instance.getBucket();
        }
        if (date == null) {
            date = instance.getDueDateTime();
        }
        if (details == null) {
            details = instance.getTaskData();
        }
        // Time zones, unlike the other fields, are overwritten by every added instance, so the
        // last one wins.
        this.startTimeZone = instance.getTimeZoneSetting().getServerTimeZone();
        this.endTimeZone = instance.getTimeZoneSetting().getNotificationTimeZone();
    }

    /**
     * This method makes this group share the instance list of the given group.
     */
    public void shareInstances(TaskInstanceGroup group) {
        // The list is shared, not copied; adding to either group changes both.
        instances = group.instances;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNotificationGroup(NotificationGroup notificationGroup) {
        this.notificationGroup = notificationGroup;
    }

    public List getTaskInstances() {
        return instances;
    }

    public NotificationGroup getNotificationGroup() {
        return notificationGroup;
    }

    /**
     * This method adjusts the time zone specific time of service of a group.
     *
     * @return time zone adjusted Date of visit.
     */
    public Date getComputedDate() {
        // The raw date is shifted by the notification group and the group's start and end time
        // zones.
        Date adjustedDate = TodoUtil.adjustDateForTimeZone(getDate(), getNotificationGroup(), startTimeZone, endTimeZone);
        return adjustedDate;
    }

    /**
     * This method returns the time zone specific display date of visit.
     *
     * @return Date of visit.
     */
    public Date getDisplayDate() {
        return DateUtil.getStartOfDay(date);
    }

    /**
     * This method returns the date of visit.
     *
     * @return Date of visit.
     */
    public Date getDate() {
        return date;
    }

    /**
     * This methods return the status of the task instance group.
     *
     * @return query determining whether the task instance group has been completed, skipped, or not yet attended to.
     */
    public Task.CompletionStatus getStatus() {
        Task.CompletionStatus status = Task.CompletionStatus.INCOMPLETE;
        int completed = countCompleted();
        int skipped = countSkipped();
        int total = countInstances();
        // Once nothing is incomplete, any skipped instance marks the whole group SKIPPED; an empty
        // group is COMPLETED.
        if ((total - (completed + skipped)) == 0) {
            if (skipped > 0) {
                status = Task.CompletionStatus.SKIPPED;
            } else {
                status = Task.CompletionStatus.COMPLETED;
            }
        }
        return status;
    }

    /**
     * This method counts all incomplete tasks that have been flagged.
     *
     * @return number of incomplete tasks that have been flagged.
     */
    public int countFlaggedIncomplete() {
        int count = 0;
        for (Object instance : instances) {
            TaskInstance ti = (TaskInstance) instance;
            // Counts only instances that are both actionable and still incomplete.
            if (ti.isActionable() && ti.getTaskStatus() == Task.CompletionStatus.INCOMPLETE) {
                count++;
            }
        }
        return count;
    }

    /**
     * This method returns the number of task instances in the task instance group.
     *
     * @return number of TaskInstance object in the group.
     */
    public int countInstances() {
        return instances.size();
    }

    /**
     * PatientContext of a task instance group. It assumes all the task instances have the same context.
     *
     * @return PatientContext object for a task instance group.
     */
    public PatientContext getPatientContext() {
        for (Object instance : instances) {
            TaskInstance ti = (TaskInstance) instance;
            // Returns the first non-null context, so instances are assumed to share one.
            if (ti.getPatientContext() != null) {
                return ti.getPatientContext();
            }
        }
        return null;
    }

    /**
     * This method counts all the completed tasks for the task instance group
     * @return number of completed tasks for this task instance group
     */
    public int countCompleted() {
        int count = 0;

        for (Object instance : instances) {
            TaskInstance ti = (TaskInstance) instance;
            switch (ti.getTaskStatus()) {
                case COMPLETED:
                    count++;
                    break;
            }
        }
        return count;
    }

    /**
     * This method counts all the skipped tasks for this task instance group
     * @return number of skipped tasks for this task instance group
     */
    public int countSkipped() {
        int count = 0;

        for (Object instance : instances) {
            TaskInstance ti = (TaskInstance) instance;
            switch (ti.getTaskStatus()) {
                case SKIPPED:
                    count++;
                    break;
            }
        }
        return count;
    }

    /**
     * This method counts all incomplete tasks for the task instance group.
     * If onlyCountActionableInsertIfReady is true, then it returns number of actionable incomplete tasks, else number of incomplete tasks
     * @param onlyCountActionableInsertIfReady boolean value indicating if the tasks are actionable
     * @return number of actionable or  non actionable incomplete tasks
     */
    public int countIncomplete(boolean onlyCountActionableInsertIfReady) {
        int count = 0;

        for (Object instance : instances) {
            TaskInstance ti = (TaskInstance)instance;
            switch (ti.getTaskStatus()) {
                case INCOMPLETE:
                    if (!onlyCountActionableInsertIfReady || ti.isActionable()) {
                        count++;
                    }
                    break;
            }
        }
        return count;
    }

    /**
     * This method returns TaskDetails object for the task instance group
     * @return TaskDetails object for this task instance group
     */
    public TaskDetails getDetails() {
        return details;
    }

    /**
     * This method returns a boolean value if this task instance group represents the instances for the current day
     * @return boolean value indicating if this task instance group represents the instances for the current day or not
     */
    public boolean isDueToday() {
        // Compares by day, so any time on today's date counts.
        Date displayDate = DateUtil.getStartOfDay(getDate());

        if (DateUtil.isToday(displayDate)) {
            return true;
        }
        return false;
    }

    /**
     * This method returns a boolean value if this instance is indicative of a date in the past and should be ignored
     * @return boolean value if this instance is indicative of a date in the past/if the time is present or not.
     */
    public boolean isNotPast () {
        Date dateToEvaluate = getComputedDate();
        return !DateUtil.isInPast(dateToEvaluate);
    }


    /**
     * This method returns the instances contained in this task instance group.
     * @return a list of task instances
     */
    public List getInstances() { return instances; }

    /**
     * This method determines if all the items in the task instance group are skipped or not
     * @return boolean value indicating if all items in a task instance group are skipped or not.
     */
    public boolean isSkipped() {
    	return getStatus() == Task.CompletionStatus.SKIPPED;
    }

    /**
     * This method checks whether the other item is a task instance group with the same date and notification group
     * @return true if both groups have the same date and notification group, false otherwise
     */
    @Override
    public boolean isEquivalentTo(EquivalenceCheck other) {
        if (other instanceof TaskInstanceGroup) {
            TaskInstanceGroup instanceGroup = (TaskInstanceGroup)other;
            // Throws if this group has no date yet; equivalence also needs both notification
            // groups non-null and equal.
            if (getDate().equals((instanceGroup.getDate()))) {
                if (getNotificationGroup() != null && instanceGroup.getNotificationGroup() != null) {
                    if (getNotificationGroup().equals(instanceGroup.getNotificationGroup())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(notificationGroup, flags);
        out.writeParcelable(details, flags);
        TodoUtil.writeDate(out, date);
        boolean values[] = new boolean[2];
        values[0] = flagged;
        values[1] = notified;
        out.writeBooleanArray(values);
        // Instances are written before the time zone titles; they must stay TaskInstance objects
        // for the typed list read.
        out.writeTypedList(instances);
        out.writeString(startTimeZone != null ? startTimeZone.getTitle() : null);
        out.writeString(endTimeZone != null ? endTimeZone.getTitle() : null);
    }

    public static final Parcelable.Creator<TaskInstanceGroup> CREATOR
            = new Parcelable.Creator<TaskInstanceGroup>()
    {
        public TaskInstanceGroup createFromParcel(Parcel in)
        {
            return new TaskInstanceGroup(in);
        }
        public TaskInstanceGroup[] newArray(int size)
        {
            return new TaskInstanceGroup[size];
        }
    };
}
