/*
 * Runs the arrival check-in page. It reads the CheckInData passed in its arguments, stops
 * refreshes from choosing an appointment to watch, and asks the patient to confirm they are here.
 * Confirming posts an XML CheckInAppointmentRequest with the appointment id and the server's
 * number for the arrival mechanism. The reply and any failure both go to showResult, which picks
 * the title and text and, unless the status is ERROR, marks the appointment arrived and stops
 * monitoring. The Done button then reports that status to the workflow listener and closes the
 * activity; declining records an event, cancels the workflow and closes it.
 */
package epic.mychart.android.library.location.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalActivity;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

/**
 * Arrival check-in page: asks the patient whether they are here for the appointment, checks them
 * in with the server and shows the next step it gives (front desk, take a seat, or its own
 * instructions).
 */
public class AppointmentArrivalCheckInFragment extends ArrivalInfoFragment {
    /**
     * Read from the arguments in onCreate, so it comes back when the fragment is recreated; every
     * later method reads it.
     */
    private CheckInData checkInData;

    /**
     * Creates a new instance of the fragment
     * @param patientContext The context of the patient checking in
     * @param checkInData The appointment and how the arrival was noticed
     * @return A new instance of the fragment
     */
    public static AppointmentArrivalCheckInFragment newInstance(PatientContext patientContext, CheckInData checkInData) {
        AppointmentArrivalCheckInFragment fragment = new AppointmentArrivalCheckInFragment();
        Bundle args = createArguments(patientContext);
        // This key must match the one onCreate reads back.
        args.putParcelable("checkInData", checkInData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkInData = requireArguments().getParcelable("checkInData");
        // No refresh picks an appointment to watch while this page is open; the activity turns
        // monitoring back on when it closes.
        AppointmentLocationManager.setMonitoringEnabled(false);
        if (savedInstanceState == null) {
            // Only on first creation, so a rotated or restored page does not record a second
            // prompt.
            recordEvent(AppointmentArrivalEventTracker.ArrivalEventType.VISIT_PROMPTED);
        }
    }

    @Override
    void bindContent() {
        // Slot order is title, message, primary button, an empty middle button (null) and the
        // decline button; the listeners set below follow the same order.
        setContent(getString(R.string.wp_arrival_check_in_title), getString(R.string.wp_arrival_check_in_message),
                getString(R.string.wp_arrival_check_in_button), null, getString(R.string.wp_arrival_check_in_decline_button));
        setPrimaryImage(R.drawable.appointmentarrival_onboardingimage);
        setButtonListeners(v -> checkIn(), null, v -> decline());
    }

    /**
     * Sends the check-in. A tap while the request runs sends nothing more.
     */
    private void checkIn() {
        if (AppointmentLocationManager.isCheckInInProgress()) {
            return;
        }
        // The flag is static state in AppointmentLocationManager. It is set before the request is
        // built, so a second tap while the request runs returns at the check above.
        AppointmentLocationManager.setCheckInInProgress(true);

        // Both outcomes go through showResult; a failure passes null, which shows as the ERROR
        // status.
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
                showResult(null);
            }

            @Override
            public void onSuccess(String response) {
                showResult(XmlUtils.parseObject(response, "CheckInAppointmentResponse", CheckInAppointmentResponse.class));
            }
        });
        task.setShowLoading(true);
        CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2014_Service;
        task.setNamespace(namespace);
        try {
            XmlWriter xml = new XmlWriter(namespace);
            xml.startDefaultDocument();
            xml.startTag("CheckInAppointmentRequest");
            xml.writeDefaultElementNonNil("CSN", checkInData.getAppointmentId());
            // Example: a GEOLOCATION mechanism is sent as "0", beacons as "1" and user initiated
            // as "2"; a null or unmapped mechanism is sent as "-1".
            xml.writeDefaultElementNonNil("SelfArrivalMechanism",
                    String.valueOf(AppointmentLocationManager.SelfArrivalMechanism.getValue(checkInData.getSelfArrivalMechanism())));
            xml.endTag("CheckInAppointmentRequest");
            xml.endDocument();
            // Posted on behalf of the active user's index, with the loading indicator shown until
            // the reply.
            task.postForm("Visits/CheckInAppointment", xml.toString(), WPUser.getActiveIndex());
        } catch (Exception e) {
            // An exception while building or posting the XML shows a failed check-in, so the page
            // does not keep waiting for a reply.
            showResult(null);
        }
    }

    /**
     * Shows the next step the server gave, or that the check-in failed (null response). A
     * successful check-in marks the appointment arrived, so it is no longer watched.
     */
    private void showResult(@Nullable CheckInAppointmentResponse response) {
        Context context = getContext();
        // The callback can arrive after the fragment has detached; without a context no strings
        // can be loaded, so the result is dropped.
        if (context == null) {
            return;
        }
        // The server's next step is mapped by enum name, for example a FRONT_DESK next step
        // becomes the FRONT_DESK status.
        final WPAPIAppointmentArrivalStatus status = response == null ? WPAPIAppointmentArrivalStatus.ERROR
                : WPAPIAppointmentArrivalStatus.valueOf(response.getPatientNextStep().name());
        int titleResId;
        switch (status) {
            case FRONT_DESK:
                titleResId = R.string.wp_arrival_check_in_front_desk;
                break;
            case SIT_DOWN:
                titleResId = R.string.wp_arrival_check_in_sit_down;
                break;
            case OTHER:
                titleResId = R.string.wp_arrival_check_in_other;
                break;
            // Covers ERROR and any status without its own title.
            default:
                titleResId = R.string.wp_arrival_check_in_failed;
        }
        // The server's instructions win when present; otherwise ERROR shows the failure message
        // and any other status shows no text.
        String description = response != null && !StringUtils.isNullOrEmpty(response.getPatientNextStepInstructions())
                ? response.getPatientNextStepInstructions()
                : (status == WPAPIAppointmentArrivalStatus.ERROR ? getString(R.string.wp_arrival_check_in_failed_message) : "");
        if (status != WPAPIAppointmentArrivalStatus.ERROR) {
            // Once marked arrived, AppointmentLocationManager's refresh skips this appointment by
            // csn, and stopMonitoring empties the arrival store and broadcasts the stop action to
            // the arrival service.
            AppointmentLocationManager.setArrivedForAppointment(checkInData.getMonitoredAppointment());
            AppointmentArrivalMonitoringManager.stopMonitoring(context);
        }
        setContent(getString(titleResId), description, getString(R.string.wp_arrival_check_in_done_button), null, null);
        // Only the Done button remains, and its listener carries the status computed here.
        setButtonListeners(v -> finishWorkflow(status), null, null);
    }

    private void finishWorkflow(WPAPIAppointmentArrivalStatus status) {
        AppointmentLocationManager.CheckInWorkflowListener listener = AppointmentLocationManager.getCheckInWorkflowListener();
        // With no registered listener, nothing is reported but the activity is still closed.
        if (listener != null) {
            listener.didFinishCheckInWorkflow(status);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void decline() {
        recordEvent(AppointmentArrivalEventTracker.ArrivalEventType.VISIT_DECLINED);
        Activity activity = getActivity();
        // Only AppointmentArrivalActivity offers cancelWorkflow; any other host activity is simply
        // finished.
        if (activity instanceof AppointmentArrivalActivity) {
            ((AppointmentArrivalActivity) activity).cancelWorkflow();
        }
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Sends the arrival audit event; an appointment with no monitored copy sends none.
     */
    private void recordEvent(AppointmentArrivalEventTracker.ArrivalEventType eventType) {
        MonitoredForArrivalAppointment appointment = checkInData.getMonitoredAppointment();
        // Also returns when the fragment has no context, since the recorder needs one.
        if (appointment == null || StringUtils.isNullOrEmpty(appointment.getCsn()) || getContext() == null) {
            return;
        }
        AppointmentArrivalEventTracker.ArrivalEventRecorder.recordEvent(getContext(), eventType, appointment.getCsn(),
                appointment.getPatientIndex(), checkInData.getSelfArrivalMechanism());
    }
}
