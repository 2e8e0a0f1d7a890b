// An item view inside a section of the future appointment details screen; it shows the view model
// of its item.
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.ItemsViewModelHost;

public interface AppointmentItemView {
    void setViewModel(ItemsViewModelHost viewModel);
}
