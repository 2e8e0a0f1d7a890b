package epic.mychart.android.library.appointments.ViewModels;

public interface ItemsViewModelHost {
    /**
     * Recomputes the view state from the given appointment state.
     */
    void updateBanner(AppointmentState state);

    /**
     * Sets listeners or callbacks for this ViewModel.
     * @param listener The listener or callbacks associated with this viewmodel.
     */
    void setCallbacks(Object listener);
}
