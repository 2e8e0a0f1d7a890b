package epic.mychart.android.library.appointments.ViewModels;

/**
 * A base ViewModel for Appointments Views.
 */
public abstract class BaseViewModel {
}
