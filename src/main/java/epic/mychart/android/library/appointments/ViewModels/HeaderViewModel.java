// Marks a section of the appointment list that is shown as a header: above the other sections,
// without a section title.
package epic.mychart.android.library.appointments.ViewModels;

public interface HeaderViewModel {
}
