package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * MedicationBucket is a class that extends TaskInstanceGroup and acts as a wrapper for MedicationGroup and TaskInstances.
 */
public class MedicationBucket extends TaskInstanceGroup implements Parcelable {

    /**
     * Raw list of MedicationGroup objects; the count methods cast each element and fail on any
     * other type.
     */
    private List groups = new ArrayList();

    /**
     * This method returns the list of medication groups in this bucket.
     * @return A list containing the medication groups of this bucket.
     */
    public List getGroups () { return groups ; }

    /**
     * This method counts all MAR tasks for the medication MAR bucket object
     * @return number of MAR tasks for the medication mar bucket object
     */
    @Override
    public int countInstances() {
        // Each group counts as one instance on top of the bucket's own instances, e.g. 2 instances
        // plus 3 groups gives 5.
        return super.countInstances() + getGroups().size();
    }

    /**
     * This method counts all the completed MAR tasks for the medication MAR bucket object.
     * @return number of completed MAR tasks for this medication MAR bucket object.
     */
    @Override
    public int countCompleted() {
        int count = super.countCompleted();

        for (Object group : groups) {
            // A group counts as completed only when every one of its instances is completed, per
            // MedicationGroup.getStatus.
            if (((MedicationGroup)group).getStatus() == Task.CompletionStatus.COMPLETED) {
                count++;
            }
        }
        return count;
    }

    /**
     * This method counts all the skipped MAR tasks for this object.
     * @return number of skipped MAR tasks for this medication MAR bucket object.
     */
    @Override
    public int countSkipped() {
        int count = super.countSkipped();

        for (Object group : groups) {
            if (((MedicationGroup)group).getStatus() == Task.CompletionStatus.SKIPPED) {
                count++;
            }
        }
        return count;
    }

    /**
     * This method counts all incomplete MAR tasks that have been flagged.
     * @return number of incomplete MAR tasks that have been flagged.
     */
    @Override
    public int countFlaggedIncomplete() {
        int count = super.countFlaggedIncomplete();
        for (Object group : getGroups()) {
            TaskInstanceGroup flaggedGroup = (TaskInstanceGroup) group;
            // A group adds one to the count when it is flagged and not yet completed or skipped,
            // however many instances it holds.
            if (flaggedGroup.isFlagged() && !flaggedGroup.isDone()) {
                count++;
            }
        }
        return count;
    }

    /**
     * This method counts all the incomplete MAR tasks for the medication MAR bucket object.
     * If onlyCountActionableInsertIfReady is true, then it returns number of actionable incomplete tasks, else number of incomplete tasks.
     * @param onlyCountActionableInsertIfReady boolean value indicating if the tasks are actionable.
     * @return number of actionable or non actionable incomplete tasks.
     */
    @Override
    public int countIncomplete(boolean onlyCountActionableInsertIfReady) {
        int count = super.countIncomplete(onlyCountActionableInsertIfReady);
        for (Object group : getGroups()) {
            TaskInstanceGroup incompleteGroup = (TaskInstanceGroup) group;
            // With the flag false every unfinished group counts; with it true only flagged
            // unfinished groups count.
            if ((!incompleteGroup.isDone()) && (onlyCountActionableInsertIfReady == false || incompleteGroup.isFlagged())) {
                count++;
            }
        }
        return count;
    }

    /**
     * This method returns a locale specific string representing the action that needs to be performed for the particular MAR item.
     * @param context The current context passed to the method by the calling method. Used to access the resources.
     * @return A locale specific string with the action to be performed on the the MAR item.
     */
    public String getActionLabel(Context context) {
        return TaskInstance.getStatusLabel(context, Task.DocType.MAR, getStatus());
    }

    /**
     * This method returns a string representation of the status of a medication MAR Bucket object.
     * @param context Context to be used to access strings resources
     * @return String representation of the medication MAR Bucket items.
     */
    public String describeStatus(Context context) {
        int number_completed = countCompleted();
        int number_skipped = countSkipped();
        // Remaining is what is neither completed nor skipped, e.g. 5 total, 2 completed, 1 skipped
        // gives 2 remaining.
        int number_remaining = countInstances() - (number_completed + number_skipped);

        // Also true when the bucket is empty, so an empty bucket reports that all of zero
        // medications remain.
        if (number_remaining == countInstances()) {
            return context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_remains, Integer.toString(number_remaining));
        } else if (number_remaining == 0) {
            // Zero remaining and zero completed means everything was skipped.
            if (number_completed == 0) {
                return context.getString(R.string.wp_todo_medscoach_bucket_status_no_med_taken);
            } else if (number_skipped == 0) {
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_taken);
            } else {
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_nottaken, Integer.toString(number_completed), Integer.toString(number_skipped));
            }
        } else {
            if (number_completed == 0) {
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_nottaken_and_remaining, Integer.toString(number_skipped), Integer.toString(number_remaining));
            } else if (number_skipped == 0) {
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_remaining, Integer.toString(number_completed), Integer.toString(number_remaining));
            } else {
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_nottaken_and_remaining, Integer.toString(number_completed), Integer.toString(number_skipped), Integer.toString(number_remaining));
            }
        }

    }

    /**
     * This method returns the id for the icon that needs to be shown for the current MAR item.
     * @return The id for the icon to be shown.
     */
    public int countMarItems() {
        // Despite the name, this returns an icon resource id chosen from the bucket's status, not
        // a count.
        return TaskInstance.getTaskIcon(Task.DocType.MAR, getStatus());
    }

    /**
     * This method makes a copy of the MAR bucket item passed into it.
     * @param bucket The MedicationBucket item to copy from.
     */
    public void copyFrom(MedicationBucket bucket) {
        // Shares the other bucket's lists rather than copying them, so later changes to either
        // bucket show in both.
        instances = bucket.instances;
        groups = bucket.groups;
    }

    public MedicationBucket(Parcel in) {
        super(in);
        // Groups are read after the superclass fields, matching the order writeToParcel writes
        // them.
        groups = new ArrayList<MedicationGroup>();
        in.readTypedList(groups, MedicationGroup.CREATOR);
    }
    public MedicationBucket() {
        groups = new ArrayList<MedicationGroup>();
    }
    public MedicationBucket(TaskInstance instance) {
        super(instance);
        groups = new ArrayList<MedicationGroup>();
    }

    /** True while some medication of the bucket can be marked by the patient. */
    public boolean isActionable() {
        return isFlagged();
    }

    /**
     * True when the bucket falls after today, so its screen lists its entries as future ones
     * (else all of them).
     */
    public boolean getDisplayOption() {
        return getDate() != null && !isDueToday() && DateUtil.isInFuture(getDate());
    }

    public void addGroup(MedicationGroup group) {
        groups.add(group);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after the superclass write so the parcel constructor reads fields back in the
        // same order.
        dest.writeTypedList(groups);
    }

    public static final Parcelable.Creator<MedicationBucket> CREATOR = new Parcelable.Creator<MedicationBucket>() {
        public MedicationBucket createFromParcel(Parcel in) {
            return new MedicationBucket(in);
        }
        public MedicationBucket[] newArray(int size) {
            return new MedicationBucket[size];
        }
    };
}
