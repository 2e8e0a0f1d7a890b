// The custom features the organization attaches to an appointment, shown as links in the Get
// Ready and While You Wait sections; a tap hands the feature to the screen's listener.
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a Get Ready item through updateBanner and as a While You Wait item through onBind and
 * onUpdate. Every path ends in setAppointment, which replaces the published feature list.
 */
public class CustomFeatureViewModel implements ItemsViewModelHost, ViewModelListener {

    public interface Listener {
        void onCustomFeature(CustomFeature feature, List actionButtons);
    }

    /**
     * setAppointment always stores a list, empty when the appointment or its features are missing,
     * so the view is never given null from it.
     */
    public final PEChangeObservable<List<CustomFeature>> featuresObservable = new PEChangeObservable<>(new ArrayList<>());

    private Listener listener;

    public static boolean isVisible(AppointmentState state) {
        return state.appointment != null && hasFeatures(state.appointment);
    }

    public static boolean isWhileYouWaitItemVisible(AppointmentItemViewModel item) {
        // The While You Wait check reads the item view model's appointment instead of an
        // appointment state.
        return item.appointment != null && hasFeatures(item.appointment);
    }

    private static boolean hasFeatures(Appointment appointment) {
        return appointment.getContextualFeatures() != null && !appointment.getContextualFeatures().isEmpty();
    }

    @Override
    public void updateBanner(AppointmentState state) {
        setAppointment(state.appointment);
    }

    @Override
    public void setCallbacks(Object listener) {
        this.listener = listener instanceof Listener ? (Listener) listener : null;
    }

    @Override
    public void onUpdate(Object viewModel) {
        // Updates carrying any other kind of view model are ignored.
        if (viewModel instanceof AppointmentItemViewModel) {
            onBind((AppointmentItemViewModel) viewModel);
        }
    }

    @Override
    public void onBind(AppointmentItemViewModel viewModel) {
        setAppointment(viewModel.appointment);
    }

    public void onFeatureTapped(CustomFeature feature) {
        // Without a listener a tap does nothing. The whole current feature list is passed as the
        // action buttons along with the tapped feature, and an empty list stands in if the value
        // is null.
        if (listener != null) {
            List<CustomFeature> features = featuresObservable.getValue();
            listener.onCustomFeature(feature, features != null ? features : new ArrayList<>());
        }
    }

    private void setAppointment(Appointment appointment) {
        List<CustomFeature> features = appointment == null ? null : appointment.getContextualFeatures();
        // The features are copied into a new ArrayList, so later changes to the appointment's own
        // list do not alter what was published.
        featuresObservable.setValue(features != null ? new ArrayList<>(features) : new ArrayList<>());
    }
}
