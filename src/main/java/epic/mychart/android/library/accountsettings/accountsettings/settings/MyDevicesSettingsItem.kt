/*
 * Provides the account-settings entry for linked devices and a helper that reacts when this device
 * is no longer linked. Opening the entry follows one of two paths chosen by a feature flag: either
 * it builds and runs an in-app deep link to a device-list-only page, or it launches a device-list
 * screen seeded with the manager's current list. The companion helper works on the same
 * AccountSettingsManager state. It reads its device list and setting groups, turns off login and
 * notification settings when this device is missing, and then rebuilds the groups.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam

import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.accountsettings.accountsettings.devicelist.AccountDeviceListView
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.utilities.SecondaryLoginUtil
import epic.mychart.android.library.utilities.ThisDeviceStore

/**
 * A [BaseSettingItem] that displays the Linked Devices settings item on the Account Settings view.
 * 
 * @param viewModel The [AccountSettingsManager] that provides the data for the settings.
 * @param context The context.
 */
class MyDevicesSettingsItem(
    viewModel: AccountSettingsManager,
    context: Context
) : BaseSettingItem(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_my_devices_title),
    context.getString(R.string.wp_account_settings_my_devices_description)
) {

    companion object {
        fun syncDeviceSettings(context: Context, viewModel: AccountSettingsManager) {
            // An empty list stops the check here, so an empty device list never triggers the reset
            // below.
            if (viewModel.deviceList.isEmpty()) {
                return
            }

            // Membership depends on equality between the stored device object and the list
            // entries. If no entry matches, each related setting is switched off in turn.
            if (!viewModel.deviceList.contains(ThisDeviceStore.getThisDevice())) {
                // The current device has been disabled. Reset linked device settings and secondary login for the current user.
                val settings = viewModel.settingGroups.flatMap { it.items }
                // firstOrNull gives null when no group holds this item type, and the comparison
                // with true is then false, so a missing item simply skips its reset; the same
                // holds for the two checks below.
                val passcodeSetting: PasscodeSetting? = settings.filterIsInstance<PasscodeSetting>().firstOrNull()
                if (passcodeSetting?.isLoginEnabled() == true) {
                    SecondaryLoginUtil.resetSecondaryLogin(context)
                }

                val biometricsSetting: BiometricSettingItem? = settings.filterIsInstance<BiometricSettingItem>().firstOrNull()
                if (biometricsSetting?.isLoginEnabled() == true) {
                    SecondaryLoginUtil.clearSecondaryLoginData(context)
                }

                val notificationSetting: PushNotificationSetting? = settings.filterIsInstance<PushNotificationSetting>().firstOrNull()
                if (notificationSetting?.isEnabledFor(context) == true) {
                    notificationSetting.disablePushNotifications(context, false)
                }
                // Rebuilding the groups after the resets lets the settings list show the changed
                // states.
                viewModel.refreshGroups(context)
            }
        }
        
    }

    override fun navigateToSetting(fragment: AccountSettingsView) {
        if (WPUser.isFeatureAvailable(EpicServicesAvailable2024.MO_ONLY_LINKED_DEVICES)) {
            // Unlike the other branch, this path has no return callback, so the fragment is
            // flagged for a later refresh before the link runs.
            fragment.pendingRefresh = true
            val url = DeepLinkManager.buildDeepLink(
                "epichttp://",
                DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES,
                mapOf("deviceListOnly" to "1")
            )
            DeepLinkManager.executeDeepLink(
                fragment.requireContext(),
                url,
                mutableMapOf(DeepLinkParam.WprId to (WPUser.currentUser?.identifier ?: "")),
                mutableSetOf(DeepLinkOption.SwitchPersonContext)
            )
        } else {
            // The screen receives the device list currently held by the manager; the callback
            // reloads it whenever the screen returns, whatever its result.
            fragment.launchForResult(
                AccountDeviceListView.createIntent(
                    fragment.requireContext(),
                    viewModel.deviceList,
                )
            ) {
                // Refresh the device list from the server after returning.
                viewModel.loadDevices(fragment.requireContext())
            }
        }
    }

    override fun isAvailable(context: Context): Boolean {
        return true
    }
}
