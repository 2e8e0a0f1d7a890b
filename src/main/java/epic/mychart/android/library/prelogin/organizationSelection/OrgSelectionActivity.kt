/*
 * Runs the pre-login screen where a user picks an organization from a phonebook, either by search
 * or by a country and state filter taken from the device location. onCreate builds the country
 * map, registers for phonebook-change broadcasts, starts the phonebook load and sets Compose
 * content. The bottom sheet and focus are kept in step with a state model held in the companion
 * object. A finished load fills that model's organization lists, then configures the search engine
 * and the location options. The location path runs from permission request to tracking, callback,
 * geocoding and a filter, and every failure ends in showLocationError.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.search.SearchConfiguration
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.google.android.gms.common.api.ResolvableApiException
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.WebServiceResult
import epic.mychart.android.library.customobjects.AlertCollection
import epic.mychart.android.library.general.DefaultTheme
import epic.mychart.android.library.location.LocationMonitor
import epic.mychart.android.library.location.interfaces.LocationClientCallbacks
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.WebServerPreferences
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption
import epic.mychart.android.library.prelogin.organizationSelection.models.OrgSelectionStateModel
import epic.mychart.android.library.prelogin.organizationSelection.views.LocationBottomSheet
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionButtonView
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionContent
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionOverlay
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionTopBar
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache
import epic.mychart.android.library.utilities.PermissionUtil
import epic.mychart.android.library.utilities.TextHelper
import java.util.Locale
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Activity that displays the organization selection screen.
 * Allows users to find their organization via search or location services
 */
class OrgSelectionActivity : PreLoginMyChartActivity(), 
    LocationClientCallbacks,
    DialogInterface.OnClickListener, 
    DialogInterface.OnCancelListener {
    
    // Data properties
    private var locationHelper: LocationMonitor? = null
    /**
     * Lazy, so the receiver is built on first use, which is its registration in onCreate.
     * onDestroy must unregister this same instance. It only sets a flag; the reload waits for
     * onResume, so it runs once the screen is back in front.
     */
    private val phonebookChangedBroadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if ("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED" == intent?.action) {
                    phonebookChanged = true
                }
            }
        }
    }
    /**
     * Most recent fix from the location callbacks; showLocationError resets it to null.
     */
    private var lastLocation: Location? = null
    /**
     * Set by the broadcast receiver, then read and cleared in onResume.
     */
    private var phonebookChanged = false
    /**
     * Assigned in onCreate before the phonebook load starts. populateCountryOrgs reads it, and
     * reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var countryCodeMap: Map<String, String>
    
    // Activity result launcher for the location settings resolution
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        handleLocationResult(result)
    }
    
    /**
     * State lives here so composables and the back callback can read it without a reference to the
     * activity. onCreate replaces sharedState with a fresh model each time an instance is created.
     */
    companion object {
        // Shared state across composables
        private var sharedState: OrgSelectionStateModel = OrgSelectionStateModel.default
        
        /**
         * Built once per process and handed out by getSharedStore; unlike sharedState, onCreate
         * never replaces it.
         */
        private val sharedStore = DefaultTheme()
        
        // Create intent for launching the activity
        @JvmStatic
        fun makeIntent(context: Context): Intent {
            // With single top, a launch while this activity is already on top of its task goes to
            // the existing instance instead of creating one. onCreate does not rerun, so
            // sharedState is not reset.
            return Intent(context, OrgSelectionActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        }
        
        fun getSharedStore(): DefaultTheme = sharedStore
        
        // Opens the still image camera to scan an organization's QR code
        @JvmStatic
        fun launchQrScanner(context: Context) {
            // The context must be an Activity or the cast throws ClassCastException. An
            // ActivityNotFoundException from startActivity is not caught here.
            val intent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
            (context as Activity).startActivity(intent)
        }
        
        // Access shared state
        internal fun getSharedState(): OrgSelectionStateModel = sharedState
        
        // Handle deep link for organization selection
        fun handleOrgDeeplink(context: Context, orgId: String) {
            // Builds prefix + feature string + "?" + parameter name + "=" + orgId, with orgId
            // appended as given. For an id of 123 the link ends in "=123". The link then goes to
            // the deeplink manager.
            val deepLink = PreloginDeeplinkManager.EpicHttpPrefix +
                    DeepLinkFeatureIdentifier.ORG_SELECT.featureString +
                    "?${PreloginDeeplinkManager.OrgIdParameter}=$orgId"
            
            PreloginDeeplinkManager.handleOrgSelectDeeplink(context, deepLink, false)
        }
    }
    
    // Back press handling
    private val backCallback = object : OnBackPressedCallback(true) {
        // The callback is enabled from construction, so while it is registered it takes back
        // presses instead of the default handling.
        override fun handleOnBackPressed() {
            // Stay on this screen while there are no saved organizations
            if (getSharedState().savedOrganizationList.isEmpty()) {
                // Returning without finish consumes the press, so with no saved organizations the
                // back gesture does nothing.
                return
            }
            finish()
        }
    }
    
    override fun onInitialize() {
    }
    
    /**
     * BottomSheetScaffold and its sheet state API are marked experimental in Compose Material, so
     * the opt-in is required.
     */
    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Hide action bar
        supportActionBar?.hide()
        
        // Initialize location helper
        locationHelper = LocationMonitor.getInstance(this)
        
        // Add back pressed callback
        onBackPressedDispatcher.addCallback(backCallback)
        backCallback.isEnabled = true
        
        // Initialize shared state
        sharedState = OrgSelectionStateModel()
        
        // Initialize country code map
        countryCodeMap = mapOf(
            "US" to getString(R.string.wp_org_selection_location_us),
            "AE" to getString(R.string.wp_org_selection_location_ae),
            "AU" to getString(R.string.wp_org_selection_location_au),
            "BE" to getString(R.string.wp_org_selection_location_be),
            "CA" to getString(R.string.wp_org_selection_location_ca),
            "CH" to getString(R.string.wp_org_selection_location_ch),
            "DK" to getString(R.string.wp_org_selection_location_dk),
            "FI" to getString(R.string.wp_org_selection_location_fi),
            "GB" to getString(R.string.wp_org_selection_location_gb),
            "IE" to getString(R.string.wp_org_selection_location_ie),
            "LB" to getString(R.string.wp_org_selection_location_lb),
            "NL" to getString(R.string.wp_org_selection_location_nl),
            "NO" to getString(R.string.wp_org_selection_location_no),
            "SA" to getString(R.string.wp_org_selection_location_sa),
            "SG" to getString(R.string.wp_org_selection_location_sg)
        )
        
        // Register phonebook broadcast receiver
        BroadcastManager.registerReceiverForAction(
            this, phonebookChangedBroadcastReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED"
        )
        
        // Load organizations
        startPhonebookRefresh()
        
        // Set the compose content
        setContent {
            // Jobs launched here belong to the composition and are cancelled when the content
            // leaves it.
            val coroutineScope = rememberCoroutineScope()
            val onSettingsClick = { openSettings() }
            // Passing true shows the error dialog when location permission was permanently denied.
            // The retry after the settings resolution passes false.
            val onUseLocationClick = { requestLocationPermission(true) }
            // Captured once; onCreate has already replaced sharedState, so this is the current
            // model's requester.
            val focusRequester = remember { getSharedState().focusRequester }
            val showBottomSheet = remember { getSharedState().showBottomSheet }
            // Starts collapsed, and with a peek height of zero it is fully hidden until expanded.
            val scaffoldState = rememberBottomSheetScaffoldState(
                bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
            )
            
            // Keep the shared flag in step with the sheet state
            LaunchedEffect(Unit) {
                // One-way sync from the sheet to the flag. When the user drags the sheet shut,
                // isCollapsed turns true and the flag is set to false. Writes that would not
                // change the value are skipped.
                snapshotFlow { scaffoldState.bottomSheetState.isCollapsed }.collect { isCollapsed ->
                    val sheetShown = !isCollapsed
                    if (getSharedState().showBottomSheet.value != sheetShown) {
                        getSharedState().showBottomSheet.value = sheetShown
                    }
                }
            }
            
            // Request focus shortly after the sheet is hidden
            LaunchedEffect(showBottomSheet.value) {
                // Only the hide direction moves focus: after 200 ms the focusable outer scaffold
                // takes focus.
                if (!showBottomSheet.value) {
                    delay(200)
                    focusRequester.requestFocus()
                }
            }
            
            // Expand or collapse the sheet when the shared flag changes
            LaunchedEffect(getSharedState().showBottomSheet.value) {
                // The animation runs in the composition's scope, not the effect's, so a quick key
                // change does not cancel a running expand or collapse. A drag that already
                // collapsed the sheet leads here to a collapse call on a collapsed sheet.
                coroutineScope.launch {
                    if (getSharedState().showBottomSheet.value) {
                        scaffoldState.bottomSheetState.expand()
                    } else {
                        scaffoldState.bottomSheetState.collapse()
                    }
                }
            }
            
            // The sheet's "use location" action shares the same callback as the main content.
            BottomSheetScaffold(
                sheetContent = {
                    LocationBottomSheet(onUseLocationClick)
                },
                scaffoldState = scaffoldState,
                sheetPeekHeight = 0.dp
            ) {
                // Null when no keyboard controller is available, hence the safe calls below.
                val keyboardController = LocalSoftwareKeyboardController.current
                Scaffold(
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .focusable()
                        .pointerInput(Unit) {
                            // Hide the keyboard when the user touches outside of it
                            detectDragGestures(
                                onDragStart = { keyboardController?.hide() },
                                onDrag = { _, _ -> keyboardController?.hide() }
                            )
                            detectTapGestures(onTap = { keyboardController?.hide() })
                        },
                    topBar = {
                        OrgSelectionTopBar(onSettingsClick)
                    },
                    bottomBar = {
                        // Done saves the checked organizations and returns to the login.
                        OrgSelectionButtonView {
                            getSharedState().commitOrganizations()
                            finish()
                        }
                    }
                ) { innerPadding ->
                    var contentPadding by remember { mutableStateOf(PaddingValues(0.dp)) }
                    // View and density are needed by trackSystemBarsPadding to measure system bar
                    // insets.
                    val view = LocalView.current
                    val density = LocalDensity.current
                    Box(
                        modifier = with(SystemBarsUtils) {
                            // The inset callback stores new padding in state, so the Box
                            // recomposes with the updated padding applied after the scaffold's
                            // inner padding.
                            Modifier
                                .padding(innerPadding)
                                .addCustomWindowInsetPadding(view, density, applyLeftEdgeToEdge = true, applyTopEdgeToEdge = true) { newPadding ->
                                    contentPadding = newPadding
                                }
                        }.padding(contentPadding)
                    ) {
                        OrgSelectionContent(onUseLocationClick)
                        // The overlay shows while the sheet is open or the organization list is
                        // empty. That covers the time before the first load fills the list and
                        // after onResume clears it.
                        if (getSharedState().showBottomSheet.value || getSharedState().organizationList.isEmpty()) {
                            OrgSelectionOverlay()
                        }
                    }
                }
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Must be the same receiver object registered in onCreate.
        BroadcastManager.unregisterReceiver(this, phonebookChangedBroadcastReceiver)
        backCallback.remove()
    }
    
    override fun restoreCustomInstance(data: Any?): Boolean {
        return true
    }
    
    override fun onActivityStateRestored(savedInstanceState: Bundle?) {
    }
    
    override fun onLoadSucceeded() {
    }
    
    override fun onLoadFailed() {
    }
    
    override fun isDataLoaded(): Boolean = true
    
    override fun hasRequiredData(): Boolean = true
    
    override fun buildRetainedState(): Any? = null
    
    override fun onResume() {
        super.onResume()
        
        // Null when no deep-link component is registered.
        val deepLinkManager = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
        
        // A non-blank deep-link scheme closes this screen at once, before the phonebook-change
        // check below runs.
        if (deepLinkManager != null && !StringUtils.isBlank(deepLinkManager.deepLinkScheme)) {
            finish()
            return
        }
        if (phonebookChanged) {
            // The flag is cleared before the reload, so a broadcast that arrives during the reload
            // sets it again for the next resume.
            phonebookChanged = false
            // Every list, the search term and the applied filter are emptied, so no entries from
            // the old phonebook survive. The overlay shows until the new load fills the list.
            sharedState.organizationList.clear()
            sharedState.organizationSearchResultList.clear()
            sharedState.searchTerm.value = ""
            sharedState.availableLocationModel.locationOptionsList.clear()
            sharedState.appliedLocation.value = null
            startPhonebookRefresh()
        }
    }
    
    override fun onSaveState(savedInstanceState: Bundle?) {
        // Nothing to save
    }
    
    /**
     * Reached when a dialog that lists this activity as its cancel listener is cancelled, such as
     * the location progress dialog, which then ends in the location error.
     */
    override fun onCancel(dialog: DialogInterface) {
        showLocationError()
    }
    
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            // Positive opens the system location settings; neutral and negative fall through to
            // the location error.
            DialogInterface.BUTTON_POSITIVE -> {
                // Show location settings
                val callGPSSettingIntent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // NEW_TASK starts the settings screen in its own task.
                callGPSSettingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                
                try {
                    startActivity(callGPSSettingIntent)
                } catch (e: ActivityNotFoundException) {
                    // No installed app handles the location settings action.
                    showErrorResource(R.string.wp_webserver_nosettings)
                }
                // Only this branch dismisses the dialog itself.
                dialog.dismiss()
            }
            DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE -> {
                showLocationError()
            }
        }
    }
    
    override fun onConnected() {
        showLocationError()
    }
    
    override fun startLocationUpdates() {
        // Nothing to do
    }
    
    override fun onLocationChanged(location: Location?) {
        // A null fix is a failure. A real fix goes on to geocoding.
        lastLocation = location
        if (lastLocation != null) {
            resolveCountryFromLocation()
        } else {
            showLocationError()
        }
    }
    
    override fun onConnectionFailed(resolvableApiException: ResolvableApiException?) {
        // A resolvable exception carries a pending intent whose sender opens a system dialog. Its
        // result returns through permissionLauncher to handleLocationResult.
        if (resolvableApiException != null) {
            val request = IntentSenderRequest.Builder(resolvableApiException.resolution.intentSender).build()
            permissionLauncher.launch(request)
        }
    }
    
    /**
     * Handles the result from the location settings request
     */
    private fun handleLocationResult(result: ActivityResult) {
        // Any result other than RESULT_OK means the user did not resolve the settings issue. After
        // success, permission is requested again with false, so a permanent denial shows no error
        // dialog on this retry.
        if (result.resultCode != Activity.RESULT_OK) {
            showLocationError()
        } else {
            // Try to get permission for location again
            requestLocationPermission(false)
        }
    }
    
    /**
     * Shows a location failure message
     */
    private fun showLocationError() {
        // Shared end of every location failure: toast, forget the fix, close the progress dialog.
        Toast.makeText(this, R.string.wp_org_selection_location_failure_message, Toast.LENGTH_LONG).show()
        lastLocation = null
        dismissProgressDialog()
    }
    
    /**
     * Populates the country list based on organizations
     */
    private fun populateCountryOrgs() {
        // Sets remove duplicates; order comes from the sorts below. For US orgs [Wisconsin],
        // [Wisconsin, Iowa] and a GB org, states is {Wisconsin, Iowa} and countryNames is {US,
        // GB}.
        val states = HashSet<String>()
        val countryNames = HashSet<String>()
        
        for (org in sharedState.organizationList) {
            if (org.country == "US") {
                // A US organization must have a non-null locationArray, or the !! throws
                // NullPointerException.
                val locationArray = org.locationArray!!
                if (locationArray.isEmpty()) {
                    // A US org with no locations contributes neither states nor its country. US
                    // appears only if some other US org has locations.
                    continue
                }
                states.addAll(locationArray)
            }
            countryNames.add(org.country)
        }
        
        val stateList = states.sorted().toMutableList()
        
        // Create location options
        val locationOptions = mutableListOf<LocationOption>()
        var usLocation: LocationOption? = null
        
        for (countryName in countryNames) {
            // Countries missing from countryCodeMap are dropped, so an org with country "DE" adds
            // no option.
            val code = countryCodeMap[countryName] ?: continue
            
            if (countryName == "US") {
                // Only the US option carries the sorted state list.
                usLocation = LocationOption(code, countryName, stateList)
            } else {
                locationOptions.add(LocationOption(code, countryName))
            }
        }
        
        // Add countries in alphabetical order
        val sortedOptions = locationOptions.sortedBy { it.country }.toMutableList()
        
        // Add US at the top if it exists
        if (usLocation != null) {
            // US always goes first, ahead of the alphabetically sorted rest. In the example above
            // the result is [US with Iowa and Wisconsin, GB].
            sortedOptions.add(0, usLocation)
        }
        
        // These are added to the existing options. onResume empties locationOptionsList before a
        // reload.
        sharedState.availableLocationModel.addLocationOptions(sortedOptions)
    }
    
    /**
     * Configures the search engine with current organization list
     */
    private fun applySearchConfiguration() {
        // A fresh configuration is built on every load, so the search covers exactly the current
        // organizationList.
        val searchConfiguration = SearchConfiguration().apply {
            sharedState.organizationList.forEach { org ->
                addSearchable(org)
            }
        }
        sharedState.searchEngine.setSearchConfiguration(searchConfiguration)
    }
    
    /**
     * Shows custom server configuration dialog if needed
     * @param response The web service result
     */
    override fun promptCustomServer(response: WebServiceResult) {
        // For a custom phonebook server, a load failure asks whether to open settings. Yes opens
        // them; No or cancelling the dialog finishes the screen.
        if (WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            AlertDialog.Builder(this)
                .setMessage(R.string.wp_splash_customphonebook)
                .setTitle(R.string.wp_alert_customphonebook_error_load_title)
                .setPositiveButton(R.string.wp_generic_yes) { _, _ ->
                    openSettings()
                }
                .setNegativeButton(R.string.wp_generic_no) { _, _ ->
                    finish()
                }
                .setOnCancelListener {
                    finish()
                }
                .create()
                .show()
        } else {
            // Call superclass
            handleServiceResponse(response, true)
        }
    }
    
    /**
     * Starts the phonebook refresh process
     */
    private fun startPhonebookRefresh() {
        // Runs the load on a background dispatcher, so onCreate and onResume return without
        // waiting for the phonebook.
        CoroutineScope(Dispatchers.Default).launch {
            suspendCoroutine<Unit> {
                loadPhonebook()
            }
        }
    }
    
    /**
     * Gets the location helper
     */
    fun getLocationHelper(): LocationMonitor? = locationHelper
    
    /**
     * Attempts to resolve the user's country and state from their location
     */
    private fun resolveCountryFromLocation() {
        // A null fix has nothing to geocode, so only the progress dialog is closed.
        if (lastLocation == null) {
            dismissProgressDialog()
            return
        }
        
        try {
            // Results use the default locale. getFromLocation blocks and may use the network, so
            // any I/O failure lands in the catch below.
            val gcd = Geocoder(this, Locale.getDefault())
            
            // Get location from coordinates
            val addresses = gcd.getFromLocation(
                lastLocation!!.latitude,
                lastLocation!!.longitude, 
                1
            )
            
            // A null or empty result throws here and is reported by the catch as a location error.
            val address = addresses!![0]
            if (address != null) {
                // Looked up once so both branches use the same option.
                val availableLocation = sharedState.availableLocationModel.findByCountryCode(address.countryCode)
                
                // Handle US-specific location
                if (address.countryCode == "US") {
                    // Must equal a state name exactly. When nothing matches, matchState is null
                    // and the filter is applied with no state selected.
                    val adminArea = address.adminArea
                    
                    if (!TextHelper.isEmpty(adminArea)) {
                        // District of Columbia maps to Maryland
                        val adjustedAdminArea = if (adminArea == "District of Columbia") "Maryland" else adminArea
                        
                        // Select the state
                        val matchState = availableLocation.states?.find { it == adjustedAdminArea }
                        availableLocation.selectedState = matchState
                        
                        // Apply the selected location
                        sharedState.applyLocationFilter(availableLocation)
                    } else {
                        showLocationError()
                    }
                } else {
                    // For non-US countries, just select the country
                    if (sharedState.availableLocationModel.containsCountryCode(address.countryCode)) {
                        // Only countries that the organizations offer are applied; any other
                        // country falls back to the device locale's country.
                        sharedState.applyLocationFilter(availableLocation)
                    } else {
                        selectCountryFromLocale()
                    }
                }
            } else {
                // A null first address also falls back to the locale country.
                selectCountryFromLocale()
            }
            
            // Reached on success and on the fallbacks; showLocationError also dismisses, so the
            // dialog closes on every path.
            dismissProgressDialog()
            
        } catch (e: Exception) {
            // Posts the error to the main thread, which the toast and dialog dismissal need.
            runOnUiThread {
                showLocationError()
            }
        }
    }
    
    /**
     * Selects a country based on the user's locale
     */
    private fun selectCountryFromLocale() {
        val locale = Locale.getDefault()
        // The locale's two-letter region, for example "GB" for en_GB; it is empty when the locale
        // has no region.
        val countryCode = locale.country
        
        if (!sharedState.availableLocationModel.containsCountryCode(countryCode)) {
            showLocationError()
        } else {
            selectCountry(countryCode)
        }
    }
    
    /**
     * Selects a country based on country code
     */
    private fun selectCountry(countryCode: String) {
        // Callers check containsCountryCode first, so the lookup is for an offered country.
        val chosenLocation = sharedState.availableLocationModel.findByCountryCode(countryCode)
        sharedState.applyLocationFilter(chosenLocation)
    }
    
    /**
     * Loads the phonebook and fills the organization lists
     */
    private fun loadPhonebook() {
        PhonebookCache.getPhonebook(this, object : PhonebookCache.PhonebookCallback {
            override fun onError(info: WebServiceResult) {
                // A failed load goes to the custom-server prompt or the base class's response
                // handling.
                promptCustomServer(info)
            }
            
            override fun onPhonebookLoaded(phonebook: AlertCollection, useCache: Boolean, showUI: Boolean) {
                // Ids of organizations the user saved earlier; they decide the saved list and
                // therefore whether back can leave this screen.
                val orgIds = WebServerPreferences.getSavedOrgIds()
                
                // Both lists are cleared first, so repeated successes do not duplicate entries.
                getSharedState().organizationList.clear()
                getSharedState().savedOrganizationList.clear()
                
                if (MyChartManager.isBrandedApp()) {
                    val orgId = getString(R.string.Branding_OrganizationID)
                    @Suppress("UNCHECKED_CAST")
                    val objects = phonebook.objects as List<WebServer>
                    
                    // When the phonebook holds an entry with the branding org id, the branded
                    // server must be non-null or the !! throws.
                    val brandedServer = WebServer.getBrandedServer()
                    
                    // Use the branded server in place of its phonebook entry
                    for (server in objects) {
                        if (server.orgId == orgId) {
                            getSharedState().organizationList.add(brandedServer!!)
                        } else {
                            getSharedState().organizationList.add(server)
                        }
                    }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    getSharedState().organizationList.addAll(phonebook.objects as List<WebServer>)
                }
                
                // Sorted by organization name, so the list order does not depend on phonebook
                // order.
                if (getSharedState().organizationList.size > 1) {
                    getSharedState().organizationList.sortWith(compareBy { it.organizationName })
                }
                
                // Filtered from the raw phonebook, not organizationList. In a branded app the
                // saved list keeps the phonebook entry rather than the branded server, and it
                // keeps phonebook order.
                getSharedState().savedOrganizationList.addAll(
                    (phonebook.objects as List<WebServer>).filter { orgIds.contains(it.orgId) }
                )
                
                // Both steps read organizationList, so they must run after it is filled.
                applySearchConfiguration()
                populateCountryOrgs()
            }
        })
    }
    
    /**
     * Requests location permission
     * @param showNeverAskAgainError Whether to show error if user checked "never ask again"
     */
    private fun requestLocationPermission(showNeverAskAgainError: Boolean) {
        // Requests approximate location; the flag only controls whether a permanent denial shows
        // the error dialog with the given title and message.
        PermissionUtil.requestPermission(
            this,
            PermissionGroup.APPROXIMATE_LOCATION,
            if (showNeverAskAgainError) 
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN 
            else 
                PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR,
            R.string.wp_permissions_location_error_title,
            R.string.wp_permissions_location_error_message,
            object : PermissionUtil.PermissionCallback {
                override fun onPermissionGranted() {
                    // The progress dialog is cancellable, with this activity as its cancel
                    // listener, so cancelling it ends in onCancel and the location error.
                    showProgressDialog(getString(R.string.wp_webserver_findinglocation), this@OrgSelectionActivity, true, this@OrgSelectionActivity)
                    // Results come back through onLocationChanged or onConnectionFailed on this
                    // activity.
                    getLocationHelper()?.startTracking(this@OrgSelectionActivity, this@OrgSelectionActivity)
                }
                
                // Cancel and both denial outcomes take no action here.
                override fun onPermissionRequestCanceled() {
                }
                
                override fun onPermissionDenied() {
                }
                
                override fun onPermissionPermanentlyDenied() {
                }
            }
        )
    }
}
