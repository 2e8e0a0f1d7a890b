package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings({"WeakerAccess", "SimplifyConditional", "WeakerAccess", "WeakerAccess", "WeakerAccess"})
public class TaskInstance implements EquivalenceCheck, Parcelable {
    // Raw due time as the server sends it. The public getters return it only after the time zone
    // adjustment.
    @SerializedName("DueTime")
    private Date _dueTime;
    @SerializedName("TaskInstant")
    private String _taskInstant;
    @SerializedName("GroupID")
    private String _groupID;
    @SerializedName("IsActionable")
    private boolean _actionable;
    // The bucket is passed into every due-time adjustment along with the two zones.
    @SerializedName("Bucket")
    private NotificationGroup _bucket;
    // Status as an integer Category. The no-arg constructor leaves this null, so it must be filled
    // by Gson, the parcel or setTaskStatus before getTaskStatus or writeToParcel runs.
    @SerializedName("TaskStatus")
    private Category _taskStatus;
    @SerializedName("ProgressValue")
    private String _progressValue;
    @SerializedName("AssignedQnrID")
    private String _assignedQnrID;
    @SerializedName("AppointmentCSN")
    private String _apptCSN;

    // getTaskType, getDisplayStatus and getAssignedQnrKey dereference this without a null check,
    // so they need it set first.
    private TaskDetails taskData;
    private PatientContext patientContext;
    private boolean viewed, pinned;

    private TimeZoneInfo notificationTimeZone = TodoUtil.getCurrentTimeZoneInfo();
    private TimeZoneInfo serverTimeZone = TodoUtil.getCurrentTimeZoneInfo();

    // Uses the same adjustment as getDueDateTime. isOverdue reads this getter, while isDueToday,
    // isEquivalentTo and writeToParcel read getDueDateTime.
    public Date getLocalDueTime() {
        return TodoUtil.adjustDateForTimeZone(_dueTime, getBucket(), serverTimeZone, notificationTimeZone);
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public Date getDueDateTime() {
        return TodoUtil.adjustDateForTimeZone(_dueTime, getBucket(), serverTimeZone, notificationTimeZone);
    }

    public String getTaskTitle() {
        if (taskData != null && taskData.getEducationPoint() != null) {
            return taskData.getEducationPoint().getTitle();
        }

        return null;
    }

    // Always replaces the Category object rather than changing it in place. A null value is stored
    // as INCOMPLETE.
    public void setTaskStatus(Task.CompletionStatus value) {
        if (value == null) {
            _taskStatus = new Category();
            // The long status code is narrowed to int, because Category holds an int value.
            _taskStatus.setValue((int) Task.CompletionStatus.INCOMPLETE.getLongValue());
        } else {
            _taskStatus = new Category();
            _taskStatus.setValue((int) value.getLongValue());
        }
    }

    // Falls back to GENERIC when there are no details or no education point.
    public EducationPoint.EducationLevel getEducationType() {
        if (taskData != null && taskData.getEducationPoint() != null) {
            return taskData.getEducationPoint().getEducationLevel();
        }

        return EducationPoint.EducationLevel.GENERIC;
    }

    public String getGroupId() {
        return _groupID;
    }

    public PatientContext getPatientContext() {
        return patientContext;
    }

    public String getProgressValue() {
        return _progressValue;
    }

    public Task.DocType getTaskType() {
        return taskData.getCategory();
    }

    // COMPLETED and SKIPPED get a color resource, and every other status gets 0. A null status
    // throws NullPointerException at the switch.
    public static int getTaskColor(Task.CompletionStatus value) {
        int color = 0;
        switch (value) {
            case COMPLETED:
                color = R.color.wp_todo_completed_task_color;
                break;
            case SKIPPED:
                color = R.color.wp_todo_skipped_task_color;
                break;
            default:
                // Do nothing
        }
        return color;
    }

    public static int getTaskTextColor(Task.CompletionStatus value) {
        int color = 0;
        switch (value) {
            case COMPLETED:
                color = R.color.wp_todo_completed_task_text_color;
                break;
            case SKIPPED:
                color = R.color.wp_todo_skipped_task_text_color;
                break;
            default:
                // do nothing
        }
        return color;
    }

    // Two instances match only when their adjusted due times are equal, their task instants are
    // equal, both have task details and the detail titles are equal. A null _taskInstant on this
    // side throws.
    @Override
    public boolean isEquivalentTo(EquivalenceCheck other) {
        boolean isEquivalent = other instanceof TaskInstance;

        if (isEquivalent) {
            TaskInstance otherInstance = (TaskInstance)other;

            // Both the due time and the task instant must match
            isEquivalent = getDueDateTime().equals(otherInstance.getDueDateTime()) &&
                    _taskInstant.equals(otherInstance._taskInstant);

            // If they aren't both displaying a proper text title, we can't match their names
            if (isEquivalent && taskData != null && otherInstance.taskData != null) {
                isEquivalent = taskData.getTitle().equals(otherInstance.taskData.getTitle());
            } else {
                // This branch makes any pair without task details on both sides unequal, even when
                // the times and instants match.
                isEquivalent = false;
            }
        }

        return isEquivalent;
    }

    public TaskDetails getTaskData() {
        return taskData;
    }

    // A completed education task shows a fixed string for the QUESTIONS or UNDERSTAND level and
    // null for any other level. Every other task shows the description from its details.
    public String getDisplayStatus(Context context) {
        String statusText = null;
        if (getTaskType() == Task.DocType.EDUCATION && getTaskStatus() == Task.CompletionStatus.COMPLETED) {
            if (getEducationType() == EducationPoint.EducationLevel.QUESTIONS) {
                statusText = context.getString(R.string.wp_todo_education_status_questions);
            } else if (getEducationType() == EducationPoint.EducationLevel.UNDERSTAND) {
                statusText = context.getString(R.string.wp_todo_education_status_understanding);
            }
        } else {
            // Return the description text by default.
            statusText = taskData.getDescription();
        }
        return statusText;
    }

    public String getTaskInstant() {
        return _taskInstant;
    }

    // Converts the stored int back through fromLongValue on each call, so a later setTaskStatus is
    // seen at once.
    public Task.CompletionStatus getTaskStatus() {
        return Task.CompletionStatus.fromLongValue(_taskStatus.getValue());
    }

    // Builds a new setting from the titles of the two current zones. setTimeZoneSetting reverses
    // this.
    public TimeZoneSetting getTimeZoneSetting() {
        return new TimeZoneSetting(notificationTimeZone, serverTimeZone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // For example, assigned id "Q1" with series answer id "A9" gives "Q1_A9". A blank assigned id
    // or a null answer id falls back to the series picking an id from the title and instant, and
    // no questionnaire gives "".
    public String getAssignedQnrKey() {
        QuestionnaireSeries series = taskData.getQuestionnaire();
        if (series != null) {
            if (!StringUtils.isBlank(_assignedQnrID) && series.getSeriesAnswerId() != null) {
                return _assignedQnrID + "_" + series.getSeriesAnswerId();
            } else {
                return series.pickQuestionnaireId(taskData.getTitle(), _taskInstant);
            }
        }

        return "";
    }

    // Only MAR and GENERIC get the confirm icon. Every other type gets 0.
    public static int getConfirmIcon(Task.DocType type) {
        int icon = 0;
        if ((type == Task.DocType.MAR) || (type == Task.DocType.GENERIC)) {
            icon = R.drawable.wp_icon_confirm;
        }
        return icon;
    }

    public static int getTaskIcon(Task.DocType type, Task.CompletionStatus status) {
        return getStatusIcon(type, status, null);
    }

    // Each listed type shows the completed icon only for COMPLETED, so SKIPPED and INCOMPLETE both
    // get the not-done icon. A type outside the list gives 0.
    public static int getStatusIcon(Task.DocType type, Task.CompletionStatus status, EducationPoint.EducationLevel ep) {
        int icon = 0;
        switch (type) {
            case FLOWSHEET:
            case EDUCATION:
            case QUESTIONNAIRE:
            case MAR:
            case APPOINTMENT:
            case LINK:
            case GENERIC:
                icon = status == Task.CompletionStatus.COMPLETED ? R.drawable.wp_icon_completed_task : R.drawable.wp_icon_not_done;
                break;
        }
        return icon;
    }

    // Only INCOMPLETE gets the positive button color, and every other status gets 0.
    public static int getActionButtonColor(Task.CompletionStatus status) {
        int color = 0;
        if (status == Task.CompletionStatus.INCOMPLETE) {
            color = R.color.wp_button_positive;
        }

        return color;
    }

    // A finished (COMPLETED or SKIPPED) GENERIC, MAR or LINK task gets the undo icon. An
    // unfinished editable GENERIC or MAR task gets the cancel icon. Every other combination gets
    // 0, which matches the cases isUndoable accepts.
    public static int getActionIcon(boolean isEditable, Task.CompletionStatus value, Task.DocType type) {
        int icon = 0;

        if ((value == Task.CompletionStatus.COMPLETED) || (value == Task.CompletionStatus.SKIPPED)) {
            switch (type) {
                case GENERIC:
                case MAR:
                case LINK:
                    icon = R.drawable.wp_icon_undo;
                    break;
                case FLOWSHEET:
                case EDUCATION:
                case APPOINTMENT:
                case QUESTIONNAIRE:
                default:
                    break;
            }
        } else if (isEditable) {
            switch (type) {
                case GENERIC:
                case MAR:
                    icon = R.drawable.wp_icon_cancel;
                    break;
                case LINK:
                case FLOWSHEET:
                case EDUCATION:
                case APPOINTMENT:
                case QUESTIONNAIRE:
                default:
                    break;
            }
        }
        return icon;
    }

    public static String getStatusLabel(Context context, Task.DocType type, Task.CompletionStatus status) {
        return null;
    }

    // LINK and any other unlisted type fall through to the generic watermark.
    public static int getWatermark(Task.DocType value) {
        switch (value) {
            case FLOWSHEET:
                return R.drawable.flowsheet_task_watermark;
            case EDUCATION:
                return R.drawable.education_task_watermark;
            case QUESTIONNAIRE:
                return R.drawable.questionnaire_task_watermark;
            case MAR:
                return R.drawable.medication_task_watermark;
            case APPOINTMENT:
                return R.drawable.appointment_task_watermark;
            case GENERIC:
            default:
                return R.drawable.generic_task_watermark;
        }
    }

    public static int getClearColor(Task.DocType type, Task.CompletionStatus status, EducationPoint.EducationLevel ep) {
        int color;
        switch (type) {
            case GENERIC:
            case MAR:
            case LINK:
                color = R.color.wp_Clear;
                break;
            case FLOWSHEET:
            case EDUCATION:
            case APPOINTMENT:
            case QUESTIONNAIRE:
            default:
                color = R.color.wp_Clear;
                break;
        }
        return color;
    }

    // Finished statuses get the undo color and INCOMPLETE gets the negative button color. Any
    // other status gets 0, and a null status throws at the switch.
    public static int getUndoIconColor(Task.CompletionStatus status) {
        int color = 0;
        switch (status) {
            case COMPLETED:
            case SKIPPED:
                color = R.color.wp_todo_undo_icon_color;
                break;
            case INCOMPLETE:
                color = R.color.wp_button_negative;
                break;
            default:
                // do nothing
        }
        return color;
    }

    @Override
    public boolean equals(Object other) {
        // A non-EquivalenceCheck argument becomes null, which fails the instanceof test in
        // isEquivalentTo and so returns false.
        EquivalenceCheck otherECI = other instanceof EquivalenceCheck ? ((EquivalenceCheck)other) : null;
        return isEquivalentTo(otherECI);
    }

    public boolean isActionable() {
        return _actionable && TodoUtil.isTaskEditable(taskData, patientContext);
    }

    public String getSubtitle(Context context) {
        return null;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getDetailText(Context context) {
        return null;
    }

    public boolean isFinished() {
        return isSkipped() || getTaskStatus() == Task.CompletionStatus.COMPLETED;
    }

    public String getApptCSN() {
        return _apptCSN;
    }

    // A task counts as overdue whenever its local due time is not in the future.
    public boolean isOverdue() {
        return !DateUtil.isInFuture(getLocalDueTime());
    }

    public boolean isDueToday() {
        return DateUtil.isToday(DateUtil.fromDate(getDueDateTime()));
    }

    public boolean isSkipped() {
        return getTaskStatus() == Task.CompletionStatus.SKIPPED;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setPatientContext(PatientContext context) {
        this.patientContext = context;
    }

    public boolean isCancellable() {
        // For example, an actionable MAR task is cancellable, while an actionable LINK task is
        // not.
        return isActionable() && (getTaskType() == Task.DocType.GENERIC || getTaskType() == Task.DocType.MAR);
    }

    // getNotificationTimeZone and getServerTimeZone build new TimeZoneInfo objects, or fall back
    // to the device zone when a title is blank.
    public void setTimeZoneSetting(TimeZoneSetting setting) {
        this.notificationTimeZone = setting.getNotificationTimeZone();
        this.serverTimeZone = setting.getServerTimeZone();
    }

    // For a finished task, GENERIC, MAR and LINK can be undone whether or not it is actionable.
    // For an unfinished task, only actionable GENERIC or MAR can be undone. For example, a
    // completed LINK gives true and an incomplete LINK gives false.
    public boolean isUndoable() {
        boolean returnVal = false;

        if (getTaskStatus() == Task.CompletionStatus.COMPLETED || getTaskStatus() == Task.CompletionStatus.SKIPPED) {
            returnVal = (getTaskType() == Task.DocType.GENERIC || getTaskType() == Task.DocType.MAR || getTaskType() == Task.DocType.LINK);
        } else {
            returnVal = (isActionable() && (getTaskType() == Task.DocType.GENERIC || getTaskType() == Task.DocType.MAR));
        }

        return returnVal;
    }

    public void setTaskData(TaskDetails data) {
        taskData = data;
    }

    public boolean isDone() {
        return getTaskStatus() == Task.CompletionStatus.COMPLETED ||
                getTaskStatus() == Task.CompletionStatus.SKIPPED;
    }

    public void setDueTime(Date time) {
        this._dueTime = time;
    }

    public void setActionable(boolean isActionable) {
        _actionable = isActionable;
    }

    public TaskInstance() {}

    // The read order must match writeToParcel field for field. viewed, patientContext and the
    // zones are not in the parcel, so a restored instance has viewed false, no context and device
    // zones.
    public TaskInstance(Parcel in) {
        taskData = in.readParcelable(TaskDetails.class.getClassLoader());

        setDueTime(TodoUtil.readDate(in));

        _taskInstant = in.readString();
        _groupID = in.readString();
        // The array length must equal the two flags written, actionable first and pinned second.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        _actionable = bools[0];
        pinned = bools[1];

        _bucket = in.readParcelable(NotificationGroup.class.getClassLoader());
        // A new Category is created here so that getTaskStatus works on the restored instance.
        _taskStatus = new Category();
        _taskStatus.setValue(in.readInt());
        _progressValue = in.readString();
        _assignedQnrID = in.readString();
        _apptCSN = in.readString();
    }

    public static final Creator<TaskInstance> CREATOR = new Creator<TaskInstance>() {
        @Override
        public TaskInstance createFromParcel(Parcel in) {
            return new TaskInstance(in);
        }

        @Override
        public TaskInstance[] newArray(int size) {
            return new TaskInstance[size];
        }
    };

    public NotificationGroup getBucket() {
        return _bucket;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(taskData, flags);

        TodoUtil.writeDate(dest, getDueDateTime());

        dest.writeString(_taskInstant);
        dest.writeString(_groupID);

        boolean[] bools = new boolean[] {
          _actionable, pinned
        };
        dest.writeBooleanArray(bools);

        dest.writeParcelable(_bucket, flags);
        // Stored as an int, which the parcel constructor reads back with readInt.
        dest.writeInt((int)_taskStatus.getValue());
        dest.writeString(_progressValue);
        dest.writeString(_assignedQnrID);
        dest.writeString(_apptCSN);
    }
}
