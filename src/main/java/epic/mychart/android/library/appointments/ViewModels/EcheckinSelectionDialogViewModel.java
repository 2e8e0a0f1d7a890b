/*
 * Drives the dialog that lets the user choose which component of a composite appointment to start
 * eCheck-in for. shouldShowEcheckinDialog decides whether the dialog is needed. updateDialog
 * builds one EcheckinDetailViewModel per displayable component, makes this object each row's
 * listener, and publishes a title, a completed-of-total subtitle and the rows through
 * descriptionObservable. Taps on row actions come back through the EcheckinEventListener methods
 * and are re-emitted on the primary, secondary and tertiary observables along with the tapped
 * appointment.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.MyChartLogger;

import java.util.ArrayList;
import java.util.List;

public class EcheckinSelectionDialogViewModel extends EcheckinBaseViewModel implements EcheckinDetailViewModel.EcheckinEventListener {
    /**
     * Each fires with the component appointment whose row action was tapped.
     */
    public final PEEventInfoObservable<Appointment> primaryActionObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> secondaryActionObservable = new PEEventInfoObservable<>();
    public final PEEventInfoObservable<Appointment> tertiaryActionObservable = new PEEventInfoObservable<>();

    /**
     * Only components that pass canCheckIn are counted, and statuses other than NotStarted and
     * InProgress are ignored. The dialog is needed when more than one component is in progress, or
     * when one is in progress and another has not started. For example, one in progress plus one
     * not started gives true, while two not started and none in progress gives false.
     */
    public static boolean shouldShowEcheckinDialog(Appointment compositeAppt) {
        if (!compositeAppt.hasComponentAppointments()) {
            return false;
        }

        int numNotStarted = 0;
        int numInProgress = 0;

        List<Appointment> appointments = compositeAppt.getComponentAppointments();
        for (Appointment appointment : appointments) {
            if (!AppointmentDisplayManager.canCheckIn(appointment)) {
                continue;
            }

            switch (appointment.getECheckInStatus()) {
                case NotStarted:
                    numNotStarted++;
                    break;
                case InProgress:
                    numInProgress++;
                    break;
            }
        }

        return numInProgress > 1 || (numInProgress > 0 && numNotStarted > 0);
    }

    /**
     * Updates the echeckin dialog to have the echeckin title, appointment system name, and action for the dialog
     * @param compositeAppointment The composite parent appointment that contains an appointment listing in the echeckin dialog
     */
    @Override
    public void updateDialog(final Appointment compositeAppointment) {
        if (!compositeAppointment.hasComponentAppointments()) {
            return;
        }
        // Only components accepted by shouldDisplay are counted, so the subtitle totals match the
        // rows shown.
        int completedCount = 0;
        int totalCount = 0;

        BaseViewModelActionButtonDescription actionButtonDescription = new BaseViewModelActionButtonDescription();
        // The dialog is built as non-cancelable.
        actionButtonDescription.setCancelable(false);

        List<EcheckinDetailViewModel> viewModels = new ArrayList<>();
        List<Appointment> appointments = compositeAppointment.getComponentAppointments();
        for (Appointment appointment : appointments) {
            if (!EcheckinDetailViewModel.shouldDisplay(appointment)) {
                continue;
            }

            totalCount++;
            if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                completedCount++;
            }

            final EcheckinDetailViewModel echeckinDetailViewModel = new EcheckinDetailViewModel();
            // Each row reports its taps back to this object, which passes them on to the
            // observables.
            echeckinDetailViewModel.setListener(this);
            echeckinDetailViewModel.setAppointment(appointment);
            viewModels.add(echeckinDetailViewModel);
        }
        actionButtonDescription.setItems(viewModels);

        // create our title text
        DisplayText headerTitle = new DisplayText.CallbackDisplayText(
                new DisplayText.CallbackDisplayText.DynamicTextSource() {
                    @Override
                    public String getText(Context context) {
                        return compositeAppointment.getTitle(context);
                    }
                });
        actionButtonDescription.setTitle(headerTitle);

        // subtitle
        final int finalCompletedCount = completedCount;
        final int finalTotalCount = totalCount;
        DisplayText subtitle = new DisplayText.CallbackDisplayText(
                new DisplayText.CallbackDisplayText.DynamicTextSource() {
                    @Override
                    public String getText(Context context) {
                        return context.getString(R.string.wp_appointment_echeckin_composite_number_completed_title,
                                compositeAppointment.getTitle(context),
                                Integer.toString(finalCompletedCount),
                                Integer.toString(finalTotalCount));
                    }
                });
        actionButtonDescription.setSubtitle(subtitle);
        // Publishing the finished description is the last step, so observers get the title,
        // subtitle and rows together.
        descriptionObservable.setValue(actionButtonDescription);
    }

    @Override
    public void onSecondaryActionTapped(Appointment appointment) {
        secondaryActionObservable.trigger(appointment);
    }

    @Override
    public void onPrimaryActionTapped(Appointment appointment) {
        primaryActionObservable.trigger(appointment);
    }

    @Override
    public void onTertiaryActionTapped(Appointment appointment) {
        tertiaryActionObservable.trigger(appointment);
    }

    @Override
    public void onEcheckinTappedWithCompositeAppointment(Appointment appointment) {
        // Composites nested inside composites are not handled here; the tap is only logged.
        MyChartLogger.getInstance().log("tappedEcheckinButtonWithCompositeAppointment should never get called in EcheckinSelectionDialogViewModel. We may have a panel appointment containing another panel appointment.");
    }
}
