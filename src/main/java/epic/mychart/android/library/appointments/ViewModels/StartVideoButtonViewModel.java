/*
 * Drives a video-visit button through three observables, for title, style and visibility, that a
 * view can watch. updateButton picks one of two paths by the appointment's FDI id: a non-empty id
 * goes through updateScheduledState, and anything else goes through updateHardwareButton, which
 * also reads the device's missing hardware. Each path either only hides the button, or sets title
 * and style before making it visible, so observers already see the new values when the button
 * appears.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.DeviceUtil;

public class StartVideoButtonViewModel {

    /**
     * Title and style are raw observables that start at null and stay null until a path that shows
     * the button has run.
     */
    private final PEChangeObservable titleObservable = new PEChangeObservable(null);
    private final PEChangeObservable buttonStyleObservable = new PEChangeObservable(null);
    /**
     * Starts hidden, so nothing shows before updateButton is called.
     */
    private final PEChangeObservable<Boolean> visibilityObservable = new PEChangeObservable<>(false);

    public enum ButtonStyle {
        AVAILABLE, UNAVAILABLE;
    }

    public StartVideoButtonViewModel() {
    }

    private void updateScheduledState(Appointment appointment) {
        // Hiding leaves the previous title and style in place; only visibility changes.
        if (!isVideoAllowed(appointment)) {
            visibilityObservable.setValue(false);
        } else {

            getTitle().setValue(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_start_video_button_title));
            // The start title is used either way; only the style shows whether the visit can be
            // joined now.
            getButtonStyle().setValue(appointment.canJoinVideoVisit() ? ButtonStyle.AVAILABLE : ButtonStyle.UNAVAILABLE);

            visibilityObservable.setValue(true);
        }
    }

    private void updateHardwareButton(Context context, Appointment appointment) {
        if (!shouldShowVideoButton(appointment)) {
            visibilityObservable.setValue(false);
        } else {
            @StringRes int buttonText = 0;
            ButtonStyle style = ButtonStyle.UNAVAILABLE;
            switch (DeviceUtil.getMissingHardware(context)) {
                case NO_CAMERA_OR_MICROPHONE:
                    buttonText = R.string.wp_future_appointment_video_button_title_no_mike_no_camera;
                    break;
                case NO_CAMERA:
                    buttonText = R.string.wp_future_appointment_video_button_title_no_camera;
                    break;
                case NO_MICROPHONE:
                    buttonText = R.string.wp_future_appointment_video_button_title_no_mike;
                    break;
                case ALL_HARDWARE_PRESENT:
                    if (appointment.canJoinVideoVisit()) {
                        buttonText = R.string.wp_future_appointment_start_video_button_title;
                        style = ButtonStyle.AVAILABLE;
                    } else if (appointment.getCannotJoinReason() == Appointment.TelemedicineCannotJoinReason.OUTSIDE_WINDOW) {
                        buttonText = R.string.wp_future_appointment_test_video_button_title;
                        style = ButtonStyle.AVAILABLE;
                    } else {
                        buttonText = R.string.wp_future_appointment_start_video_button_title;
                    }
                    break;
            }
            getTitle().setValue(new DisplayText.ResourceDisplayText(buttonText));
            getButtonStyle().setValue(style);

            visibilityObservable.setValue(true);
        }
    }

    private boolean isVideoAllowed(Appointment appointment) {
        // Non-external appointments always pass, and external ones pass only when telemedicine is
        // enabled; for example, an external appointment with telemedicine off gives false and the
        // button is hidden.
        return !appointment.isExternal() || TelemedicineUtil.isTelemedicineEnabled();
    }

    private boolean shouldShowVideoButton(Appointment appointment) {
        return AppointmentDisplayManager.isVirtualVisitReady(appointment);
    }

    public PEChangeObservable getButtonStyle() {
        return buttonStyleObservable;
    }

    public void updateButton(Context context, Appointment appointment) {
        // A non-empty FDI id selects the scheduled path, and an empty id selects the hardware
        // path.
        if (!appointment.getFdiId().equals("")) {
            updateScheduledState(appointment);
        } else {
            updateHardwareButton(context, appointment);
        }
    }

    public PEChangeObservable<Boolean> getVisibility() {
        return visibilityObservable;
    }

    public PEChangeObservable getTitle() {
        return titleObservable;
    }

    void showTestButtonTitle() {
        getTitle().setValue(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_test_video_button_title));
    }

    public void hideButton() {
        visibilityObservable.setValue(false);
    }
}
