// Shows the alerts and choices of the appointment screens, with the texts that AppointmentDisplayManager builds.
package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.TitleAndMessage;

/**
 * Every member is static and the constructor is private, so the class only groups helpers. Each
 * helper builds an AlertDialog and shows it at once, so the Context passed in must be able to host
 * an AppCompat dialog.
 */
public class AppointmentDialogManager {

    private AppointmentDialogManager() {
    }

    public static void showConferenceFullAlert(@NonNull Context context) {
        // The title and message both come from getVideoConferenceMessages, which showAlert unpacks
        // into a single OK dialog.
        showAlert(context, AppointmentDisplayManager.getVideoConferenceMessages(context));
    }

    public static void showEcheckinRequiredAlert(@NonNull Context context, @NonNull final Appointment appointment,
                                                 @NonNull final Consumer<Appointment> openEcheckin) {
        // The eCheck-in title is used twice, as the dialog title and as the positive button text.
        // The positive button hands the same appointment to openEcheckin. Cancel has a null
        // listener, so it only dismisses the dialog and the caller hears nothing.
        new AlertDialog.Builder(context)
                .setTitle(AppointmentDisplayManager.getEcheckinTitle(context, appointment))
                .setMessage(R.string.wp_appointment_video_echeckin_required_message)
                .setPositiveButton(AppointmentDisplayManager.getEcheckinTitle(context, appointment),
                        (dialog, which) -> openEcheckin.accept(appointment))
                .setNegativeButton(R.string.wp_generic_cancel, null)
                .show();
    }

    /**
     * This alert, showRulePreventsJoinAlert and showCannotJoinAlert all show the same
     * getCannotJoinMessages text. They differ only in the situation each caller reports.
     */
    public static void showOutsideWindowAlert(@NonNull Context context) {
        showAlert(context, AppointmentDisplayManager.getCannotJoinMessages(context));
    }

    /**
     * earlyStartMinutes is passed unchanged to getTooEarlyMessages, which puts it into the text.
     */
    public static void showTooEarlyAlert(@NonNull Context context, int earlyStartMinutes) {
        showAlert(context, AppointmentDisplayManager.getTooEarlyMessages(context, earlyStartMinutes));
    }

    public static void showSecurityPointDeniedAlert(@NonNull Context context) {
        showAlert(context, AppointmentDisplayManager.getNotAllowedJoinMessages(context));
    }

    public static void showRulePreventsJoinAlert(@NonNull Context context) {
        showAlert(context, AppointmentDisplayManager.getCannotJoinMessages(context));
    }

    public static void showCannotJoinAlert(@NonNull Context context) {
        showAlert(context, AppointmentDisplayManager.getCannotJoinMessages(context));
    }

    /**
     * The title and message are shown exactly as the caller gives them.
     */
    public static void showOfferResponseAlert(@NonNull Context context, String title, String message) {
        showAlert(context, title, message);
    }

    public static void showCallToCancelAlert(@NonNull Context context, @NonNull Appointment appointment) {
        // ED visits use the visit-cancel phone message and all other appointments use the
        // call-to-cancel message. Both strings take the department phone as their format argument.
        int messageId = appointment.isUpcomingED() ? R.string.wp_visit_cancel_phone_alert_message : R.string.wp_futureappointment_calltocancel;
        showAlert(context, null, context.getString(messageId, AppointmentDisplayManager.getDepartmentPhone(appointment)));
    }

    public static void showChangeAppointmentOptions(@NonNull Context context,
                                                    @NonNull final Consumer<AppointmentService.ChangeAppointmentType> onChosen) {
        // ChangeTypeStrings supplies the dialog title, both item labels and the go-back button
        // label.
        AppointmentDisplayManager.ChangeTypeStrings strings = AppointmentDisplayManager.getChangeTypeStrings(context);
        new AlertDialog.Builder(context)
                .setTitle(strings.title)
                .setItems(new CharSequence[]{strings.rescheduleActionTitle, strings.cancelActionTitle},
                        (dialog, which) -> onChosen.accept(which == 0
                                ? AppointmentService.ChangeAppointmentType.RESCHEDULE
                                : AppointmentService.ChangeAppointmentType.CANCEL))
                .setNegativeButton(strings.goBackTitle, null)
                .show();
    }

    public static void showCannotCancelAlert(@NonNull Context context, @NonNull Appointment appointment) {
        // ED visits get the generic visit-cancel failure text and other appointments get the
        // cancel-appointment failure text. Both use the generic failure title.
        int messageId = appointment.isUpcomingED() ? R.string.wp_visit_cancel_fail_generic : R.string.wp_cancelappt_failure;
        showAlert(context, context.getString(R.string.wp_generic_failure_title), context.getString(messageId));
    }

    public static void showOfferErrorAlert(@NonNull Context context) {
        // No server detail is shown, only the generic failure title and the server-error message.
        showAlert(context, context.getString(R.string.wp_generic_failure_title), context.getString(R.string.wp_generic_servererror));
    }

    public static void showWaitListError(@NonNull Context context) {
        showAlert(context, AppointmentDisplayManager.getWaitListRemoveErrorMessages(context));
    }

    public static void showWaitListConfirmation(@NonNull Context context, @NonNull final Runnable onLeaveWaitList) {
        // The "get off" button runs onLeaveWaitList. The "stay on" button has a null listener, so
        // it only dismisses and the patient stays on the list.
        AppointmentDisplayManager.ConfirmRemovalStrings strings = AppointmentDisplayManager.getWaitListRemovalConfirmStrings(context);
        new AlertDialog.Builder(context)
                .setTitle(strings.title)
                .setMessage(strings.message)
                .setPositiveButton(strings.getOffActionTitle, (dialog, which) -> onLeaveWaitList.run())
                .setNegativeButton(strings.stayOnActionTitle, null)
                .show();
    }

    private static void showAlert(@NonNull Context context, @NonNull TitleAndMessage messages) {
        // This overload only unpacks a TitleAndMessage so callers can pass the DisplayManager
        // result directly.
        showAlert(context, messages.title, messages.message);
    }

    private static void showAlert(@NonNull Context context, String title, String message) {
        // The single OK button has a null listener, so closing the alert triggers no callback.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .show();
    }
}
