package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.Date;
import java.util.List;

/**
 * Medication Group is a class that extends TaskInstance group, and allows for grouping and interaction with collections of task instances for
 * MAR item medications.
 */
public class MedicationGroup extends TaskInstanceGroup implements Parcelable {

    private boolean active;

    /**
     * MedicationGroup constructor. Takes in a parcel as a parameter.
     * @param in Expects a parcel as an argument.
     */
    public MedicationGroup(Parcel in) {
        super(in);
        // The flag travels as a one-element boolean array, which must match writeToParcel after
        // the superclass data.
        boolean values[] = new boolean[1];
        in.readBooleanArray(values);
        active = values[0];
    }
    public MedicationGroup() {}
    public MedicationGroup(TaskInstance instance) {
        super(instance);
    }

    /**
     * This method returns a locale specific string representing the action that needs to be performed for the particular medication MAR item.
     * @param context The current context passed to the method by the calling method. Used to access the resources.
     * @return A locale specific string with the action to be performed on the the medication MAR item.
     */
    public String getActionLabel(Context context) {
        return TaskInstance.getStatusLabel(context, Task.DocType.MAR, getStatus());
    }

    /**
     * This method return a title for the action needed for the MAR item.
     * If the instances have mixed instructions, a reminder title naming the first medication is used.
     * Otherwise the shared display name of the medications is used, falling back to the first medication's name.
     * @param context The current context passed to the method by the calling method. Used to access the resources.
     * @return A title string for the MAR item action.
     */
    public String getGroupTitle(Context context) {
        List instances = getInstances();
        if ((instances != null) && (instances.size() > 0)) {
            String retString = null;
            // The first instance's medication is used for the reminder title and the fallback
            // name.
            Medication medication = ((TaskInstance)instances.get(0)).getTaskData().getMedication();
            if (hasMixedInstructions()) {
                retString = context.getString(R.string.wp_todo_medsgroup_title_reminder, medication.getName());
            } else {
                String ret = medication.getDisplayName();
                // The shared display name is kept only if every instance has the same one;
                // otherwise the plain name of the first medication is used.
                boolean all = true;
                if (ret != null) {
                    for (TaskInstance instance : (List<TaskInstance>)instances) {
                        if (!ret.equals(instance.getTaskData().getMedication().getDisplayName())) {
                            all = false;
                            break;
                        }
                    }
                    if (!all) {
                        ret = null;
                    }
                }
                if (ret == null) {
                    ret = medication.getName();
                }
                retString = ret;
            }
            return retString;
        }
        return null;
    }

    /**
     * Gets the primary instructions for medsgroup
     * Note: the medication might have mixed instructions
     * @param context Used to access the string resources
     * @return Instructions for the medication
     */
    public String getInstructions(Context context) {
        List instances = getInstances();
        String ret = null;
        if ((instances != null) && (instances.size() > 0)) {
            for (TaskInstance instance : (List<TaskInstance>)instances) {
                // One anticoagulant anywhere in the group switches the whole group to the
                // anticoagulant instruction.
                if (instance.getTaskData().getMedication().isAnticoagulant()) {
                    ret = context.getString(R.string.wp_todo_medsgroup_instruction_anticoag);
                    break;
                }
            }
        }
        // An empty group, or one with no anticoagulant, gets the general instruction.
        if (ret == null) {
            ret = context.getString(R.string.wp_todo_medsgroup_instruction);
        }
        return ret;
    }

    /**
     * This method returns the due date shared by all the MAR grouped instances.
     * @return The common due date of the instances, or null if they differ.
     */
    public Date getEarliestDate() {
        List instances = getInstances();
        if ((instances != null) && (instances.size() > 0)) {
            // A null first due date is returned as null without checking the rest.
            Date earliest = ((TaskInstance)instances.get(0)).getDueDateTime();
            if (earliest != null) {
                boolean all = true;
                for (TaskInstance instance : (List<TaskInstance>)instances) {
                    Date other = instance.getDueDateTime();
                    // Returns a date only if all instances share exactly the same due time; any
                    // difference gives null.
                    if (earliest.equals(other)) {
                        continue;
                    }
                    all = false;
                    break;
                }
                if (!all) {
                    earliest = null;
                }
            }
            return earliest;
        }
        return null;
    }

    /**
     * This method generically formats a medication into a string to display.
     * @param medication The medication object to be formatted.
     * @param context The current context passed to the method by the calling method. Used to access the resources.
     * @return A locale specific string representation of the medication item.
     */
    private String formatMedication(Medication medication, Context context) {
        return TodoUtil.MedicationTextUtil.getMedicationSecondaryName(medication, context, getPatientContext());
    }

    /**
     * This method computes a text description for the representative medication.
     * If all the medications in the collection are the same, return the medication's text description. If not, return null.
     * @param context The current context passed to the method by the calling method. Used to access the resources.
     * @return A format-free text description for the representative medication.
     */
    public String getCommonMedicationText(Context context) {
        List instances = getInstances();
        if ((instances != null) && (instances.size() > 0)) {
            // Null text for the first medication is returned as null without comparing the others.
            String med = formatMedication(((TaskInstance)instances.get(0)).getTaskData().getMedication(), context);
            boolean all = true;
            if (med != null) {
                for (TaskInstance instance : (List<TaskInstance>)instances) {
                    String other = formatMedication(instance.getTaskData().getMedication(), context);
                    if (!med.equals(other)) {
                        all = false;
                        break;
                    }
                }
                if (!all) {
                    med = null;
                }
            }
            return med;
        }
        return null;
    }

    /**
     * This method returns the id for the icon that needs to be shown for the current medication MAR item.
     * @return The id for the icon to be shown.
     */
    public int countMarItems() {
        return TaskInstance.getTaskIcon(Task.DocType.MAR, getStatus());
    }

    /**
     * This method allows setting the active variable for the particular MAR item.
     * The active variable determines if the MAR item is active or not.
     * The method is used to set the active state of the item to true or false.
     * @param active Pass True or False.
     */
    public void setActive(boolean active) { this.active = active; }

    /**
     * This method allows getting the active status of the particular MAR item.
     * @return True or False depending on if the MAR item is active or not.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * This method returns if the group has mixed instructions or not.
     * The instructions of every instance are compared with those of the first instance.
     * @return true if the medication group contains instances with mixed instructions; false if not
     */
    public boolean hasMixedInstructions() {
        List instances = getInstances();
        if ((instances != null) && (instances.size() > 0)) {
            String instruction = ((TaskInstance)instances.get(0)).getTaskData().getInstructions();
            boolean mixed = false;
            for (TaskInstance instance : (List<TaskInstance>)instances) {
                // A null instruction on the first instance counts as mixed, even if every
                // instance's instruction is null.
                if ((instruction == null) || (!instruction.equals(instance.getTaskData().getInstructions()))) {
                    mixed = true;
                    break;
                }
            }
            // An empty or null instance list is never mixed.
            return mixed;
        }
        return false;
    }

    /**
     * Get the group's status
     * @return An enum value for the current state of the task
     */
    @Override
    public Task.CompletionStatus getStatus() {
        Task.CompletionStatus status = Task.CompletionStatus.INCOMPLETE;
        int completed = countCompleted();
        int skipped = countSkipped();
        int total = countInstances();
        // Unlike the base class, a mix of completed and skipped stays INCOMPLETE; an empty group
        // (0 of 0) counts as COMPLETED.
        if (total == completed) {
            status = Task.CompletionStatus.COMPLETED;
        } else if (total == skipped) {
            status = Task.CompletionStatus.SKIPPED;
        }
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data to match the read order in the parcel constructor.
        boolean values[] = new boolean[1];
        values[0] = active;
        dest.writeBooleanArray(values);
    }

    public static final Parcelable.Creator<MedicationGroup> CREATOR = new Parcelable.Creator<MedicationGroup>() {
        public MedicationGroup createFromParcel(Parcel in) {
            return new MedicationGroup(in);
        }
        public MedicationGroup[] newArray(int size) {
            return new MedicationGroup[size];
        }
    };
}
