// The While You Wait section: what the patient can do while waiting for the visit, chosen and
// ordered by the appointment's display configuration.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed header plus a list of item entries, each pairing a view class with its bound view model,
 * for the view to observe.
 */
public class WhileYouWaitViewModel extends FutureDetailSectionViewModel {

    /**
     * Starts empty and is replaced as a whole on each bind.
     */
    public final PEChangeObservable<List<GetReadyViewModel.ItemEntry>> itemsObservable = new PEChangeObservable<>(new ArrayList<>());

    public static boolean isVisible(AppointmentEntry entry) {
        if (entry.appointment == null) {
            return false;
        }
        // Uses the same test as bindAppointment; the section shows when any configured type would
        // display, although bindAppointment also drops view models that are not
        // ItemsViewModelHost.
        AppointmentItemViewModel item = new AppointmentItemViewModel(entry.appointment);
        for (WhileYouWaitItemType type : AppointmentDisplayConfiguration.displayConfigurationForAppointment(entry.appointment).getOrderedWhileYouWaitItems()) {
            if (type.shouldDisplayItem(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_while_you_wait_title));
        AppointmentItemViewModel item = new AppointmentItemViewModel(appointment);
        List<GetReadyViewModel.ItemEntry> items = new ArrayList<>();
        for (WhileYouWaitItemType type : AppointmentDisplayConfiguration.displayConfigurationForAppointment(appointment).getOrderedWhileYouWaitItems()) {
            if (!type.shouldDisplayItem(item)) {
                continue;
            }
            ViewModelListener viewModel;
            try {
                // Built by reflection, so each item view model class needs an accessible
                // no-argument constructor; a failure becomes an Error, which is not caught by
                // callers handling Exception.
                viewModel = type.getItemViewModelClass().newInstance();
            } catch (Exception e) {
                throw new Error("Each While You Wait item view model needs a constructor with no parameters");
            }
            // Bound before callbacks are set; a view model that is not an ItemsViewModelHost is
            // bound and then left out of the list.
            viewModel.onBind(item);
            if (viewModel instanceof ItemsViewModelHost) {
                ((ItemsViewModelHost) viewModel).setCallbacks(listener);
                items.add(new GetReadyViewModel.ItemEntry(type.getItemViewClass(), (ItemsViewModelHost) viewModel));
            }
        }
        // One setValue per bind, so observers see a single change with the full ordered list.
        itemsObservable.setValue(items);
    }
}
