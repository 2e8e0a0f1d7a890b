/*
 * Gathers static helpers that the to-do screens share. They cover permission checks that read
 * security points and organization features from a PatientContext, and display text for
 * appointments, health advisories, recurrences, reminder groups and medications. They also cover
 * time zone adjustment of task dates, Parcel encoding of dates, and view helpers for row
 * visibility and drawable tinting. Most permission checks go through the private hasSecurityPoint,
 * which reads the point from the proxied patient when the context is a proxy and from the
 * logged-in user otherwise. Display helpers fall back step by step to resource strings when
 * organization or model values are blank, and readDate and writeDate must be paired in the same
 * field order because they share -1 as the null marker.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.util.MutableInt;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedicationBucket;
import com.brivitra.patientengagement.todo.models.MedicationGroup;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.PatientFriendlyName;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskDetails;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskInstanceGroup;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.tasks.TaskListAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A utility class that provides functionality that spans multiple models/views
 */
public class TodoUtil {

    /**
     * Reads the personalize-time point straight from the logged-in user's own patient record, not
     * through the proxy-aware hasSecurityPoint. A proxy session is therefore judged on the user's
     * patient, unlike hasPersonalizeTimePoint, which checks the same point on the proxied patient.
     */
    public static boolean canPersonalizeTaskTime(PatientContext context) {
        //If context is null or no user is logged in then we should hide personalize items
        if (context == null || context.getUser() == null) {
            return false;
        }

        IPEPerson patient = context.getUser().getPatient();
        if (patient == null) {
            return false;
        }

        return patient.hasSecurityPoint("ASSIGNEDTASKSPERSONALIZETIME");
    }

    /**
     * Same point as canPersonalizeTaskTime, but resolved through hasSecurityPoint, so a proxy
     * context checks the proxied patient and a null context gives false.
     */
    public static boolean hasPersonalizeTimePoint(PatientContext context) {
        return TodoUtil.hasSecurityPoint(context, "ASSIGNEDTASKSPERSONALIZETIME");
    }

    public static boolean canMakeAppointment(PatientContext patientContext) {
        return TodoUtil.hasSecurityPoint(patientContext, "MAKEAPPT");
    }

    public static boolean canManagePatientCreatedTasks(PatientContext context) {
        // The null check inside isPatientCreatedTaskEnabled short-circuits this chain, so
        // isPatientProxy is only reached with a non-null context; proxies can never manage
        // patient-created tasks even when both other checks pass.
        return isPatientCreatedTaskEnabled(context) && canActOnPatientCreatedTasks(context) && !context.isPatientProxy();
    }

    public static boolean canMarkHealthMaintenanceComplete(PatientContext context) {
        return TodoUtil.hasSecurityPoint(context, "HMMARKASCOMPLETE");
    }

    public static boolean canScheduleHealthReminder(PatientContext context) {
        return TodoUtil.hasSecurityPoint(context, "HEALTHREMINDERSCHEDULE");
    }

    public static boolean canReviewAppointment(PatientContext context) {
        return TodoUtil.hasSecurityPoint(context, "APPTREVIEW");
    }

    public static boolean canViewHealthReminders(PatientContext patientContext_) {
        return TodoUtil.hasSecurityPoint(patientContext_, "HEALTHREMINDERS");
    }

    /**
     * Check if the patient created task feature is enabled or not
     *
     * @param context the patient context object
     * @return true if the organization has the patient created task feature and the patient may view
     * patient created tasks: through the PATIENTCREATEDTASKSVIEW security point when the organization
     * uses patient created task security points, otherwise through the ASSIGNEDTASKS security point
     */
    public static boolean isPatientCreatedTaskEnabled(PatientContext context) {
        // A null context returns false before the organization is read.
        if (context == null)
            return false;
        IPEOrganization organization = context.getOrganization();
        // The organization feature for patient-created task security points picks which point is
        // tested; the PATIENT_CREATED_TASK feature must be on in either case.
        return organization != null && ((organization.isFeatureAvailable(SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS)
                ? TodoUtil.hasSecurityPoint(context, "PATIENTCREATEDTASKSVIEW") : TodoUtil
                .hasAssignedTasksPoint(context)) && organization.isFeatureAvailable(SupportedFeature.PATIENT_CREATED_TASK));
    }

    public static boolean canViewAssignedTasks(PatientContext context) {
        return TodoUtil.hasSecurityPoint(context, "ASSIGNEDTASKS");
    }

    public static boolean hasAssignedTasksPoint(PatientContext context) {
        return TodoUtil.hasSecurityPoint(context, "ASSIGNEDTASKS");
    }

    /**
     * True only when the context and its organization are present and the organization has
     * task-type notifications turned on.
     */
    public static boolean isTaskTypeNotificationsAvailable(PatientContext context) {
        return context != null && context.getOrganization() != null
                && context.getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TASK_TYPE_NOTIFICATIONS);
    }

    /**
     * Gets the time zone info of the device's default time zone
     *
     * @return current time zone info
     */
    public static TimeZoneInfo getCurrentTimeZoneInfo() {
        // Builds the info from the device's current default zone ID, so the result changes if the
        // user changes the device zone.
        return new TimeZoneInfo(TimeZone.getDefault().getID());
    }

    /**
     * Same device zone as getCurrentTimeZoneInfo, but evaluated at the given date, so
     * adjustDateForTimeZone can take the offset that applied at a fixed past date rather than
     * today.
     */
    protected static TimeZoneInfo getTimeZoneInfoForDate(Date date) {
        return new TimeZoneInfo(TimeZone.getDefault().getID(), date);
    }

    /**
     * Gets the user-facing To Do Title to be displayed
     *
     * @param context : Android Application context
     * @return  : User facing To Do Title to be displayed
     */
    public static String getTodoTitle(Context context) {
        String todoFaceName = ((context == null || ContextProvider.getInstance().getContext() == null || ContextProvider.getInstance().getContext().getOrganization() == null) ? "" : (ContextProvider.getInstance().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.TODO)));
        // The resource fallback needs a Context, so a null context returns the empty string
        // instead.
        if(context != null && StringUtils.isBlank(todoFaceName)) {
            todoFaceName = context.getResources().getString(R.string.wp_todo_title);
        }
        return todoFaceName;
    }

    /**
     * Picks a recurrence label for a patient-created task, with non-recurring checked before the
     * recurrence object is read, and returns null when a recurring task has no recurrence.
     */
    public static String getRecurrenceText(Context context_, PatientCreatedTask task_) {
        if (task_.isNonRecurring()) {
            return context_.getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
        } else if (task_.getRecurrence() == null) {
            return null;
        } else if (task_.getRecurrence().getIntervalInDays() % 7 == 0) {
            return context_.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_weeks,
                    task_.getRecurrence().getIntervalInDays() / 7, task_.getRecurrence().getIntervalInDays() / 7);
        } else {
            return context_.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_days,
                    task_.getRecurrence().getIntervalInDays(), task_.getRecurrence().getIntervalInDays());
        }
    }

    /**
     * Builds the e-visit title from the organization's custom e-visit name, or the resource name
     * when there is no organization, plus the reason for visit.
     */
    private static String getEVisitTitle(Appointment appointment_, Context context_) {
        EVisit eVisit = appointment_.getEVisit();
        String reasonForVisit = eVisit.getReasonForVisit();
        IPEOrganization organization = ContextProvider.getInstance().getContext().getOrganization();
        String eVisitName;
        if (organization != null) {
            eVisitName = organization.getCustomString(context_, IPEOrganization.OrganizationCustomString.EVISIT_NAME);
        } else {
            eVisitName = context_.getString(R.string.wp_futureappointment_evisit_name);
        }
        // The e-visit status depends on whether the parent appointment is completed, so the same
        // e-visit can fall into different cases before and after completion.
        switch (eVisit.getEVisitStatus(appointment_.getStatus() == Appointment.AppointmentStatus.COMPLETED)) {
            case NEW_MESSAGE:
                return context_.getString(R.string.wp_todo_evisit_unread_response, eVisitName, reasonForVisit);
            // All four of these statuses share the submitted wording.
            case SUBMITTED:
            case UNDER_REVIEW:
            case READ_MESSAGE:
            case DELETED_RESPONSE:
                return context_.getString(R.string.wp_todo_evisit_submitted, eVisitName, reasonForVisit);
            default:
                // A provider-initiated e-visit gets its own wording only while the appointment is
                // not in progress; once in progress it reads like any unsubmitted e-visit.
                if (eVisit.isProviderInitiated() && appointment_.getStatus() != Appointment.AppointmentStatus.IN_PROGRESS) {
                    return context_.getString(R.string.wp_todo_evisit_pinit, eVisitName, reasonForVisit);
                }
                return context_.getString(R.string.wp_todo_evisit_not_submitted, eVisitName, reasonForVisit);
        }
    }


    /**
     * Returns the short zone label for an appointment at the given date, using the device zone
     * when the appointment asks for it or has no zone.
     */
    static String getDisplayTimeZoneName(Appointment appt_, Date date) {
        TimeZone tz;
        if (appt_.shouldUseDeviceTimeZone()) {
            tz = TimeZone.getDefault();
        } else {
            tz = appt_.getTimeZone();
        }
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        // Zones without daylight time always use the standard name; others pick the daylight name
        // only if the given date falls inside daylight time.
        boolean daylight = false;
        if (tz.useDaylightTime()) {
            daylight = tz.inDaylightTime(date);
        }
        return tz.getDisplayName(daylight, TimeZone.SHORT, LocaleUtil.getCurrentJavaLocale());
    }

    /**
     * Returns the localized last-done text, or an empty string when there is no last-done date or
     * the advisory is addressed or completed; those two statuses already show the last-done date
     * through applyHealthAdvisoryStatus.
     */
    public static String getHealthAdvisoryLastDone(HealthAdvisory advisory_, Context context_) {
        String healthAdvisoryStatus = "";
        HealthAdvisory.HealthStatus status = advisory_.getStatus();
        if (advisory_.getLastDoneDate() != null && status != HealthAdvisory.HealthStatus.ADDRESSED && status != HealthAdvisory.HealthStatus.COMPLETED) {
            healthAdvisoryStatus = context_.getString(R.string.wp_todo_healthAdvisory_last_done_on, DateUtil.formatDate(advisory_.getLastDoneDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
        }
        return healthAdvisoryStatus;
    }

    /**
     * Maps a reminder group to a localized name by comparing its ID with each default group ID in
     * turn. Any ID that matches none of them uses the group's own name, and a null group gives an
     * empty string.
     */
    public static String getNotificationGroupName(NotificationGroup group_, Context context_) {
        String groupName = "";
        if (group_ == null) {
            return "";
        }

        if (NotificationGroup.DefaultGroup.MORNING.getId() == group_.getId()) {
            groupName = context_.getString(R.string.wp_todo_reminder_group_morning);
        } else if (NotificationGroup.DefaultGroup.MIDDAY.getId() == group_.getId()) {
            groupName = context_.getString(R.string.wp_todo_reminder_group_midday);
        } else if (NotificationGroup.DefaultGroup.AFTERNOON.getId() == group_.getId()) {
            groupName = context_.getString(R.string.wp_todo_reminder_group_afternoon);
        } else if (NotificationGroup.DefaultGroup.EVENING.getId() == group_.getId()) {
            groupName = context_.getString(R.string.wp_todo_reminder_group_evening);
        } else if (NotificationGroup.DefaultGroup.BEDTIME.getId() == group_.getId()) {
            groupName = context_.getString(R.string.wp_todo_reminder_group_bedtime);
        } else if (NotificationGroup.DefaultGroup.AS_NEEDED.getId() == group_.getId()) {
            groupName = context_.getString(R.string.wp_todo_reminder_group_as_needed);
        } else if (NotificationGroup.DefaultGroup.ANYTIME.getId() == group_.getId()) {
            groupName = context_.getString(R.string.wp_todo_reminder_group_byendofday);
        } else if (NotificationGroup.DefaultGroup.OTHER.getId() == group_.getId()) {
            groupName = context_.getString(R.string.wp_todo_reminder_group_other);
        } else {
            groupName = group_.getName();
        }

        return groupName;
    }

    /**
     * Get the display String for the item.
     */
    public static String getTaskItemTitle(TaskList.TaskBase taskBase_, Context context_, PatientContext patientContext_) {
        // Delegates to getTitleForItem with the data object the list entry wraps.
        return getTitleForItem(taskBase_.getData(), context_, patientContext_);
    }


    /**
     * Chooses the title by the runtime type of the item, and returns an empty string for any type
     * not listed here.
     */
    public static String getTitleForItem(Object o_, Context context_, PatientContext patientContext_) {
        if (o_ instanceof Appointment) {
            return getAppointmentTitle((Appointment) o_, context_);
        } else if (o_ instanceof HealthAdvisory) {
            return ((HealthAdvisory) o_).getName();
        } else if (o_ instanceof TaskInstance) {
            TaskInstance taskInstance = (TaskInstance) o_;
            // Medication administration tasks are titled by the medication's display name
            // (friendly name, name, alternate name or default); other task types use the task data
            // subtitle.
            if (taskInstance.getTaskType() == Task.DocType.MAR) {
                return TodoUtil.MedicationTextUtil.getMedicationName(taskInstance.getTaskData().getMedication(), context_, patientContext_);
            } else {
                return taskInstance.getTaskData().getSubtitle();
            }
        } else if (o_ instanceof MedicationBucket) {
            return context_.getString(R.string.wp_todo_medscoach_medsbucket_title);
        } else if (o_ instanceof MedicationGroup) {
            return ((MedicationGroup) o_).getGroupTitle(context_);
        }

        return "";
    }


    /**
     * Builds a Date for today at the given seconds past midnight: 30600 gives hours 30600 / 3600 =
     * 8 and minutes 30600 % 3600 / 60 = 30, so 08:30 on the current date.
     */
    public static Date getTimeOfDay(int timeInSeconds_) {
        Calendar cal = Calendar.getInstance();
        int ihours = timeInSeconds_ / 3600;
        int iminutes = timeInSeconds_ % 3600 / 60;
        cal.set(Calendar.HOUR_OF_DAY, ihours);
        cal.set(Calendar.MINUTE, iminutes);
        return cal.getTime();
    }

    /***
     * Function definition to read data from parcel and create Date obj after checking for null value
     *
     * @param p_ The parcel from where we will read the data
     * @return Date object maintained in parcel
     **/
    public static Date readDate(Parcel p_) {
        // Reads one long from the parcel, so it must be called at the same position where
        // writeDate wrote this field.
        long date = p_.readLong();
        Date objDefinedDate = null;
        //-1 indicates that the value is null
        if (date != -1) {
            objDefinedDate = new Date(date);
        }
        return objDefinedDate;
    }

    /**
     * Adjust the date to account for timezone differences such as Daylight savings and differences in time zones between Patient & Organization
     *
     * @param date_          Date to be adjusted
     * @param notifGrp_      NotificationGroup - null if Task is non medications. Non-repeat medication task also has null for NotificationGroup
     * @param patientTzInfo_ Patient's timezone info
     * @param myCTzInfo_     MyChart's timezone info
     * @return new Date that is adjusted
     */
    public static Date adjustDateForTimeZone(Date date_, NotificationGroup notifGrp_, TimeZoneInfo patientTzInfo_, TimeZoneInfo myCTzInfo_) {
        if (date_ == null)
            return null;

        // Adds the patient's offset to the date and then subtracts the device zone's current
        // offset, giving the date used below to decide which day the group time falls on.
        long serverNowUTCMillis = date_.getTime() + patientTzInfo_.getOffsetMillis();
        Date serverNowUTC = new Date(serverNowUTCMillis);
        Date myCNowDateTime_ = new Date(serverNowUTC.getTime() - getCurrentTimeZoneInfo().getOffsetMillis());
        long tzAdj;
        // A group ID of 0 is treated like no group, so those tasks take the plain offset shift in
        // the else branch.
        if (notifGrp_ != null && notifGrp_.getId() != 0) {
            // A personalized group time takes priority over the group's default time.
            Date notifGroupTZ = notifGrp_.getPersonalizedTime();
            if (notifGroupTZ == null) {
                notifGroupTZ = notifGrp_.getDefaultTime();
            }

            // A fixed reference date is parsed so the group time can be corrected by the device
            // zone's offset as it stood at that date; if parsing fails the current time is used
            // instead.
            final DateFormat standardDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
            Date firstDate;
            try {
                firstDate = standardDateFormat.parse("1840-12-31T00:00:00+0000");
            } catch (ParseException e) {
                firstDate = new Date();
            }

            TimeZoneInfo patientTimeZoneForFirstDate = getTimeZoneInfoForDate(firstDate);
            notifGroupTZ = new Date(notifGroupTZ.getTime() - patientTimeZoneForFirstDate.getOffsetMillis());

            // Offset of MyChart's timezone from GMT time
            TimeZoneInfo myCTzInfo = getCurrentTimeZoneInfo();

            // Keeps only the group time's distance from its own start of day, then corrects it by
            // the second given zone's offset and the device zone's current offset.
            Date dateStartOfDay = DateUtil.getStartOfDay(notifGroupTZ);
            long difference = notifGroupTZ.getTime() - dateStartOfDay.getTime();
            long timeDifference = (difference - myCTzInfo_.getOffsetMillis() + myCTzInfo.getOffsetMillis());

            // The corrected time of day is laid on the start of the day computed above, so the
            // result is always that day plus a time-of-day offset.
            Date todayDate = DateUtil.getStartOfDay(myCNowDateTime_);

            return new Date(todayDate.getTime() + timeDifference);
        } else {
            // Shifts by the difference of the two offsets: with a patient offset of 3,600,000 ms
            // and a second offset of 0, the date moves 3,600,000 ms (one hour) later.
            tzAdj = patientTzInfo_.getOffsetMillis() - myCTzInfo_.getOffsetMillis();
            Date adjustedDate = new Date(date_.getTime() + tzAdj);
            return adjustedDate;
        }
    }

    /**
     * Returns the fully visible taskInstances of the recycler view
     * @param recyclerView_ RecyclerView object
     * @return list of task instances, or null if the adapter is not a task list adapter
     */
    public static List getVisibleTaskInstances(RecyclerView recyclerView_) {
        // Only a TaskListAdapter can supply items by position, so any other adapter returns null
        // rather than an empty list.
        if (!(recyclerView_.getAdapter() instanceof TaskListAdapter)) {
            return null;
        }

        List<TaskInstance> viewableInstances = new ArrayList<>();
        TaskListAdapter adapter = (TaskListAdapter) recyclerView_.getAdapter();
        int itemCount = adapter.getItemCount();

        for (int i=0; i<itemCount; i++) {
            // The lookup returns null for positions without a bound view. Those rows are skipped, so
            // off-screen items are never counted.
            RecyclerView.ViewHolder holder = recyclerView_.findViewHolderForAdapterPosition(i);

            if (holder != null && isViewFullyVisible(holder.itemView, recyclerView_)) {
                Object item = adapter.getItem(i);
                if (item instanceof TaskInstance) {
                    viewableInstances.add((TaskInstance)item);
                } else if (item instanceof MedicationGroup) {
                    viewableInstances.addAll(((TaskInstanceGroup) item).getTaskInstances());
                }
            }
        }

        return viewableInstances;
    }

    /**
     * Show toast for Server error
     *
     * @param activity_ : Android activity to show the toast in
     */
    public static void showServerError(Activity activity_) {
        // A null activity shows nothing, so callers may pass an activity that has already gone
        // away.
        if (activity_ != null) {
            ToastUtil.makeText(activity_, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * Function definition to defined Date obj to write in parcel object
     *
     * @param p_ Date obj & parcel to hold the input data
     **/
    public static void writeDate(Parcel p_, Date date_) {
        if (date_ != null) {
            p_.writeLong(date_.getTime());
        }else{
            p_.writeLong(-1);
        }
    }

    /**
     * Generates the status with colors for a HealthAdvisory instance
     *
     * @param healthAdvisory_ :  instance of the HealthAdvisory object
     * @param context_ : Android Application context
     * @param healthTextBuffer_ : String builder for health text status
     * @param healthAdvisoryDate_ : String builder for date
     * @param healthAlertStatusColor_ : Mutable int object that holds the color
     * @param tempBuffer_ : String Builder that is cleared when the advisory has a submitted time
     */
    public static void applyHealthAdvisoryStatus(HealthAdvisory healthAdvisory_, Context context_, StringBuilder healthTextBuffer_, StringBuilder healthAdvisoryDate_, MutableInt healthAlertStatusColor_, StringBuilder tempBuffer_) {
        healthTextBuffer_.setLength(0);
        healthAdvisoryDate_.setLength(0);

        final String customText = healthAdvisory_.getCustomText();
        final HealthAdvisory.HealthStatus healthStatus = healthAdvisory_.getStatus();

        //Check if it has been submitted - value in HealthMaintenanceSubmittedTime field
        boolean healthSubmitTimeExist = (healthAdvisory_.getSubmittedTime() != null && healthAdvisory_.getSubmittedTime().hasDate());
        // A submitted time takes priority over every status, so a submitted advisory always shows
        // the submitted date and no status color.
        if (healthSubmitTimeExist) {
            tempBuffer_.setLength(0);
            Date submit_time = healthAdvisory_.getSubmittedTime().getDate();

            healthAdvisoryDate_.append(DateUtil.formatDate(submit_time, DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
            // If formatting gives a blank date, the status text stays empty instead of showing a
            // sentence with no date.
            if (!StringUtils.isBlank(healthAdvisoryDate_)) {
                healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_last_submitted, healthAdvisoryDate_));
            } else {
                healthTextBuffer_.setLength(0);
            }
        } else {
            // If it's in OverDue or Due status, show the CustomText
            if (!StringUtils.isBlank(customText) && (healthStatus == HealthAdvisory.HealthStatus.OVERDUE || healthStatus == HealthAdvisory.HealthStatus.DUE)) {
                healthTextBuffer_.append(healthAdvisory_.getCustomText());

                // The literal text "<blank>", in any letter case, means no text should be shown,
                // while the due or overdue color is still applied.
                if (healthTextBuffer_.toString().equalsIgnoreCase("<blank>")) {
                    healthTextBuffer_.setLength(0);
                }

                if (healthStatus == HealthAdvisory.HealthStatus.OVERDUE) {
                    healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_Overdue;
                } else {
                    healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_Due;
                }
            } else {
                // Else show custom text based on Health Advisory status
                switch (healthStatus) {
                    case OVERDUE:
                        healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_Overdue;
                        healthAdvisoryDate_.append(DateUtil.formatDate(healthAdvisory_.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                        // A blank due date switches to the wording that has no date; the same
                        // pattern repeats for each dated status below.
                        if (StringUtils.isBlank(healthAdvisoryDate_)) {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_not_due_yet));
                        } else {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_overdue_since, healthAdvisoryDate_));
                        }
                        break;

                    case DUE:
                        healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_Due;
                        healthAdvisoryDate_.append(DateUtil.formatDate(healthAdvisory_.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                        // A due advisory without a formatted due date is left with empty status
                        // text.
                        if (!StringUtils.isBlank(healthAdvisoryDate_)) {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_due_since, healthAdvisoryDate_));
                        }
                        break;

                    case DUE_SOON:
                        healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_DueSoon;
                        healthAdvisoryDate_.append(DateUtil.formatDate(healthAdvisory_.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                        if (StringUtils.isBlank(healthAdvisoryDate_)) {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_due_soon));
                        } else {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_due_on, healthAdvisoryDate_));
                        }
                        break;

                    // Postponed advisories show the postponed-until date rather than the due date.
                    case POSTPONED:
                        healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_Postponed;
                        healthAdvisoryDate_.append(DateUtil.formatDate(healthAdvisory_.getPostponedUntil(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                        if (StringUtils.isBlank(healthAdvisoryDate_)) {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_postponed));
                        } else {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_postponed_until, healthAdvisoryDate_));
                        }
                        break;

                    case NOT_DUE:
                        healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_NotDue;
                        healthAdvisoryDate_.append(DateUtil.formatDate(healthAdvisory_.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                        if (StringUtils.isBlank(healthAdvisoryDate_)) {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_not_due));
                        } else {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_not_due_until, healthAdvisoryDate_));
                        }
                        break;

                    // Addressed and completed advisories show the last-done date instead of a due
                    // date.
                    case ADDRESSED:
                        healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_Addressed;
                        healthAdvisoryDate_.append(DateUtil.formatDate(healthAdvisory_.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                        if (StringUtils.isBlank(healthAdvisoryDate_)) {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_addressed));
                        } else {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_addressed_on, healthAdvisoryDate_));
                        }
                        break;

                    case COMPLETED:
                        healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_Completed;
                        healthAdvisoryDate_.append(DateUtil.formatDate(healthAdvisory_.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                        if (StringUtils.isBlank(healthAdvisoryDate_)) {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_completed));
                        } else {
                            healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_completed_on, healthAdvisoryDate_));
                        }
                        break;

                    // Aged-out and excluded advisories share the never-due color and undated
                    // not-due text, and no date is formatted for them.
                    case AGED_OUT:
                    case EXCLUDED:
                        healthAlertStatusColor_.value = R.color.wp_HealthAdvisory_NeverDue;
                        healthTextBuffer_.append(context_.getString(R.string.wp_todo_healthAdvisory_not_due));
                        break;

                    default:
                        // Any other status uses the server-provided status text when it is not
                        // blank, and sets no color.
                        if (!StringUtils.isBlank(healthAdvisory_.getStatusText())) {
                            healthTextBuffer_.append(healthAdvisory_.getStatusText());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Treats a view as fully visible only when it is shown, both heights are non-zero, and its top
     * and bottom both lie within the parent's drawing rectangle; getY is measured in the parent's
     * coordinates, as the drawing rectangle is.
     */
    private static boolean isViewFullyVisible(View view_, View parent_) {
        Rect scrollBounds = new Rect();
        parent_.getDrawingRect(scrollBounds);
        if (view_.getVisibility() == View.VISIBLE && view_.getHeight() != 0 && parent_.getHeight() != 0) {
            float top = view_.getY();
            float bottom = top + view_.getHeight();
            return scrollBounds.top <= top && scrollBounds.bottom >= bottom;
        } else {
            return false;
        }
    }

    public static boolean canShowPersistentQuestionnaires(PatientContext patientContext) {
        // Every condition must hold: the organization and patient exist, the persistent
        // questionnaire feature is on, the patient can view and act on assigned tasks, and the
        // patient is not admitted.
        return patientContext != null
                && patientContext.getOrganization() != null
                && patientContext.getPatient() != null
                && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PERSISTENT_QUESTIONNAIRES)
                && hasAssignedTasksPoint(patientContext)
                && canActOnAssignedTasks(patientContext)
                && !patientContext.getPatient().isAdmitted();
    }

    /**
     * Central permission lookup: a null context is denied, a proxy context reads the point from
     * the proxied patient (denied if that patient is missing), and any other context reads it from
     * the logged-in user.
     */
    private static boolean hasSecurityPoint(PatientContext patientContext, String securityPoint) {
        if (patientContext == null) {
            return false;
        } else if (patientContext.isPatientProxy()) {
            IPEPerson proxyPatient = patientContext.getPatient();
            if (proxyPatient != null) {
                return proxyPatient.hasSecurityPoint(securityPoint);
            }
            return false;
        } else {
            return patientContext.getUser().hasSecurityPoint(securityPoint);
        }
    }

    public static boolean isTaskEditable(TaskDetails task, PatientContext patientContext) {
        // Patient-created tasks are gated by the patient-created act-on rules; all other tasks use
        // the assigned-task act-on point.
        return task.isPatientCreated() ? canActOnPatientCreatedTasks(patientContext) : canActOnAssignedTasks(patientContext);
    }

    /**
     * E-visits get a status-based title. Other appointments use their own title, or build one from
     * their component appointments when that title is blank.
     */
    public static String getAppointmentTitle(Appointment appointment_, Context context_) {
        String appointmentTitle;
        if (appointment_.isEVisit()) {
            appointmentTitle = getEVisitTitle(appointment_, context_);
        } else {
            appointmentTitle = appointment_.getTitle();

            if (StringUtils.isBlank(appointmentTitle)) {
                // For a panel appointment, component titles are used, with the default visit
                // string substituted for any blank one.
                int numAppts = appointment_.getComponentAppointmentCount();
                if (numAppts > 0) {
                    ArrayList<Appointment> listOfAppts = appointment_.getComponentAppointments();
                    String title1 = listOfAppts.get(0).getTitle();
                    if (StringUtils.isBlank(title1)) {
                        title1 = context_.getString(R.string.wp_todo_default_visit_string);
                    }

                    if (numAppts == 1) {
                        appointmentTitle = title1;
                    } else if (numAppts == 2) {
                        String title2 = listOfAppts.get(1).getTitle();
                        if (StringUtils.isBlank(title2)) {
                            title2 = context_.getString(R.string.wp_todo_default_visit_string);
                        }
                        appointmentTitle = context_.getString(R.string.wp_todo_appointment_panel_visit_title_two_component_appointments, title1, title2);
                    } else {
                        // With more than two components only the first title is shown, plus a
                        // count of the rest: for 4 components the second argument is "3".
                        appointmentTitle = context_.getString(R.string.wp_todo_appointment_panel_visit_title_more_than_two_component_appointments, title1, Integer.toString(numAppts - 1));
                    }
                } else {
                    appointmentTitle = context_.getString(R.string.wp_todo_default_visit_string);
                }
            }
        }

        return appointmentTitle;
    }

    public static void showMyChartRef(Context context_) {
        // Looks up the component API registered under this key on the default provider and calls
        // its signOut with the given context; the method shows nothing itself.
        ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class)
                .signOut(context_);
    }

    public static boolean canViewUpcomingOrders(PatientContext patientContext) {
        return TodoUtil.hasSecurityPoint(patientContext, "UPCOMINGORDERS");
    }

    public static boolean canActOnPatientCreatedTasks(PatientContext context) {
        if (context == null) {
            return false;
        }
        IPEOrganization organization = context.getOrganization();
        // Mirrors isPatientCreatedTaskEnabled for acting rather than viewing: with the security
        // point feature on, the patient-created act-on point is needed; otherwise acting on
        // assigned tasks is enough.
        return organization != null
                && ((organization.isFeatureAvailable(SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS)
                ? TodoUtil.hasSecurityPoint(context, "PATIENTCREATEDTASKSACTON") : TodoUtil.canActOnAssignedTasks(context))
                && organization.isFeatureAvailable(SupportedFeature.PATIENT_CREATED_TASK));
    }

    /**
     * Tells the home page that the to-do list changed, so its feed (which shows to-do items) reloads.
     */
    public static void notifyToDoChanged(Context context) {
        // A null context sends nothing.
        if (context != null) {
            BroadcastManager.sendBroadcastAction(context,
                    "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
        }
    }

    public static boolean canActOnAssignedTasks(PatientContext context) {
        return TodoUtil.hasSecurityPoint(context, "ASSIGNEDTASKSACTON");
    }

/************************************************ Sub-utility classes **************************************************************/

    /**
     * Helper class for tinting drawables.
     * This tries to target the individual tinted layer in a LayerDrawable. If that fails, it will tint the entire drawable.
     * To tint a single layer, give that layer the wp_drawable_tintedlayer id.
     */
    public static class DrawableTintUtil {

        /**
         * Tints the layer with the tinted-layer ID when the drawable is a LayerDrawable with more
         * than one layer containing that ID; otherwise the whole drawable is tinted.
         */
        public static Drawable tintDrawable(Drawable drawable_, int colorId_) {
            Drawable tintedLayer = null;
            LayerDrawable layerDrawable = null;
            boolean layerAvailable = false;

            if (drawable_ instanceof LayerDrawable) {
                layerDrawable = (LayerDrawable) drawable_;
                if (layerDrawable.getNumberOfLayers() > 1) {
                    tintedLayer = layerDrawable.findDrawableByLayerId(R.id.wp_drawable_tintedlayer);
                    if (tintedLayer != null) {
                        layerAvailable = true;
                    }
                }
            }

            if (!layerAvailable) {
                tintedLayer = drawable_;
            }

            // Wrapping and mutating before tinting keeps the tint off other drawables that share
            // the same constant state from resources.
            tintedLayer = DrawableCompat.wrap(tintedLayer);
            tintedLayer.mutate();
            // The int is passed straight to setTint, which takes a color value.
            DrawableCompat.setTint(tintedLayer, colorId_);

            if (layerAvailable) {
                // The tinted wrapper replaces the original layer, and the same LayerDrawable
                // instance is returned so callers keep its other layers untouched.
                layerDrawable.setDrawableByLayerId(R.id.wp_drawable_tintedlayer, tintedLayer);
                return layerDrawable;
            } else {
                return tintedLayer;
            }
        }
    }

    /**
     * Takes in a collection and joins all elements as a String
     */
    public static class CollectionJoiner {

        /**
         * A null or empty collection gives an empty string.
         */
        public static String join(Collection<String> stringCollection_, String separator_) {
            if (stringCollection_ == null || stringCollection_.isEmpty()) {
                return "";
            }

            // A blank separator becomes a single space: ["a", "b"] with "" joins to "a b", while
            // with "," it joins to "a,b".
            if (StringUtils.isBlank(separator_)) {
                separator_ = " ";
            }

            StringBuilder joinedStringBuilder = new StringBuilder();
            boolean first = true;
            for (String currString : stringCollection_) {
                // The separator goes before every element except the first, so no separator is
                // left at either end.
                if (first) {
                    first = false;
                } else {
                    joinedStringBuilder.append(separator_);
                }
                joinedStringBuilder.append(currString);
            }

            return joinedStringBuilder.toString();
        }
    }


    /**
     * TextView utility for Appointment Times
     */
    public static class AppointmentTimeUtil {

        /**
         * Returns the formatted time as the first value and a zone label as the second. The label
         * is empty unless a zoned regular appointment is viewed from a device in a different zone.
         */
        public static Pair<String, String> getAppointmentTimePair(Context context_, Appointment appointment_) {
            String formattedTime = "";
            String timeZoneDisplay = "";
            // On-demand is checked before e-visit, so an appointment that is both gets the
            // on-demand text.
            if (appointment_.isOnDemand()) {
                formattedTime = context_.getString(R.string.wp_futureappointment_time_ondemand);
            } else if (appointment_.isEVisit()) {
                EVisit eVisit = appointment_.getEVisit();
                IPEOrganization organization = ContextProvider.getInstance().getContext().getOrganization();
                String eVisitName;
                if (organization != null) {
                    eVisitName = organization.getCustomString(context_, IPEOrganization.OrganizationCustomString.EVISIT_NAME);
                } else {
                    eVisitName = context_.getString(R.string.wp_futureappointment_evisit_name);
                }
                // A provider-initiated e-visit that is not in progress gets an empty time string.
                if (!eVisit.isProviderInitiated() || appointment_.getStatus() == Appointment.AppointmentStatus.IN_PROGRESS) {
                    formattedTime = context_.getString(R.string.wp_futureappointment_time_evisit, eVisitName);
                }
            } else {
                Date displayDate;
                // Shows the arrival time instead of the start time when the appointment asks for
                // it.
                if (appointment_.shouldShowArrivalTime()) {
                    displayDate = appointment_.getArrivalTime();
                } else {
                    displayDate = appointment_.getStartTime();
                }

                TimeZone timeZone = appointment_.getTimeZone();
                if (timeZone != null) {
                    TimeZone formatTimeZone = timeZone;
                    // Appointments marked to use the device zone are formatted in the device zone,
                    // though the label check below still compares against the appointment's own
                    // zone.
                    if (appointment_.shouldUseDeviceTimeZone()) {
                        formatTimeZone = TimeZone.getDefault();
                    }

                    formattedTime = DateUtil.formatDateInTimeZone(displayDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES, formatTimeZone);
                    //Only show TimeZone as text if user is viewing the appointment outside the organization's timezone
                    if (!TimeZone.getDefault().equals(timeZone)) {
                        timeZoneDisplay = TodoUtil.getDisplayTimeZoneName(appointment_, displayDate);
                    }
                } else {
                    // With no appointment zone the time is formatted in the default way and no
                    // zone label is added.
                    formattedTime = DateUtil.formatDate(displayDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                }
            }

            return new Pair<String, String>(formattedTime, timeZoneDisplay);
        }

        /**
         * Returns the location to show for an appointment, which can be null when no source has a
         * value.
         */
        public static String getAppointmentLocation(PatientContext patientContext_, Appointment appointment_) {
            String appointmentLoc = null;
            // An appointment with no components uses its location name; only when that is missing
            // and panel appointments are off does it fall back to the department name.
            if (appointment_ != null && appointment_.getComponentAppointmentCount() == 0) {
                if (appointment_.getLocation() != null && appointment_.getLocation().getName() != null) {
                    appointmentLoc = appointment_.getLocation().getName();
                } else {
                    //Pre-panel Appointment
                    if (!isPanelAppointmentEnabled(patientContext_)) {
                        if (appointment_.getDepartment() != null) {
                            appointmentLoc = appointment_.getDepartment().getName();
                        }
                    }
                }
            } else {
                //Panel Appointment
                appointmentLoc = appointment_.getPanelLocation();
            }

            return appointmentLoc;
        }

        public static boolean isPanelAppointmentEnabled(PatientContext patientContext) {
            return patientContext != null
                    && patientContext.getOrganization() != null
                    && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PANEL_APPOINTMENTS);
        }

        public static boolean isRegularAppointment(Appointment appointment_) {
            // True only when the appointment is neither an e-visit nor on-demand.
            return !appointment_.isEVisit() && !appointment_.isOnDemand();
        }

        public static CharSequence getAppointmentTimeDisplay(Context context_, Appointment appointment_) {
            Pair<String, String> timePair = getAppointmentTimePair(context_, appointment_);
            String appointmentTimeContentString = "";
            // With no zone label the time is shown alone; otherwise the time and label are merged
            // through the with-time-zone format string.
            if(timePair.second.length() == 0) {
                appointmentTimeContentString = timePair.first;
            } else {
                appointmentTimeContentString = context_
                        .getString(R.string.wp_futureappointment_appointment_time_with_time_zone, timePair.first, timePair.second);
            }
            return appointmentTimeContentString;
        }

    }

    /**
     * Utility Methods for Medication Text
     */
    public static class MedicationTextUtil {

        /**
         * Returns true when there is no medication or no name could be shown. Friendly names count
         * only when the organization has the feature; after that the plain name and the alternate
         * name are checked in turn.
         */
        public static Boolean shouldHideMedicationName(Medication medication_, PatientContext patientContext_) {
            Boolean hideMedicationName = true;

            if (medication_ != null) {
                if (patientContext_ != null && patientContext_.getOrganization() != null &&
                        patientContext_.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME) &&
                        hasDisplayableFriendlyName(medication_.getFriendlyNames(), 0)) {
                    hideMedicationName = false;
                } else if (!StringUtils.isBlank(medication_.getName())) {
                    hideMedicationName = false;
                } else if (!StringUtils.isBlank(medication_.getAlternateName())) {
                    hideMedicationName = false;
                }
            }

            return hideMedicationName;
        }

        public static Boolean hasDisplayableFriendlyName(ArrayList<PatientFriendlyName> names_, int index_) {
            boolean displayable = false;

            // Only the entry at the index is checked; a null list or an index past the end gives
            // false.
            if (names_ != null && index_ < names_.size()) {
                PatientFriendlyName name = names_.get(index_);
                // Types "1" and "2" count as displayable even with a blank name, because
                // getFriendlyNameText wraps them in a format string.
                if (name.getType().equals("1") || name.getType().equals("2")) {
                    displayable = true;
                } else if (!StringUtils.isBlank(name.getName())) {
                    displayable = true;
                }
            }
            return displayable;
        }

        public static String getMedicationName(Medication medication_, Context context_, PatientContext patientContext_) {
            String medicationName = "";

            // Friendly names are only tried when the context has an organization with the patient
            // friendly name feature on.
            final boolean friendlyNamesAvailable = (patientContext_ != null && patientContext_.getOrganization() != null &&
                    patientContext_.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME));

            if (friendlyNamesAvailable) {
                // Only the first friendly name is used for the main name;
                // getMedicationSecondaryName uses the second.
                medicationName = getFriendlyNameText(medication_.getFriendlyNames(), 0, context_);
            }

            // Apply the default value
            if (StringUtils.isBlank(medicationName)) {
                medicationName = medication_.getName();
                if (StringUtils.isBlank(medicationName)) {
                    medicationName = medication_.getAlternateName();
                }
            }

            // Apply if all above fail
            if (StringUtils.isBlank(medicationName)) {
                // Last fallback when the friendly name, name and alternate name are all blank, so
                // the result is never blank.
                medicationName = context_.getString(R.string.wp_todo_meds_empty_names_default_title);
            }

            return medicationName;
        }

        /**
         * Returns null when the list is null or too short; types "1" and "2" wrap the name in
         * their own format strings, and any other type returns the name as is.
         */
        public static String getFriendlyNameText(ArrayList<PatientFriendlyName> names_, int index_, Context context_) {
            if (names_ != null && index_ < names_.size()) {
                PatientFriendlyName name = names_.get(index_);
                String resultString;

                if (name.getType().equals("1")) {
                    resultString = context_.getString(R.string.wp_todo_meds_common_name, name.getName());
                } else if (name.getType().equals("2")) {
                    resultString = context_.getString(R.string.wp_todo_meds_generic_name, name.getName());
                } else {
                    resultString = name.getName();
                }
                return resultString;
            } else {
                return null;
            }
        }

        /**
         * A non-blank description wins, with anticoagulants wrapped in the order-instructions
         * string. Without one, the default description appears only when the name is also hidden;
         * otherwise the result is empty.
         */
        public static String getMedicationDescription(Medication medication_, Context context_, PatientContext patientContext_) {
            String resultString = "";
            if (medication_ != null && !StringUtils.isBlank(medication_.getDescription())) {
                if (medication_.isAnticoagulant()) {
                    resultString = context_.getString(R.string.wp_todo_meds_anticoag_order_instructions, medication_.getDescription());
                } else {
                    resultString = medication_.getDescription();
                }

            } else if (shouldHideMedicationName(medication_, patientContext_)) {
                resultString = context_.getString(R.string.wp_todo_meds_empty_default_description);
            }
            return resultString;
        }

        public static String getMedicationSecondaryName(Medication medication_, Context context_, PatientContext patientContext_) {
            String resultString = "";

            // Needs the medication, both contexts and the friendly name feature; otherwise it
            // returns an empty string.
            if (medication_ != null && context_ != null && patientContext_ != null && patientContext_.getOrganization() != null &&
                    patientContext_.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                // Reads the second friendly name; with fewer than two names getFriendlyNameText
                // gives null rather than an empty string.
                resultString = getFriendlyNameText(medication_.getFriendlyNames(), 1, context_);
            }
            return resultString;
        }
    }
}
