package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * The ViewModel to manage the bluetooth check-in card.
 */
public class BluetoothCheckInViewModel extends FutureDetailItemViewModel implements ItemsViewModelHost {
    /**
     * Callbacks for the bluetooth check-in card's button presses.
     */
    @SuppressWarnings("WeakerAccess")
    public interface BluetoothCallbacks {
        /**
         * Called when the button is pressed while check-in is enabled.
         * @param details The text of the details.
         */
        void onDetailsRequested(DisplayText details);

        /**
         * Called when the button is pressed while check-in is disabled.
         */
        void onBluetoothDisabled();
    }

    /**
     * Only set when the argument implements BluetoothCallbacks; any other listener leaves this
     * null and button clicks do nothing.
     */
    private BluetoothCallbacks callbacks;
    /**
     * True when the card shows the enabled state for either Bluetooth or location check-in, not
     * only Bluetooth. It keeps its last value if updateBanner returns early or neither check-in
     * type applies.
     */
    private boolean bluetoothEnabled;

    /**
     * Tries to show a bluetooth check-in card. Will only show the card if the following are all true:
     * - Check-in is available for the current patient
     * - Appointment is not external
     * - Appointment is not a surgery visit
     * - The appointment can be monitored
     * @return true if we are able to show the bluetooth check-in card.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean canShowBluetoothCard(AppointmentState state) {
        //Check if check-in is available for the current patient
        if (!LocationUtil.isArrivalAvailableForGroup(WPUser.getCurrentPatient())) {
            return false;
        }

        //Check if it is an external or a surgery visit
        if (state.appointment.isExternal() || state.appointment.isSurgeryVisit()) {
            return false;
        }

        // Reached only after the patient-level and visit-type checks pass, so the
        // appointment-level monitoring check is the final gate.
        return LocationUtil.isArrivalAvailable(state.appointment);
    }

    /**
     * Updates the bluetooth check-in card with properly formatted text and buttons.
     * @param state The state of the appointment that we are showing.
     */
    @Override
    public void updateBanner(AppointmentState state) {
        // The card's header, message and button stay as they were when the card cannot be shown;
        // nothing is cleared here.
        if (!canShowBluetoothCard(state)) {
            return;
        }

        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_header_title));

        ButtonViewModel button = null;
        // Bluetooth check-in is tested first, so an appointment that reports both types gets the
        // Bluetooth rules, which also require Bluetooth to be on.
        if (LocationUtil.usesBluetoothCheckIn(state.appointment)) { //Bluetooth check-in
            if (state.hasLocationPermission() && state.isBluetoothEnabled() && LocationUtil.isLocationEnabled(MyChartManager.applicationContext)) { //Enabled
                setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_enabled_bluetooth_details_message));
                button = new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_enabled_button_title), R.drawable.wp_icon_geo_monitored_active_animated);
                bluetoothEnabled = true;
            } else { //Disabled
                setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_disabled_bluetooth_details_message));
                button = new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
                bluetoothEnabled = false;
            }
        } else if (LocationUtil.usesLocationCheckIn(state.appointment)) { //Location check-in without bluetooth
            // Location-only check-in needs permission and location services but ignores the
            // Bluetooth state.
            if (state.hasLocationPermission() && LocationUtil.isLocationEnabled(MyChartManager.applicationContext)) { //Enabled
                setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_enabled_details_message));
                button = new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_enabled_button_title), R.drawable.wp_icon_geo_monitored_active_animated);
                bluetoothEnabled = true;
            } else { //Disabled
                setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_disabled_details_message));
                button = new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
                bluetoothEnabled = false;
            }
        }

        // The fallback sets the disabled message and button but leaves bluetoothEnabled unchanged,
        // so a click still follows the previous state.
        if (button == null) { //Neither check-in type applies.  Show the disabled state.
            setMessage(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_disabled_details_message));
            button = new ButtonViewModel(new DisplayText.ResourceDisplayText(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
        }

        setButton(button);
    }

    /**
     * Sets the listener for callbacks from this ViewModel.
     * @param callbacks The listener to respond to callbacks.
     */
    @Override
    public void setCallbacks(Object callbacks) {
        if (callbacks instanceof BluetoothCallbacks) {
            this.callbacks = (BluetoothCallbacks)callbacks;
        }
    }

    /**
     * Handle a button click on the card.
     */
    public void onButtonClicked() {
        if (callbacks == null) {
            return;
        }

        // The enabled message is passed to the listener as the details text. If no message is set,
        // the click is dropped rather than reported as disabled.
        if (bluetoothEnabled && getMessage().getValue() != null) {
            callbacks.onDetailsRequested((DisplayText)getMessage().getValue());
        } else if (!bluetoothEnabled) {
            callbacks.onBluetoothDisabled();
        }
    }

    @Override
    public void onTapped() {
        onButtonClicked();
    }
}
