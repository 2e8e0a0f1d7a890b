package epic.mychart.android.library.appointments.ViewModels;

/**
 * An interface to aid in hosting multiple viewmodels.
 */
public interface DetailItemViewModelHost {
    /**
     * Binds the given appointment entry to this ViewModel.
     */
    void bindItem(AppointmentEntry item);

    /**
     * Sets a listener to this viewmodel. This should be cast as a listener class inside of the
     * ViewModel that this is added to.
     * @param listener The listener for this viewmodel.
     */
    void setListener(Object listener);
}
