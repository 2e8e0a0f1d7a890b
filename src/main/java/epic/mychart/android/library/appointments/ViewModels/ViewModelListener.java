/*
 * Callback contract for view model updates and item binding.
 */
package epic.mychart.android.library.appointments.ViewModels;

public interface ViewModelListener {
    void onUpdate(Object viewModel);
    void onBind(AppointmentItemViewModel viewModel);
}
