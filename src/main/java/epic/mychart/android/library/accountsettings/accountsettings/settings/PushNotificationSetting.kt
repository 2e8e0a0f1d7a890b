package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.AccountSettingsManager as DeviceSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.dialogs.DialogHelper
import epic.mychart.android.library.utilities.PermissionUtil
import epic.mychart.android.library.utilities.ThisDeviceStore
import epic.mychart.android.library.utilities.ViewHelper

/**
 * A toggle item that enables or disables push notifications on this device.
 */
class PushNotificationSetting(viewModel: AccountSettingsManager, context: Context) :
    ToggleSettingItem(
        viewModel,
        context,
        context.getString(R.string.wp_account_settings_push_notification_title),
        context.getString(R.string.wp_account_settings_push_notification_description)
    ) {

    companion object {
        /**
         * Checks if push notifications are active on this device
         *
         * @param context: Context
         * @param viewModel: Account settings view model
         *
         * @return: False in preview mode, otherwise true if notifications are allowed and this device is turned on
         */
        fun isPushActive(context: Context, viewModel: AccountSettingsManager): Boolean {
            // Preview mode never reports push as active, so the toggle starts off and later
            // refreshes agree with that.
            if (viewModel.isPreviewEnabled()) {
                return false
            }
            val device = ThisDeviceStore.getDevice()
            // Both conditions are required: system-level notification permission and this device's
            // own pnStatus being ON. A null stored device counts as inactive.
            return NotificationManagerCompat.from(context).areNotificationsEnabled() && device?.pnStatus == Device.PnStatus.ON
        }

        /**
         * Checks if device is turned on
         *
         * @param devices: List of devices
         *
         * @return: True if this device is turned on
         */
        @JvmStatic
        fun isDeviceEnabled(devices: MutableList<Device>): Boolean {
            // Matches by equality against the stored device. If this device is not in the list,
            // the result is false, not an error.
            devices.find { it == ThisDeviceStore.getDevice() }?.let {
                return it.pnStatus == Device.PnStatus.ON
            }

            return false
        }

        /**
         * Rolls back enabled state when push notification fails to set up
         *
         * @param setting: Setting to update
         * @param device: Device to turn off
         */
        private fun rollBackToOff(setting: PushNotificationSetting, device: Device) {
            // Clears the spinner and persists OFF so the stored status matches the toggle after a
            // failed setup.
            setting.viewModel.loadingState.value = false
            device.pnStatus = Device.PnStatus.OFF
            Device.savePnStatus(device.pnStatus)
        }

        /**
         * Reached from the permission callback, which has no direct access to the private
         * checkPermissionsThenEnable.
         */
        fun continueWithPermission(setting: PushNotificationSetting, view: AccountSettingsView) {
            setting.checkPermissionsThenEnable(view)
        }
    }

    init {
        // Loading starts true here, unlike the other toggles, and is cleared by a later save or
        // registration result.
        toggleState.value = isPushActive(context, viewModel)
        loadingState.value = true
    }

    override fun isAvailable(context: Context): Boolean {
        return DeviceSettingsManager.isBiometricAvailable()
    }

    /**
     * Applies enabled state based on given value
     * Checks if push notifications already on, and checks to see if permission already granted
     *
     * @param enabled: True if push notifications should be turned on, otherwise it'll turn them off
     */
    override fun applyEnabled(fragment: AccountSettingsView, enabled: Boolean) {
        // Acts only when the requested state differs from the current one, so repeating the same
        // toggle value does nothing.
        if (enabled && !isEnabledFor(fragment.requireContext())) {
            checkPermissionsThenEnable(fragment)
        } else if (!enabled && isEnabledFor(fragment.requireContext())) {
            disablePushNotifications(fragment.requireContext(), true)
        }
    }

    override fun isEnabledFor(context: Context): Boolean {
        return isPushActive(context, viewModel)
    }

    /**
     * Checks permissions for this setting item and if it can be, enables it
     *
     * @param view: Fragment that we're checking from
     */
    private fun checkPermissionsThenEnable(view: AccountSettingsView) {
        // If the system already allows notifications, no runtime permission prompt is needed.
        if (NotificationManagerCompat.from(view.requireContext()).areNotificationsEnabled()) {
            enablePushNotifications(view)
        } else if (PermissionGroup.NOTIFICATION.permissions.isEmpty()) {
            showNotificationDeniedDialog(view)
        } else {
            // If the activity is not a MyChartActivity, a null activity is passed, and the outcome
            // depends on PermissionUtil.
            PermissionUtil.requestPermission(view.activity as? MyChartActivity, PermissionGroup.NOTIFICATION, object : PermissionUtil.PermissionRequestCallback {
                override fun onPermissionPermanentlyDenied() {
                    showNotificationDeniedDialog(view)
                }

                override fun onPermissionGranted() {
                    // Rechecks system notification state before enabling instead of assuming the
                    // grant was enough.
                    continueWithPermission(this@PushNotificationSetting, view)
                }

                override fun onPermissionDenied() {
                    showNotificationDeniedDialog(view)
                }

                override fun onPermissionRequestCanceled() {
                    showNotificationDeniedDialog(view)
                }
            })
        }
    }

    /**
     * Enables push notifications
     * Does nothing if the device is already on. Without a sender id and token the device is
     * set up first; otherwise it is saved directly. If the save fails, the device is turned off again.
     *
     * @param view: Fragment that we're calling this from
     */
    private fun enablePushNotifications(view: AccountSettingsView) {
        val device: Device = ThisDeviceStore.getDevice()
        // Already ON: returns without a server call and leaves the loading state unchanged.
        if (device.pnStatus == Device.PnStatus.ON) {
            return
        }
        val senderId: String? = ThisDeviceStore.getDevice().senderId
        val token: String? = ThisDeviceStore.getDevice().pnToken
        // A missing sender id or token means the device has not registered yet. Setup runs first,
        // and its failure callback reverts to OFF.
        if (senderId.isNullOrBlank() || token.isNullOrBlank()) {
            viewModel.loadingState.value = true
            // Status is persisted as ON before setup so the registration result can refer to it.
            // It is rolled back if setup fails.
            device.pnStatus = Device.PnStatus.ON
            Device.savePnStatus(device.pnStatus)
            DeviceSettingsManager.requestDeviceSetup(view.requireContext(), false) {
                rollBackToOff(this, device)
            }
        } else {
            // ON is set and persisted before the save, and every failure path below restores OFF.
            device.pnStatus = Device.PnStatus.ON
            Device.savePnStatus(device.pnStatus)
            viewModel.loadingState.value = true

            DeviceSettingsManager.saveDevice(
                device,
                false,
                object : DeviceSettingsManager.BiometricSetupListener {
                    override fun OnServerError(info: WebServiceResult) {
                        viewModel.loadingState.value = false
                        device.pnStatus = Device.PnStatus.OFF
                        Device.savePnStatus(device.pnStatus)
                        ViewHelper.showToastError(view.requireContext())
                    }

                    override fun onFailSave() {
                        viewModel.loadingState.value = false
                        device.pnStatus = Device.PnStatus.OFF
                        Device.savePnStatus(device.pnStatus)
                        ViewHelper.showToastError(view.requireContext())
                    }

                    override fun onSave() {
                        viewModel.loadingState.value = false
                        Device.setDeviceSaved(true)
                        // Persists again after the save succeeds, then recomputes the toggle from
                        // actual state rather than trusting the requested value.
                        Device.savePnStatus(device.pnStatus)
                        toggleState.value =
                            isPushActive(view.requireContext(), viewModel)
                        viewModel.loadDevices(view.requireContext())
                    }

                })
        }
    }

    /**
     * Disables push notifications
     * Does nothing if the device is already off. If the save fails, the device will be
     * re-enabled.
     *
     * @param context: Context
     * @param save: True if this save should push to server
     */
    fun disablePushNotifications(context: Context, save: Boolean) {
        val device: Device = ThisDeviceStore.getDevice()
        // Already OFF: nothing to save, and loading and enabled states are left as they are.
        if (device.pnStatus == Device.PnStatus.OFF) {
            return
        }

        // Changed in memory first, so saveDevice sends OFF. It is persisted only after the save
        // succeeds or is skipped.
        device.pnStatus = Device.PnStatus.OFF

        if (save) {
            viewModel.loadingState.value = true
            DeviceSettingsManager.saveDevice(
                device,
                false,
                object : DeviceSettingsManager.BiometricSetupListener {
                    override fun OnServerError(info: WebServiceResult) {
                        viewModel.loadingState.value = false
                        // On failure the status goes back to ON, because the server still has
                        // notifications enabled for this device.
                        device.pnStatus = Device.PnStatus.ON
                        Device.savePnStatus(device.pnStatus)
                        ViewHelper.showToastError(context)
                    }

                    override fun onFailSave() {
                        viewModel.loadingState.value = false
                        device.pnStatus = Device.PnStatus.ON
                        Device.savePnStatus(device.pnStatus)
                        ViewHelper.showToastError(context)
                    }

                    override fun onSave() {
                        viewModel.loadingState.value = false
                        Device.setDeviceSaved(true)
                        Device.savePnStatus(device.pnStatus)
                        toggleState.value =
                            isPushActive(context, viewModel)
                        viewModel.loadDevices(context)
                    }
                }
            )
        } else {
            // Local-only path: no server round trip, but the same bookkeeping as a successful
            // save.
            viewModel.loadingState.value = false
            Device.setDeviceSaved(true)
            Device.savePnStatus(device.pnStatus)
            toggleState.value = isPushActive(context, viewModel)
            viewModel.loadDevices(context)
        }
    }

    /**
     * Handles the result of a push notification registration.
     * Turns the device off if registration did not succeed, then refreshes the state.
     *
     * @param context: Context
     * @param intent: Received intent
     */
    fun onRegistrationResult(context: Context, intent: Intent) {
        // A missing extra reads as false, so the device is turned off.
        val wasRegistered =
            intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false)
        if (!wasRegistered) {
            // Both the in-memory status and the stored pnStatus are set to OFF on this path.
            ThisDeviceStore.getDevice().pnStatus = Device.PnStatus.OFF
            Device.savePnStatus(Device.PnStatus.OFF)
        }
        viewModel.loadingState.value = false
        toggleState.value = isPushActive(context, viewModel)
        viewModel.loadDevices(context)
    }

    /** Launches App Details screen of system settings, where user can turn on notification permissions */
    class AppSettingsDialogListener(private val view: AccountSettingsView) :
        DialogHelper.ButtonListener {

        /**
         * Launches App Details screen in settings, when positive button clicked
         *
         * @param dialog: Dialog
         * @param which: Button pressed
         */
        override fun onPositiveClick(dialog: DialogInterface, which: Int) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI targets this app's details page. If the fragment has no activity,
            // the string contains "null".
            intent.data = Uri.parse("package:" + view.activity?.packageName)
            // Starting from a fragment context may be outside an existing task, so a new task is
            // requested.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.startActivity(intent)
        }

        /** Nothing to do on dismiss */
        override fun onDismiss(dialog: DialogInterface) {}

        /** Nothing to do on the negative button */
        override fun onNegativeClick(dialog: DialogInterface, which: Int) {}
    }

    /**
     * Shows a dialog without title informing the user that notifications are not allowed.
     * Positive button takes user to system app settings for this app to modify their notification settings.
     *
     * @param fragment: Fragment the dialog is shown from
     */
    fun showNotificationDeniedDialog(fragment: AccountSettingsView) {
        // The empty title gives a dialog without a title.
        DialogHelper.showAlertDialog(
            fragment.requireContext(),
            "",
            fragment.requireContext()
                .getString(R.string.wp_pn_not_allowed_message, fragment.requireContext().getString(R.string.app_name)),
            fragment.requireContext().getString(R.string.wp_pn_go_to_settings_button),
            fragment.requireContext().getString(R.string.wp_pn_nevermind_button),
            AppSettingsDialogListener(fragment)
        )
    }

}
