package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDetails implements Parcelable {
    private String title = null;
    private Task.DocType category;
    private String subtitle = null;
    private String description = null;
    private String instructions = null;
    private String note = null;
    private Medication medication = null;
    private EducationPoint educationPoint = null;
    private QuestionnaireSeries questionnaire = null;
    private List flowsheetRows = new ArrayList();
    private String detail = null;
    private Date dueDate = null;
    private Boolean enabled = null;
    private Boolean reviewed = null;
    private int sequence;
    private Task.ModalityType priority;
    private String extra;
    /** Task ID to the CSN of the visit its instances belong to; not parcelled. */
    private final Map<String, String> csnLookup = new HashMap<>();



    public TaskDetails(Parcel in) {
        title = in.readString();
        // Category and priority travel as longs converted through their enums' category values.
        category = Task.DocType.fromCategoryValue(in.readLong());
        subtitle = in.readString();
        description = in.readString();
        instructions = in.readString();
        note = in.readString();
        medication = in.readParcelable(Medication.class.getClassLoader());
        educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        questionnaire = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        in.readTypedList(flowsheetRows, FlowsheetRow.CREATOR);
        // The enabled and reviewed flags sit between the flowsheet rows and the due date in the
        // parcel.
        readFlags(in);
        dueDate = TodoUtil.readDate(in);
        sequence = in.readInt();
        detail = in.readString();
        // Priority is read after the detail string, matching the write order; any change must be
        // made on both sides.
        priority = Task.ModalityType.fromCategoryValue(in.readLong());
        extra = in.readString();
    }
    public TaskDetails() {
    }

    public Map<String, String> getCsnLookup() {
        return csnLookup;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setSubtitle(String subtitle) {

        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * This method sets the educaton point for the task.
     *
     * @param educationPoint Educaton point for the task
     * @return void
     */
    public void setEducationPoint(EducationPoint educationPoint) {
        this.educationPoint = educationPoint;
    }

    /**
     * This method sets the medication for the task.
     *
     * @param medication Medication for the task
     * @return void
     */
    public void setMedication(Medication medication) {
        this.medication = medication;
    }

    /**
     * This method sets the questionnaire series for the task.
     *
     * @param questionnaire Questionnaire series for the task
     * @return void
     */
    public void setQuestionnaire(QuestionnaireSeries questionnaire) {
        this.questionnaire = questionnaire;
    }

    /**
     * This method returns educational points for the task
     *
     * @return Returns educational points for the task
     */
    public EducationPoint getEducationPoint() {
        return educationPoint;
    }

    /**
     * This method returns the medication for the task
     *
     * @return returns Medication for the task
     */
    public Medication getMedication() {
        return medication;
    }

    /**
     * This method returns the questionnaire series for the task
     *
     * @return Returns the questionnaire series for the task
     */
    public QuestionnaireSeries getQuestionnaire() {
        return questionnaire;
    }

    /**
     * This method sets the priority detail for the task.
     *
     * @param priority Priority detail for the task
     * @return returns void
     */
    public void setPriority(Task.ModalityType priority) {
        this.priority = priority;
    }

    /**
     * This method returns the priority for the task.
     *
     * @return The priority for the task.
     */
    public Task.ModalityType getPriority() { return priority; }

    /**
     * This method sets the category for the task.
     *
     * @param category the category for the task.
     * @return void
     */
    public void setCategory(Task.DocType category) {
        this.category = category;
    }

    /**
     * This returns the category for the task
     *
     * @return Category for this task
     */
    public Task.DocType getCategory() { return category; }

    /**
     * This method sets the title for the task
     *
     * @param title
     * @return void
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This method returns the title for the task.
     *
     * @return The title for the task
     */
    public String getTitle() { return title; }

    /**
     * This method sets whether the task is enabled
     *
     * @param enabled true if the task is enabled, false otherwise
     * @return void
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * This method returns true if the task is enabled, false otherwise
     *
     * @return true if the task is enabled, false otherwise
     */
    public Boolean isEnabled() {
        // A never-set flag reads as false instead of null.
        return (enabled != null ? enabled.booleanValue() : false);
    }

    /**
     * This method sets the description for the task
     *
     * @param description The description of the task
     * @return void
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This method returns the description for the task
     *
     * @return The description for the task
     */
    public String getDescription() {
        return description;
    }

    /**
     * This method sets the due date for the task
     *
     * @param dueDate The due date for the task
     * @return void
     */
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * This method sets the flowsheet rows for the task
     *
     * @param flowsheetRows Flowsheet rows
     * @return void
     */
    public void setFlowsheetRows(List flowsheetRows) {
        this.flowsheetRows = flowsheetRows;
    }

    /**
     * This method returns a list of flowsheet rows for the task
     *
     * @return List of flowsheet rows for the task
     */
    public List getFlowsheetRows() {
        return flowsheetRows;
    }

    public void setReviewed(Boolean reviewed) {
        this.reviewed = reviewed;
    }

    /**
     * Unlike isEnabled, this can return null when the flag was never set.
     */
    public Boolean isPatientCreated() {
        return reviewed;
    }

    public void setSequence(int val) {
        sequence = val;
    }

    private void readFlags(Parcel in) {
        if (in != null) {
            // Null flags are written as false, so after a round trip they come back as false, not
            // null.
            boolean values[] = new boolean[2];
            in.readBooleanArray(values);
            enabled = values[0];
            reviewed = values[1];
        }
    }
    private void writeFlags(Parcel out) {
        if (out != null) {
            boolean values[] = new boolean[2];
            values[0] = (enabled == null ? false : enabled);
            values[1] = (reviewed == null ? false : reviewed);
            out.writeBooleanArray(values);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        // Throws if category is null; it must be set before the object is parceled.
        out.writeLong(category.getLongValue());
        out.writeString(subtitle);
        out.writeString(description);
        out.writeString(instructions);
        out.writeString(note);
        out.writeParcelable(medication, flags);
        out.writeParcelable(educationPoint, flags);
        out.writeParcelable(questionnaire, flags);
        out.writeTypedList(flowsheetRows);
        writeFlags(out);
        TodoUtil.writeDate(out, dueDate);
        out.writeInt(sequence);
        out.writeString(detail);
        // Throws if priority is null, so it must also be set before parceling.
        out.writeLong(priority.getLongValue());
        // Extra must stay last to match the final read in the parcel constructor.
        out.writeString(extra);
    }

    public static final Parcelable.Creator<TaskDetails> CREATOR
            = new Parcelable.Creator<TaskDetails>()
    {
        public TaskDetails createFromParcel(Parcel in)
        {
            return new TaskDetails(in);
        }
        public TaskDetails[] newArray(int size)
        {
            return new TaskDetails[size];
        }
    };
}
