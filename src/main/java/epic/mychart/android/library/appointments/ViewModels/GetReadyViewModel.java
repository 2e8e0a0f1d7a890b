// The Get Ready section: the items the patient can do before the visit, chosen and ordered by the
// appointment's display configuration, each with its own view model.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.AppointmentItemView;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class GetReadyViewModel extends FutureDetailSectionViewModel {

    /** One item of the section: the view class that shows it and its view model. */
    public static class ItemEntry {
        public final Class<? extends AppointmentItemView> viewClass;
        public final ItemsViewModelHost viewModel;

        ItemEntry(Class<? extends AppointmentItemView> viewClass, ItemsViewModelHost viewModel) {
            this.viewClass = viewClass;
            this.viewModel = viewModel;
        }
    }

    /**
     * The built items are kept in configuration order. The list starts empty and keeps its last
     * value when an entry without an appointment is bound.
     */
    public final PEChangeObservable<List<ItemEntry>> itemsObservable = new PEChangeObservable<>(new ArrayList<>());

    public static boolean isVisible(AppointmentEntry entry) {
        if (entry.appointment == null) {
            return false;
        }
        AppointmentState state = stateOf(entry);
        // The section shows as soon as any configured item type would display for this state. The
        // order of the types plays no part here.
        for (GetReadyItemType type : AppointmentDisplayConfiguration.displayConfigurationForAppointment(entry.appointment).getOrderedGetReadyItems()) {
            if (type.shouldDisplayItem(state)) {
                return true;
            }
        }
        return false;
    }

    private static AppointmentState stateOf(AppointmentEntry entry) {
        // Bluetooth counts as on only when the application context is set and reports it enabled.
        // With no context, the state says Bluetooth is off.
        return new AppointmentState(entry.appointment, entry.hasLocationPermission,
                MyChartManager.applicationContext != null && LocationUtil.isBluetoothEnabled(MyChartManager.applicationContext));
    }

    @Override
    public void bindItem(AppointmentEntry item) {
        // super.bindItem stores the appointment and sets the section title through bindAppointment
        // before the items are built.
        super.bindItem(item);
        if (item.appointment == null) {
            return;
        }
        AppointmentState state = stateOf(item);
        List<ItemEntry> items = new ArrayList<>();
        for (GetReadyItemType type : AppointmentDisplayConfiguration.displayConfigurationForAppointment(item.appointment).getOrderedGetReadyItems()) {
            if (!type.shouldDisplayItem(state)) {
                continue;
            }
            ItemsViewModelHost viewModel;
            try {
                // Each item view model is created by reflection, so every class that a Get Ready
                // item type names needs an accessible constructor with no parameters. Any failure
                // is rethrown as an Error instead of the item being skipped.
                viewModel = type.getItemViewModelClass().newInstance();
            } catch (Exception e) {
                throw new Error("Each Get Ready item view model needs a constructor with no parameters");
            }
            // Callbacks are set before updateBanner. Each item receives the section's listener,
            // which setListener must have supplied before binding.
            viewModel.setCallbacks(listener);
            viewModel.updateBanner(state);
            items.add(new ItemEntry(type.getItemViewClass(), viewModel));
        }
        // A new list is published on every bind, replacing the previous items and their view
        // models.
        itemsObservable.setValue(items);
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_get_ready_title));
    }
}
