/*
 * Puts an appointment arrival toggle on the account settings screen, with its on/off state always
 * read from the device's location setting rather than from the value the user asked for. Turning
 * it on launches the arrival setup activity, and turning it off launches the disable screen. When
 * either screen returns, a companion function re-reads location to correct the toggle. Only a
 * RESULT_OK from the disable screen goes on to save the current device to the server through
 * ArrivalSaveCallback, which marks the device saved or shows an error toast.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.AccountSettingsManager as DeviceSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.accountsettings.accountsettings.appointmentarrival.DisableAppointmentArrivalView
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.general.AccessResult
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity
import epic.mychart.android.library.prelogin.WebServer
import com.brivitra.patientengagement.core.utilities.LocationUtil
import epic.mychart.android.library.utilities.ThisDeviceStore
import epic.mychart.android.library.utilities.ViewHelper

class AppointmentArrivalSetting(viewModel: AccountSettingsManager, context: Context) :
    ToggleSettingItem(
        viewModel,
        context,
        context.getString(R.string.wp_account_settings_appointment_arrival_title),
        if (WebServer.instance?.isBluetoothArrivalEnabled() == true) {
            context.getString(R.string.wp_account_settings_appointment_arrival_description_with_bluetooth)
        } else {
            context.getString(R.string.wp_account_settings_appointment_arrival_description)
        }
    ) {

    companion object {
        private fun refreshAfterSetup(
            setting: AppointmentArrivalSetting,
            view: AccountSettingsView,
            result: ActivityResult
        ) {
            // The result is ignored here, because the toggle is rebuilt from the live location
            // state; a cancelled setup leaves the toggle off.
            setting.toggleState.value = setting.isLocationEnabled(view.requireContext())
            // Runs after every return from setup, whatever its result code.
            AppointmentLocationManager.refresh(view.requireContext())
        }

        private fun onSetupResult(
            setting: AppointmentArrivalSetting,
            view: AccountSettingsView,
            result: ActivityResult
        ) {
            setting.toggleState.value = setting.isLocationEnabled(view.requireContext())
            // A cancelled disable screen only corrects the toggle; no save reaches the server.
            if (result.resultCode == Activity.RESULT_OK) {
                setting.saveDeviceStatus(view.requireContext())
            }
        }
    }

    init {
        // Starts from the real location state, and the setting is never shown as loading.
        toggleState.value = isLocationEnabled(context)
        loadingState.value = false
    }

    private fun isLocationEnabled(context: Context): Boolean {
        return LocationUtil.isLocationEnabled(context)
    }

    override fun isAvailable(context: Context): Boolean {
        val accessResult = AppointmentLocationManager.getAccessResult(context)
        // These three access results leave the setting visible, so a missing app permission or a
        // disabled feature setting can still be handled from setup; every other result hides it.
        return accessResult === AccessResult.ACCESS_ALLOWED ||
                accessResult === AccessResult.FEATURE_SETTING_DISABLED ||
                accessResult === AccessResult.MISSING_APP_PERMISSION
    }

    override fun applyEnabled(fragment: AccountSettingsView, enabled: Boolean) {
        when (enabled) {
            true -> {
                // Opens the appointment arrival setup flow
                val userContext =
                    WPUser.getUserContext()
                val intent =
                    AppointmentArrivalSetupActivity.createIntent(fragment.requireContext(), userContext)
                fragment.launchForResult(intent) { result ->
                    refreshAfterSetup(
                        this,
                        fragment,
                        result
                    )
                }
            }

            false -> {
                // Opens the screen that turns appointment arrival off
                val context = fragment.requireContext()
                fragment.launchForResult(DisableAppointmentArrivalView.makeIntent(context)) { result ->
                    onSetupResult(
                        this,
                        fragment,
                        result
                    )
                }
            }
        }
    }

    override fun isEnabledFor(context: Context): Boolean {
        return isLocationEnabled(context)
    }

    private fun saveDeviceStatus(context: Context) {
        // The device is re-read from ThisDeviceStore at save time, and the errors from this save
        // are reported through a toast on the given context.
        DeviceSettingsManager.saveDevice(ThisDeviceStore.getDevice(), false, ArrivalSaveCallback(context))
    }

    class ArrivalSaveCallback(private val context: Context) : DeviceSettingsManager.BiometricSetupListener {
        /**
         * Marks the device as saved
         */
        override fun onSave() {
            Device.setDeviceSaved(true)
        }

        /**
         * Shows a server error when the save returns an error
         */
        override fun OnServerError(info: WebServiceResult) {
            ViewHelper.showToastError(context)
        }

        /**
         * Shows a server error when the save fails
         */
        override fun onFailSave() {
            ViewHelper.showToastError(context)
        }
    }
}
