package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Task implements Parcelable {
    public enum ModalityType {
        VIDEO_VISIT(1),
        UNKNOWN(-1);

        private final long _val;

        ModalityType(long modalityVal) {
            _val = modalityVal;
        }

        /**
         * Returns UNKNOWN for any value without a matching constant. For example, 1 gives
         * VIDEO_VISIT and 3 gives UNKNOWN.
         */
        public static ModalityType fromCategoryValue(long catVal) {
            ModalityType type = ModalityType.UNKNOWN;
            for (ModalityType curType : ModalityType.values()) {
                if (curType.getLongValue() == catVal) {
                    type = curType;
                    break;
                }
            }
            return type;
        }

        public long getLongValue() {
            return _val;
        }
    }

    public enum DocType {
        MAR(1),
        FLOWSHEET(5),
        EDUCATION(6),
        QUESTIONNAIRE(22),
        APPOINTMENT(23),
        LINK(26),
        GENERIC(0),
        OVERALL(-1);

        private final long _val;

        DocType(long docTypeVal) {
            _val = docTypeVal;
        }

        /**
         * Unmatched values fall back to GENERIC, so an unexpected value such as 99 is treated the
         * same as 0. OVERALL is returned only for an input of -1.
         */
        public static DocType fromCategoryValue(long catVal) {
            DocType type = DocType.GENERIC;
            for (DocType curType : DocType.values()) {
                if (curType.getLongValue() == catVal) {
                    type = curType;
                    break;
                }
            }
            return type;
        }

        public long getLongValue() {
            return _val;
        }
    }

    public enum CompletionStatus {
        INCOMPLETE(0),
        COMPLETED(1),
        SKIPPED(5),
        UNKNOWN(-1);

        private final long _val;

        CompletionStatus(long docTypeVal) {
            _val = docTypeVal;
        }

        /**
         * Matches a raw status number; for example, 5 gives SKIPPED. Any value without a match
         * gives UNKNOWN.
         */
        public static CompletionStatus fromLongValue(long val) {
            CompletionStatus status = CompletionStatus.UNKNOWN;
            for (CompletionStatus curStatus : CompletionStatus.values()) {
                if (curStatus.getLongValue() == val) {
                    status = curStatus;
                    break;
                }
            }
            return status;
        }

        public long getLongValue() {
            return _val;
        }
    }

    @SerializedName("TaskID")
    private String _taskID;

    @SerializedName("DocType")
    private Category _docType;

    @SerializedName("Title")
    private String _title;

    @SerializedName("TaskDescription")
    private String _description;

    @SerializedName("FrequencyID")
    private String _frequencyID;

    @SerializedName("FrequencyDescription")
    private String _frequencyDescription;

    @SerializedName("Medication")
    private Medication _med;

    @SerializedName("EducationPoint")
    private EducationPoint _educationPoint;

    @SerializedName("QuestionnaireSeries")
    private QuestionnaireSeries _questionnaireSeries;

    @SerializedName("IsFlowsheetThresholdTask")
    private Boolean _isFlowsheetThresholdTask = false;

    /**
     * Cache that buildDetails fills. It is also written to the Parcel, so a restored task keeps
     * details that were built before parcelling.
     */
    private TaskDetails details; // built lazily by buildDetails()

    /**
     * These lists start empty because the Parcel constructor's readTypedList calls fill these
     * existing instances instead of creating new ones.
     */
    @SerializedName("FlowsheetRows")
    private List<FlowsheetRow> _flowsheetRows = new ArrayList<>();

    @SerializedName("TaskInstances")
    private List<TaskInstance> _taskInstances = new ArrayList<>();

    @SerializedName("StartInstant")
    private Date _startInstant;

    @SerializedName("Occurrences")
    private int _occurrences = 0;

    @SerializedName("IsPatientCreated")
    protected Boolean _isPatientCreated = false;

    @SerializedName("EpisodeID")
    private String _episodeId;

    @SerializedName("AppointmentModality")
    private Category _apptModality;

    @SerializedName("ReasonForVisitID")
    private String _rfvID;


    public Task() {

    }

    /**
     * Unpacks the flags in the slot order that writeFlags uses: index 0 is the flowsheet-threshold
     * flag and index 1 is the patient-created flag.
     */
    private void readFlags(Parcel in) {
        // The array length must equal the length that was written, because readBooleanArray
        // requires the sizes to match.
        boolean bools[] = new boolean[2];
        in.readBooleanArray(bools);
        _isFlowsheetThresholdTask = bools[0];
        _isPatientCreated = bools[1];
    }

    private void writeFlags(Parcel dest) {
        dest.writeBooleanArray(new boolean[]{
                _isFlowsheetThresholdTask,
                _isPatientCreated
        });
    }

    /**
     * Builds a {@link TaskDetails} from this task on first call and reuses it afterwards
     *
     * @return created {@link TaskDetails}
     */
    public TaskDetails buildDetails() {

        // Only the first call builds the details. Later calls return the same object even if
        // setters such as setTitle or setDescription have changed the task since, so those changes
        // do not reach the cached details.
        if (details == null) {
            details = new TaskDetails();
            details.setTitle(_taskID);
            details.setCategory(getDocType());
            details.setSubtitle(_title);
            details.setDescription(_description);
            details.setNote(_frequencyDescription);
            details.setQuestionnaire(_questionnaireSeries);
            details.setEducationPoint(_educationPoint);
            details.setMedication(_med);
            details.setInstructions(_frequencyID);

            details.setEnabled(_isFlowsheetThresholdTask);
            details.setFlowsheetRows(_flowsheetRows);
            details.setDueDate(_startInstant);
            details.setSequence(_occurrences);
            details.setDetail(_episodeId);

            details.setReviewed(_isPatientCreated);
            details.setPriority(getModality());
            details.setExtra(_rfvID);
            // Every instance with an appointment CSN is stored under the same task ID key. If
            // several instances have one, the lookup keeps the last one in list order.
            for (TaskInstance instance : _taskInstances) {
                if (instance.getApptCSN() != null) {
                    details.getCsnLookup().put(_taskID, instance.getApptCSN());
                }
            }
        }
        return details;
    }

    public ModalityType getModality() {
        // A missing modality category yields UNKNOWN instead of a null dereference.
        return (_apptModality == null ? ModalityType.UNKNOWN : ModalityType.fromCategoryValue(_apptModality.getValue()));
    }

    public DocType getDocType() {
        // A missing document type category is treated as GENERIC.
        return (_docType == null ? DocType.GENERIC : DocType.fromCategoryValue(_docType.getValue()));
    }

    public Date getStartInstant() {
        return _startInstant;
    }

    public void setStartInstant(Date startInstant) {
        this._startInstant = startInstant;
    }

    public int getOccurrences() {
        return _occurrences;
    }

    public void setOccurrences(int occurrences) {
        this._occurrences = occurrences;
    }


    public String getTaskId() {
        return _taskID;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setTitle(String description) {
        this._title = description;
    }

    public String getTitle() {
        return _title;
    }

    /**
     * Retrieves this task's list of task instances
     *
     * @return list of task instances
     */
    public List getTaskInstances() {
        // Returns the backing list itself rather than a copy, so changes made through it alter
        // this task's instances.
        return _taskInstances;
    }

    /**
     * PARCELABLE
     */
    public Task(Parcel in) {
        // Each read below mirrors a write at the same position in writeToParcel. A new field must
        // be added at the same place in both methods.
        _taskID = in.readString();
        _docType = in.readParcelable(Category.class.getClassLoader());
        _title = in.readString();
        _description = in.readString();
        _frequencyID = in.readString();
        _frequencyDescription = in.readString();
        _med = in.readParcelable(Medication.class.getClassLoader());
        _educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        _questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        readFlags(in);
        // The cached details object is restored here, so buildDetails on the new instance returns
        // it instead of building a new one.
        details = in.readParcelable(TaskDetails.class.getClassLoader());
        in.readTypedList(_flowsheetRows, FlowsheetRow.CREATOR);
        in.readTypedList(_taskInstances, TaskInstance.CREATOR );
        setStartInstant(TodoUtil.readDate(in));
        _occurrences = in.readInt();
        _episodeId = in.readString();
        _apptModality = in.readParcelable(Category.class.getClassLoader());
        _rfvID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_taskID);
        dest.writeParcelable(_docType, flags);
        dest.writeString(_title);
        dest.writeString(_description);
        dest.writeString(_frequencyID);
        dest.writeString(_frequencyDescription);
        dest.writeParcelable(_med, flags);
        dest.writeParcelable(_educationPoint, flags);
        dest.writeParcelable(_questionnaireSeries, flags);
        // Both flags are written as one two-element array, and readFlags depends on this length
        // and slot order.
        writeFlags(dest);
        dest.writeParcelable(details, flags);
        dest.writeTypedList(_flowsheetRows);
        dest.writeTypedList(_taskInstances);
        TodoUtil.writeDate(dest, _startInstant);
        dest.writeInt(_occurrences);
        dest.writeString(_episodeId);
        dest.writeParcelable(_apptModality, flags);
        dest.writeString(_rfvID);
    }

    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

}
