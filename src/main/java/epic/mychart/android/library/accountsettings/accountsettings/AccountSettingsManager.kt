/*
 * Builds the account-settings groups of setting items and loads the server data they depend on
 * into Compose state. Construction creates seven groups, and every item receives this manager.
 * Unless preview is enabled, construction then starts up to three loads: preferences and
 * two-factor information only when their conditions hold, and devices every time. Each load raises
 * its own flag, and its callback stores the result or clears it on failure, lowers the flag,
 * re-evaluates every item's and group's enabled state, and calls showSectionsIfIdle. reset clears
 * the loaded data and runs the loading again.
 */
package epic.mychart.android.library.accountsettings.accountsettings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager as AccountSettingsManagerStatics
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.accountsettings.settings.AccountDeactivationSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.AppointmentArrivalSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.BaseSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.BiometricSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.CommunicationPreferencesSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.ContactInformationSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.DefaultPersonSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.LanguagePickerSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.MyDevicesSettingsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasscodeSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.PasswordResetSettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.PreviewFeaturesSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushNotificationSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingsGroup
import epic.mychart.android.library.accountsettings.accountsettings.settings.TwoFactorGroupSettingItem
import epic.mychart.android.library.customobjects.AlertCollection
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.ThisDeviceStore

open class AccountSettingsManager(private val previewEnabled: Boolean, context: Context) {
    /**
     * Each state holder is created on first access and then reused for the life of this manager.
     */
    val loadingState by lazy { createLoadingState() }
    val preferencesLoading by lazy { createPreferencesLoadingState() }
    val twoFactorLoading by lazy { createTwoFactorLoadingState() }
    val deviceLoading by lazy { createDeviceLoadingState() }
    val sectionsVisible by lazy { createSectionsVisibleState() }
    val patientPreferences by lazy { createPatientPreferencesState() }
    val twoFactorInformation by lazy { createTwoFactorInformationState() }
    val deviceList by lazy { createDeviceListState() }
    /**
     * The lazy delegates above already exist here, so items built inside createGroups can reach
     * them, but settingGroups itself has not been assigned while those items are constructed.
     */
    val settingGroups = createGroups(context)

    /**
     * Property initializers and init blocks run in declaration order, so settingGroups is already
     * filled when loadSettings and its refreshGroups calls run.
     */
    init {
        // In preview mode nothing is loaded, so sectionsVisible stays false until reset is called.
        if (!previewEnabled) {
            loadSettings(context)
        }
    }

    private fun createGroups(context: Context?): List<SettingsGroup> {
        // With a null context there are no groups, and refreshGroups then has nothing to update.
        context ?: return emptyList()

        val groups = mutableListOf<SettingsGroup>()
        groups.add(createSignInGroup(context))
        groups.add(createPreferencesGroup(context))
        groups.add(createOptionsGroup(context))
        groups.add(createPreviewFeaturesGroup(context))
        groups.add(createNotificationsGroup(context))
        groups.add(createDeviceManagementGroup(context))
        groups.add(createAccountManagementGroup(context))
        return groups
    }

    private fun loadSettings(context: Context) {
        // Preferences load if any one of the three checks passes. Otherwise preferencesLoading
        // stays false and patientPreferences stays null.
        if (AccountSettingsManagerStatics.isPreviewAllowed()
            || AccountSettingsManagerStatics.isPreviewSessionActive()
            || WebServer.instance?.isFeatureAvailable(SupportedFeature.MYCHART_PREVIEW_FEATURES) == true) {
            loadPreferences(context)
        }

        val authApi = ComponentAPIProvider.getProvider()
            .getComponentAPI(
                ComponentAPIKey.Authentication,
                IAuthenticationComponentAPI::class.java
            ) as IAuthenticationComponentAPI?
        val userContext = WPUser.getUserContext()

        // Two-factor information is requested only when there is a user context and the
        // authentication component reports opt-in support for it.
        if ((userContext != null) && authApi!!.supportsTwoFactorOptIn(userContext)) {
            loadTwoFactorInformation(context, authApi, userContext)
        }

        loadDevices(context)
        // This call shows the sections only if every load started above has already reported back.
        // Otherwise the last callback to finish shows them.
        showSectionsIfIdle()
    }

    private fun loadTwoFactorInformation(
        context: Context,
        authApi: IAuthenticationComponentAPI,
        userContext: UserContext
    ) {
        // The flag is raised before the request, so whichever callback arrives is the one that
        // clears it.
        twoFactorLoading.value = true

        authApi.loadTwoFactorInformation(
            userContext,
            { twoInfo ->
                onTwoFactorLoaded(context, twoInfo as IAuthenticationComponentAPI.ITwoFactorInformation)
            },
            { exception: WebServiceFailedException -> onTwoFactorFailed(context, exception) }
        )
    }

    private fun loadPreferences(context: Context) {
        preferencesLoading.value = true

        AccountSettingsManagerStatics.fetchPatientPreferences(object : AccountSettingsManagerStatics.PreferencesCallback {
            override fun onPreferencesNotLoaded(info: WebServiceResult?) {
                // On failure the old preferences are dropped, so items re-evaluate against null
                // rather than stale data.
                patientPreferences.value = null
                preferencesLoading.value = false
                refreshGroups(context)
                showSectionsIfIdle()
            }

            override fun onPreferencesLoaded(response: GetPatientPreferencesResponse) {
                patientPreferences.value = response
                preferencesLoading.value = false
                refreshGroups(context)
                showSectionsIfIdle()
            }
        }
        )
    }

    /**
     * Public, so devices can be reloaded on their own. Once the sections are visible, this load
     * does not hide them again.
     */
    fun loadDevices(context: Context) {
        deviceLoading.value = true
        AccountSettingsManagerStatics.getDevices(object : AccountSettingsManagerStatics.DevicesCallback {
            override fun onDeviceLoaded(data: AlertCollection) {
                // loop through the loaded devices and find this device to get the correct pn status
                val newList = mutableListOf<Device>()
                // Entries that are not Device objects are skipped, and every Device, including
                // this device's own record, goes into the new list.
                data.objects.filterIsInstance<Device>().forEach {
                    if (it.equals(ThisDeviceStore.getDevice())) {
                        ThisDeviceStore.getDevice().copyFrom(it)
                        Device.savePnStatus(it.pnStatus)
                    }
                    newList.add(it)
                }
                // The same SnapshotStateList instance is cleared and refilled, so anything holding
                // deviceList keeps a valid reference.
                deviceList.clear()
                deviceList.addAll(newList)
                // The sync runs only after the list has been replaced, so it sees the freshly
                // loaded devices.
                MyDevicesSettingsItem.syncDeviceSettings(context, this@AccountSettingsManager)

                deviceLoading.value = false
                refreshGroups(context)
                showSectionsIfIdle()
            }

            override fun onDeviceNotLoaded(info: WebServiceResult) {
                // A failed load leaves an empty device list rather than the previous one.
                deviceList.clear()
                deviceLoading.value = false
                refreshGroups(context)
                showSectionsIfIdle()
            }
        }
        )
    }

    private fun onTwoFactorLoaded(context: Context, data: IAuthenticationComponentAPI.ITwoFactorInformation) {
        twoFactorInformation.value = data
        twoFactorLoading.value = false
        refreshGroups(context)
        showSectionsIfIdle()
    }

    private fun onTwoFactorFailed(context: Context, exception: WebServiceFailedException) {
        // The exception is not used. Failure just clears the information and the flag.
        twoFactorInformation.value = null
        twoFactorLoading.value = false
        refreshGroups(context)
        showSectionsIfIdle()
    }

    /**
     * Visibility only ever changes from false to true. For example, if devices finish first while
     * preferences are still loading, the sections stay hidden until the preferences callback
     * lowers the last flag. Nothing in this class sets the value back to false, not even reset.
     */
    private fun showSectionsIfIdle() {
        if (!sectionsVisible.value
            && !deviceLoading.value
            && !preferencesLoading.value
            && !twoFactorLoading.value) {
            sectionsVisible.value = true
        }
    }

    private fun createLoadingState(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

    private fun createPreferencesLoadingState(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

    private fun createTwoFactorLoadingState(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

    private fun createDeviceLoadingState(): MutableState<Boolean> = mutableStateOf(false)

    private fun createSectionsVisibleState(): MutableState<Boolean> = mutableStateOf(false)

    private fun createPatientPreferencesState(): MutableState<GetPatientPreferencesResponse?> {
        return mutableStateOf(null)
    }
    private fun createTwoFactorInformationState(): MutableState<IAuthenticationComponentAPI.ITwoFactorInformation?> {
        return mutableStateOf(null)
    }

    private fun createDeviceListState(): SnapshotStateList<Device> {
        return mutableStateListOf()
    }

    private fun createSignInGroup(context: Context): SettingsGroup {
        val items = listOf<SettingItem>(
            PasswordResetSettingItem(this, context),
            PasscodeSetting(this, context),
            BiometricSettingItem(this, context),
            DefaultPersonSettingsItem(this, context)
        )
        return SettingsGroup(R.string.wp_account_settings_group_sign_in, items)
    }

    private fun createPreferencesGroup(context: Context): SettingsGroup {
        val items = listOf<BaseSettingItem>(
            ContactInformationSettingsItem(this, context),
            LanguagePickerSetting(this, context)
        )
        return SettingsGroup(R.string.wp_account_settings_group_preferences, items)
    }

    private fun createOptionsGroup(context: Context): SettingsGroup {
        // The two-factor item is itself used as the whole group.
        return TwoFactorGroupSettingItem(this, context)
    }

    private fun createNotificationsGroup(context: Context): SettingsGroup {
        val items = listOf<SettingItem>(
            CommunicationPreferencesSettingsItem(this, context),
            PushNotificationSetting(this, context),
            AppointmentArrivalSetting(this, context)
        )
        return SettingsGroup(R.string.wp_account_settings_group_notifications, items)
    }

    private fun createDeviceManagementGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_group_device_management,
            listOf(MyDevicesSettingsItem(this, context))
        )
    }

    private fun createAccountManagementGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_account_management_section,
            listOf(AccountDeactivationSettingsItem(this, context))
        )
    }

    private fun createPreviewFeaturesGroup(context: Context): SettingsGroup {
        return SettingsGroup(
            R.string.wp_account_settings_preview_features,
            listOf(PreviewFeaturesSetting(this, context))
        )
    }

    /**
     * Each group's items update their enabled state before the group's own updateAllEnabled call
     * runs.
     */
    fun refreshGroups(context: Context) {
        settingGroups.forEach { group ->
            group.items.forEach { it.updateEnabled(context) }
            group.updateAllEnabled(context)
        }
    }

    /**
     * Only the data is cleared. The loading flags and sectionsVisible keep their values, and the
     * loads restart even when preview is enabled.
     */
    fun reset(context: Context) {
        patientPreferences.value = null
        twoFactorInformation.value = null
        deviceList.clear()

        loadSettings(context)
    }

    /**
     * Returns the flag passed to the constructor, which also decided whether construction loaded
     * any data.
     */
    fun isPreviewEnabled(): Boolean {
        return previewEnabled
    }
}
