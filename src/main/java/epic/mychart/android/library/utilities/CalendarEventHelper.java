package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.Date;
import java.util.TimeZone;

/**
 * Provides helper methods for working with the calendar for an appointment.
 *
 */
public class CalendarEventHelper {

    private CalendarEventHelper() {

    }

    /**
     * Generates an intent for creating a calendar event with the appropriate parameters for the given appointment.
     *
     * @param appointment The appointment to make a calendar event for.
     * @param showDetail A flag indicating if the event should include appointment detail (true) or not (false).
     * @return An intent specifying the calendar event.
     */
    public static Intent createCalendarIntent(Activity activity, Appointment appointment, boolean showDetail) {
        boolean isAdmission = appointment.isAdmission();

        //Prefer the arrival date first
        Date startDate = appointment.getArrivalDate();
        // Any of these flags makes the event all-day, and the arrival date is then ignored.
        boolean timeTbd = appointment.isTimeTbd() || appointment.isDateOnly() || appointment.isMultiDay() || appointment.isAllDay();
        String title = appointment.getTitle(activity);

        //If we don't have a start date, use the one listed
        if (startDate == null || timeTbd) {
            // When there is no arrival date, or the event is all-day, the scheduled appointment
            // date is used.
            startDate = appointment.getAppointmentDate();
        }

        TimeZone timeZone = appointment.getTimeZone();

        long startTimeMillis;
        if (!timeTbd) {
            startTimeMillis = startDate.getTime();
        } else {
            //Shift the start into the device timezone, adding 1 millisecond when the
            //time in the appointment timezone falls exactly on a day boundary
            long gmtOffset = timeZone.getOffset(startDate.getTime());
            long addToTime = startDate.getTime() + gmtOffset;
            long localTimezoneOffset = -(long) TimeZone.getDefault().getOffset(startDate.getTime());
            long localTime = localTimezoneOffset + addToTime;

            // One day is 86,400,000 ms; a midnight start in the appointment zone is pushed 1 ms
            // later.
            if (addToTime % (60 * 60 * 24 * 1000) == 0) {
                startTimeMillis = localTime + 1;
            } else {
                startTimeMillis = localTime;
            }

            // All-day events are sent in the device time zone to match the shifted start time.
            timeZone = TimeZone.getDefault();
        }

        int duration = 0;
        // Admissions keep duration 0 and are handled separately when the end time is set.
        if (!appointment.isAdmission()) {
            if (appointment.getDuration() > 0 && appointment.hasKnownDuration()) {
                duration = appointment.getDuration();
            }
            else {
                // An unknown or zero duration defaults to 60 minutes.
                duration = 60;
            }
        }

        StringBuilder description = new StringBuilder();

        Provider provider = appointment.getProvider();
        Department department = appointment.getDepartment();
        String providerName = provider != null ? provider.getName() : "";
        String location = "";


        if (AppointmentDisplayManager.shouldShowArrivalDescription(appointment)) {
            String arrivalDescriptionText = AppointmentDisplayManager.getArrivalDescription(activity, appointment);
            if (!TextHelper.isEmpty(arrivalDescriptionText)) {
                description.append(arrivalDescriptionText);
                description.append("\n");
            }
        }
        if (!appointment.isTimeTbd() && !appointment.isArrivalTimeHidden()) {
            String arrivalTimeText = AppointmentDisplayManager.getArrivalTimeText(activity, appointment);
            if (!arrivalTimeText.isEmpty()) {
                description.append(activity.getString(R.string.wp_appointment_calendar_appointment_time, arrivalTimeText));
            }
        }

        //Full title, only used when not empty
        String fullTitle;
        // For a proxy, the title names the patient being viewed; an empty result keeps the plain
        // appointment title.
        if (WPUser.getCurrentUser().isInProxyContext()) {
            String pendingPatient = WPUser.getCurrentPerson() != null ? WPUser.getCurrentPerson().getFullname() : null;
            if (isAdmission && !StringUtils.isNullOrEmpty(pendingPatient)) {
                //Proxy Admission Title
                fullTitle = activity.getString(R.string.wp_appointment_calendar_title_for_inpatient_subject, title, pendingPatient);
            } else if (!StringUtils.isNullOrEmpty(providerName) && !StringUtils.isNullOrEmpty(pendingPatient)) {
                //General Proxy Title
                fullTitle = activity.getString(R.string.wp_appointment_calendar_title_proxy, title, providerName, pendingPatient);
            } else if (!StringUtils.isNullOrEmpty(pendingPatient)) {
                //No Provider Proxy Title
                fullTitle = activity.getString(R.string.wp_appointment_calendar_title_proxy_no_provider, title, pendingPatient);
            } else {
                //Keep the appointment title
                fullTitle = "";
            }
        } else if (isAdmission) {
            //Admission keeps the appointment title
            fullTitle = title;
        } else if (!StringUtils.isNullOrEmpty(providerName)) {
            //General Title
            fullTitle = activity.getString(R.string.wp_appointment_calendar_title, title, providerName);
        } else {
            //Keep the appointment title
            fullTitle = "";
        }
        if (!StringUtils.isNullOrEmpty(fullTitle)) {
            title = fullTitle;
        }

        //Building the location
        if (isAdmission) {
            //Hospital Address
            location = appointment.getHospitalLocation().getAddress();
        } else if(!appointment.isTelehealth()){
            //If not telehealth (with a department), use the address
            if (department != null) {
                location = department.getAddress();
            }
        }

        //Difference between hiding and showing detail
        if (showDetail) {
            if (!appointment.isTelehealth() && department != null) {
                String arrivalInstructions = department.getArrivalInstructions();
                if (!TextHelper.isEmpty(arrivalInstructions)) {
                    if (description.length() > 0) {
                        description.append("\n");
                    }
                    description.append(activity.getString(R.string.wp_futureappointment_event_description_arrival_location, arrivalInstructions));
                }
            }

            //Departments contain the contact info.
            if (department != null) {
                // providerName is reused from here on to hold the department phone number.
                providerName = StringUtils.formatForBidi(department.getPhoneNumber());
            } else {
                providerName = "";
            }

            //Disable contact info for video visits.
            boolean isVideoVisit = appointment.isVideoVisit();
            if (!isVideoVisit && !TextHelper.isEmpty(providerName)) {
                if (description.length() > 0) {
                    description.append("\n");
                }
                description.append(activity.getString(R.string.wp_futureappointment_event_description_phone, providerName));
            }

            //Real detail, use visittypename and don't override the title.
            if (description.length() > 0) {
                description.append("\n");
            }
            description.append(appointment.getVisitTypeName());
        } else {
            //Return the low detail string based on whether patient or proxy
            title = getNoDetailTitle(activity, appointment);

            //Default, no detail description
            if (description.length() > 0) {
                description.append("\n");
            }
            description.append(activity.getString(R.string.wp_futureappointment_event_description_lowdetail,
                    WebServer.getCurrentServer().getMyChartBrandName()));

            //Low detail events have no location
            location = "";
        }

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description.toString());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeMillis);
        intent.putExtra(CalendarContract.Events.DTSTART, startTimeMillis);

        if (timeTbd) {
            intent.putExtra(CalendarContract.Events.ALL_DAY, true);
        } else if (duration > 0 || isAdmission) {
            if (!isAdmission) {
                // The end is measured from the appointment date, not the arrival date used for the
                // start; for example 30 minutes adds 1,800,000 ms.
                startTimeMillis = appointment.getAppointmentDate().getTime() + 60000 * duration;
            }
            // For admissions the start time doubles as the end, so the event has zero length.
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTimeMillis);
            intent.putExtra(CalendarContract.Events.DTEND, startTimeMillis);
            // The duration is in minutes as a plain int.
            intent.putExtra(CalendarContract.Events.DURATION, duration);
        }

        // Set the event time zone
        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

        if (!TextHelper.isEmpty(location)) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        }

        return intent;
    }

    private static String getNoDetailTitle(Context context, Appointment appointment){
        MyChartPerson pendingPatient = WPUser.getCurrentPerson();
        String patientName = null;
        boolean isCloseContact = false;
        if(pendingPatient != null) {
            patientName = pendingPatient.getFullname();
            // The PREADMISSION security point decides whether admissions get their own no-detail
            // title.
            isCloseContact = pendingPatient.hasSecurityPoint("PREADMISSION");
        }
        String noDetailTitle;
        // A proxy with a blank patient name falls through to the patient titles.
        if(WPUser.getCurrentUser().isInProxyContext() && !StringUtils.isBlank(patientName)){
            if(appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD){
                noDetailTitle = context.getString(R.string.wp_appointment_no_detail_ld_proxy, patientName);
            } else if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission && isCloseContact){
                noDetailTitle = context.getString(R.string.wp_appointment_no_detail_admission_proxy, patientName);
            } else {
                noDetailTitle = context.getString(R.string.wp_appointment_no_detail_proxy, patientName);
            }
        } else {
            if(appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD){
                noDetailTitle = context.getString(R.string.wp_appointment_no_detail_ld);
            } else if (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission && isCloseContact){
                noDetailTitle = context.getString(R.string.wp_appointment_no_detail_admission);
            } else {
                noDetailTitle = context.getString(R.string.wp_appointment_default_calendar_event_title);
            }

        }
        return noDetailTitle;
    }

    /**
     * Displays a dialog to the user asking whether they would like to add an event with high or low detail to their calendar.
     *
     * @param context The context to show the dialog with.
     * @param masterOptionListener The listener to handle response to the dialog.
     */
    public static void showDetailLevelPrompt(Context context, final CalendarOptionListener masterOptionListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] options = {context.getString(R.string.wp_futureappointment_alert_addtocalendar_details),
                            context.getString(R.string.wp_futureappointment_alert_addtocalendar_summary)};
        builder.setTitle(R.string.wp_futureappointment_addtocalendar)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is full detail and item 1 is summary, matching the order of
                        // options.
                        switch (which) {
                            case 0:
                                masterOptionListener.onDetailLevelSelected(true);
                                break;
                            case 1:
                                masterOptionListener.onDetailLevelSelected(false);
                                break;
                            default:
                                masterOptionListener.onCancel();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface cancelledDialog) {
                masterOptionListener.onCancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A listener interface for responding to actions on the "Add To Calendar" dialog.
     */
    public interface CalendarOptionListener {
        void onDetailLevelSelected(boolean showDetail);
        void onCancel();
    }
}
