/*
 * Shows the devices signed in to the patient's account as a Compose list, and lets the user remove
 * any of them. The list comes from the launching intent's arguments when present, otherwise from
 * AccountSettingsManager.getDevices, and every shown list is sorted so the current device is
 * first. Removing a device goes through the companion's removeDevice, which calls back once on
 * success or failure. On success the screen refetches the list from the server. A shared removing
 * flag drives a dimmed progress overlay during the first load and each removal.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compat.getParcelableArrayCompat
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import com.brivitra.patientengagement.core.compose.ComposableViewComponent
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.AlertCollection
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.utilities.SecondaryLoginUtil
import epic.mychart.android.library.utilities.ThisDeviceStore
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Presents a list of devices currently logged in to the patient's account.
 */
class AccountDeviceListView : ComposableViewComponent() {

    /**
     * Helpers callable without a view instance: one builds the launch intent, the other performs a
     * removal and clears local state when the removed device is this one.
     */
    companion object {

        /**
         * Wraps a new view in ComponentActivity's intent. A null list stores no argument, so the
         * view fetches the list itself when it is first shown.
         */
        fun createIntent(context: Context, devices: List<Device>?): Intent {
            val fragment = AccountDeviceListView()
            val bundle = Bundle()
            if (devices != null) {
                bundle.putParcelableArray("EXTRA_DEVICE_LIST", devices.toTypedArray())
            }
            fragment.arguments = bundle
            return ComponentActivity.makeIntent(context, fragment)
        }

        /**
         * Exactly one of onRemoved or onFailed is invoked, depending on which RemoveDeviceCallback
         * method the manager calls; both web-service failure and a reported removal failure map to
         * onFailed.
         */
        fun removeDevice(context: Context, device: Device, onRemoved: () -> Unit, onFailed: () -> Unit) {
            AccountSettingsManager.removeDevice(device.deviceId, device.pnToken, object : AccountSettingsManager.RemoveDeviceCallback {
                override fun onWebServiceFailed(result: WebServiceResult?) {
                    onFailed()
                }

                override fun onRemoveDeviceFailed() {
                    onFailed()
                }

                override fun onDeviceRemoved() {
                    // Removing this device also turns off its push notifications and clears its local login state.
                    if (device == ThisDeviceStore.getThisDevice()) {
                        // The status is set on the object held by ThisDeviceStore, not on the
                        // passed device, so the store's copy is the one updated before the value
                        // is persisted.
                        val thisDevice = ThisDeviceStore.getThisDevice()
                        val status = Device.PnStatus.OFF
                        thisDevice.setPnStatus(status)
                        Device.savePnStatus(status)
                        SecondaryLoginUtil.resetAllSecondaryLogin(context)
                        removePreloginCovidToken()
                    }
                    onRemoved()
                }
            })
        }

        /**
         * Does nothing when no authentication component is available, because of the safe call.
         */
        private fun removePreloginCovidToken() {
            getAuthenticationComponentAPI()?.removeRestrictedAccessTokenFromDevice(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus
            )
        }
    }

    @Composable
    override fun getTitle(): String {
        return LocalContext.current.getString(R.string.wp_account_settings_device_list)
    }

    override fun showCloseButton(): Boolean {
        return false
    }

    /**
     * Returning true makes the base component resolve the current user before this view is shown.
     */
    override fun shouldResolveUser(): Boolean {
        return true
    }

    /**
     * topSpacer is added as a leading list item in dp, so the first card starts below any header
     * drawn above the content.
     */
    @Composable
    override fun ComposableContent(topSpacer: Float) {
        /**
         * The list of devices.
         * Filled from [getDevicesOrFetch] when the view is first shown.
         */
        var devices by rememberSaveable { mutableStateOf(emptyList<Device>()) }

        /**
         * Whether a progress indicator is shown over the list, while devices load or a device is being removed.
         */
        var removing by rememberSaveable { mutableStateOf(true) }

        val scope = rememberCoroutineScope()

        // Runs once per composition; the overlay starts shown because removing is initialised to
        // true, and is cleared only after the sorted list is stored, so an empty list is never
        // briefly rendered as "no devices" while loading.
        // The list is loaded only once; a saved list is kept when the view is recreated.
        var loaded by rememberSaveable { mutableStateOf(false) }
        // Keyed on Unit, so it starts once when the content enters composition. Clearing removing
        // sits outside the if, so a recreated view that skips reloading still hides the overlay
        // restored as true.
        LaunchedEffect(Unit) {
            if (!loaded) {
                val loadedDevices = getDevicesOrFetch()
                // Sorting here means a list passed in by the caller gets the same ordering as a
                // freshly fetched one.
                devices = sortDevices(loadedDevices)
                loaded = true
            }
            removing = false
        }

        val context = LocalContext.current
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(color = Color(PEThemeProvider.getCurrentTheme().getBrandedColor(
                    context,
                    IPETheme.BrandedColor.BACKGROUND_COLOR
                )))
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                state = expandBasedOnLazyList()
            ) {
                item {
                    Spacer(modifier = Modifier.height(topSpacer.dp))
                }
                // The empty message appears after the top spacer and is shown whenever the list is
                // empty, including after a failed fetch returned an empty list.
                if (devices.isEmpty()) {
                    item {
                        NoDevicesView()
                    }
                }
                items(devices) { device ->
                    DeviceView(device) { removeContext, selectedDevice ->
                        confirmRemoveDevice(selectedDevice) { remove ->
                            removing = true
                            // The overlay is set before the network call, so the user sees
                            // progress while the request runs.
                            removeDevice(
                                removeContext,
                                remove,
                                onRemoved = {
                                    removing = true
                                    scope.launch {
                                        // The whole list is fetched again rather than dropping the
                                        // removed item locally, so the screen reflects what the
                                        // server now holds.
                                        devices = sortDevices(fetchDevicesAsync())
                                        removing = false
                                        // The announcement comes after the new list is stored, so
                                        // accessibility users hear it once the change is visible.
                                        AccessibilityUtil.announce(
                                            removeContext,
                                            removeContext.getString(R.string.wp_account_settings_device_removed)
                                        )
                                    }
                                },
                                onFailed = {
                                    removing = false
                                    Toast.makeText(
                                        removeContext,
                                        removeContext.getString(R.string.wp_account_settings_remove_device_failed),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            )
                        }
                    }
                }
            }
            // A 30% black layer drawn over the list with the theme's tint colour for the spinner;
            // it is composed only while removing is true.
            if (removing) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(0f, 0f, 0f, 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = Color(PEThemeProvider.getCurrentTheme().getBrandedColor(
                            context,
                            IPETheme.BrandedColor.TINT_COLOR
                        ))
                    )
                }
            }
        }
    }

    /**
     * A method for getting the list of devices currently logged in to the patient's account.
     * This gets the devices passed in via fragment arguments, if possible.
     * If not, a web service request is made to get the device list.
     */
    private suspend fun getDevicesOrFetch(): List<Device> {
        val args = arguments
        if (args != null) {
            // Missing arguments or a missing key both fall through to a web request.
            val extra = args.getParcelableArrayCompat("EXTRA_DEVICE_LIST", Device::class.java)
            if (extra != null) {
                return extra.map { it as Device }
            }
        }
        return fetchDevicesAsync()
    }

    /**
     * Bridges the callback-based manager into a coroutine. Each callback method resumes the
     * continuation once, which suspendCoroutine requires; a second resume would throw.
     */
    private suspend fun fetchDevicesAsync(): List<Device> = suspendCoroutine { continuation ->
        AccountSettingsManager.getDevices(object : AccountSettingsManager.DevicesCallback {
            override fun onDeviceLoaded(data: AlertCollection) {
                val deviceList = ArrayList<Device>()
                // Each element of the collection is cast to Device, so an element of any other
                // type would throw ClassCastException here.
                for (device in data.objects) {
                    deviceList.add(device as Device)
                }
                continuation.resume(deviceList)
            }

            override fun onDeviceNotLoaded(info: WebServiceResult) {
                // On failure the user gets a toast, the coroutine resumes with an empty list so
                // callers carry on, and then the hosting activity is closed.
                Toast.makeText(requireContext(), R.string.wp_generic_failed_servererror, Toast.LENGTH_LONG).show()
                continuation.resume(emptyList())
                activity?.finish()
            }
        })
    }

    /** This device comes first, then the others by latest sign-in. */
    private fun sortDevices(devices: List<Device>): List<Device> =
        devices.sortedWith(compareByDescending<Device> { isThisDevice(it) }.thenByDescending { it.lastLoginInstantUtc })

    /**
     * Relies on Device's equality against the stored current device, the same comparison
     * removeDevice uses to decide whether to clear local state.
     */
    private fun isThisDevice(device: Device): Boolean = device == ThisDeviceStore.getThisDevice()

    /** The centred message shown when the account has no devices. */
    @Composable
    private fun NoDevicesView() {
        MyChartText(
            LocalContext.current.getString(R.string.wp_account_settings_no_devices),
            Modifier.fillMaxWidth().padding(8.dp),
            FontRamp.Body,
            TextAlign.Center
        )
    }

    /**
     * Other devices are removed without asking. For this device a dialog is shown, and the
     * callback runs only from its positive button; cancel has no listener and just dismisses.
     */
    private fun confirmRemoveDevice(removeDevice: Device, callback: (Device) -> Unit) {
        if (!isThisDevice(removeDevice)) {
            callback(removeDevice)
            return
        }

        // requireContext means this must run while the view is attached, which holds when it is
        // triggered from a click in its own content.
        AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.wp_account_settings_remove_current_device_title)
            setMessage(R.string.wp_account_settings_remove_current_device_description)
            setPositiveButton(R.string.wp_account_settings_remove_current_device_button) { _, _ ->
                callback(removeDevice)
            }
            setNegativeButton(R.string.wp_generic_button_title_cancel, null)
        }.create().show()
    }

    /**
     * Shows a single device in a card, with an option to forget it.
     */
    @Composable
    private fun DeviceView(device: Device, onRemove: (Context, Device) -> Unit) {
        // Each card has a name block, a thin divider, and a full-width forget row.
        MyChartCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        ) {
            Column(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)) {
                Column(modifier = Modifier.padding(start = 12.dp, end = 12.dp)) {
                    // The current device is labelled with a formatted string that takes its name,
                    // so users can tell which entry is the phone they are holding.
                    if (isThisDevice(device)) {
                        MyChartText(
                            text = LocalContext.current.getString(R.string.wp_account_settings_device_this_device, device.name),
                            fontRamp = FontRamp.Body
                        )
                    } else {
                        MyChartText(
                            text = device.name,
                            fontRamp = FontRamp.Body
                        )
                    }
                    // The model line is skipped when it equals the name, e.g. name "Pixel 7" and
                    // model "Pixel 7" shows one line, while name "Sam's phone" and model "Pixel 7"
                    // shows both.
                    if (device.model != device.name) {
                        MyChartText(
                            text = device.model,
                            fontRamp = FontRamp.Subtle
                        )
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .background(Color.LightGray)
                        .fillMaxWidth()
                )
                // The context is read during composition and captured by the click handler, since
                // LocalContext cannot be read inside a non-composable lambda.
                val context = LocalContext.current
                // The whole row is clickable, not only the icon, and passes both the context and
                // this card's device to the caller.
                Row(
                    modifier = Modifier
                        .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp)
                        .fillMaxWidth()
                        .clickable { onRemove(context, device) }
                ) {
                    // The icon has no content description; the text beside it names the action for
                    // screen readers.
                    Image(
                        painter = painterResource(R.drawable.action_x),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp, 24.dp),
                        colorFilter = ColorFilter.tint(Color.Gray)
                    )
                    MyChartText(
                        text = LocalContext.current.getString(R.string.wp_account_settings_device_forget),
                        modifier = Modifier.padding(start = 8.dp),
                        fontRamp = FontRamp.Link
                    )
                }
            }
        }
    }

}
