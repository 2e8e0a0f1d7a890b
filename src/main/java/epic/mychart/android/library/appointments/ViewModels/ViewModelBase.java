/*
 * Empty abstract base with no members; it cannot be instantiated directly.
 */
package epic.mychart.android.library.appointments.ViewModels;

public abstract class ViewModelBase {
}
