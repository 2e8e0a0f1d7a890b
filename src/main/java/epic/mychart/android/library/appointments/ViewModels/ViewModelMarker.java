/*
 * Empty marker interface that lets types be grouped as view models.
 */
package epic.mychart.android.library.appointments.ViewModels;

public interface ViewModelMarker {}
