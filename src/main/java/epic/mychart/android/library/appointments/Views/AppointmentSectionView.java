// A section view of the future appointment details screen; it is built by reflection from a
// Context and shows the section view model it is given.
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.DetailItemViewModelHost;

public interface AppointmentSectionView {
    void setViewModel(DetailItemViewModelHost viewModel);
}
