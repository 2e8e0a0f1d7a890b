/*
 * Renders a location filter sheet where the user picks a country and, when that option lists
 * states, a state, then applies or clears the choice. The options, the applied location and the
 * sheet's visibility all come from OrgSelectionActivity's shared state. The dropdowns hold the
 * pick in remembered Compose state and copy it into the top-level unsavedLocation on every
 * composition. The Set button hands that value to applyLocationFilter, and Clear drops the applied
 * location, the search filter and the results. Cancel, the nearby-orgs button, Set and Clear all
 * close the sheet by writing false to showBottomSheet.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.view.View
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import com.brivitra.patientengagement.core.compose.resourceText
import com.brivitra.patientengagement.core.compose.stringText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption
import kotlinx.coroutines.delay

/**
 * Reads the padding during composition, so the composable that calls this recomposes whenever
 * setPadding stores a new value.
 */
private fun getPadding(state: MutableState<PaddingValues>): PaddingValues {
    return state.value
}

/**
 * Called from the inset callback; writing the state triggers recomposition with the new padding.
 */
private fun setPadding(state: MutableState<PaddingValues>, newPadding: PaddingValues) {
    state.value = newPadding
}

/**
 * Lays out, top to bottom, the header, the dropdowns, a 16 dp gap and the action buttons. The
 * whole column scrolls vertically.
 */
@Composable
fun LocationBottomSheet(nearbyOrgsOnClick: () -> Unit) {
    // Starts at zero and is filled in by the inset callback once SystemBarsUtils reports window
    // insets.
    val paddingValues = remember { mutableStateOf(PaddingValues(0.dp)) }
    val view = LocalView.current
    val density = LocalDensity.current

    Column(
        modifier = with(SystemBarsUtils) {
            // The inset helper receives the view and density and reports padding through the
            // lambda. The reported padding is applied by the padding modifier that follows, before
            // the fixed 8 dp side padding.
            Modifier.addCustomWindowInsetPadding(view, density, true, false, true, true) { newPadding ->
                setPadding(paddingValues, newPadding)
            }
        }
            .padding(getPadding(paddingValues))
            .padding(
                start = 8.dp,
                end = 8.dp
            )
            .verticalScroll(rememberScrollState()),
    ) {
        // The nearby-orgs callback runs after the header's button has already closed the sheet.
        FiltersHeaderView(nearbyOrgsOnClick)
        LocationFilterDropDowns()

        Spacer(modifier = Modifier.height(16.dp))
        ButtonView()
    }
}

/**
 * The Set button is always shown. The Clear button is added only while a location is applied.
 */
@Composable
private fun ButtonView() {
    Column {

        // The factory builds the button once, when the view is created, so its text and listener
        // are fixed for that view's lifetime.
        AndroidView(
            factory = { context ->
                createSetLocationButton(context)
            },
            modifier = Modifier
                .padding(top = 8f.dp, bottom = 8f.dp)
                .fillMaxWidth()
        )


        // Read on each composition. If the applied location turns null, the Clear button leaves
        // the composition on the next pass.
        val location: LocationOption? =
            OrgSelectionActivity.getSharedState().appliedLocation.value
        if (location != null) {
            AndroidView(
                factory = { context ->
                    createClearLocationButton(context)
                },
                modifier = Modifier
                    .padding(bottom = 8f.dp)
                    .fillMaxWidth()
            )
        }
    }
}

/**
 * Header with a focusable title, a Cancel button at the top end and a full-width nearby-orgs
 * button below the title.
 */
@Composable
private fun FiltersHeaderView(onClick: () -> Unit) {
    // Tied to the title's modifier so the effect below can move focus there.
    val focusRequester = remember { FocusRequester() }

    // Keeps the shared state object itself rather than its value, so reading .value in the effect
    // key always sees the current visibility.
    val showFilters = remember { OrgSelectionActivity.getSharedState().showBottomSheet }

    // Moves focus to the sheet title shortly after the filters are shown
    LaunchedEffect(key1 = showFilters.value) {
        // Checks the live value, so focus is requested only when the key change made the sheet
        // visible.
        if (OrgSelectionActivity.getSharedState().showBottomSheet.value) {
            // If the key changes during this wait, LaunchedEffect cancels the coroutine and focus
            // is not requested.
            delay(200)
            focusRequester.requestFocus()
        }
    }

    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        // The outer composition's context is used for getString inside the factories, not the
        // buttonContext they receive.
        val context = LocalContext.current
        val contentPadding = 8f.dp
        // Constraint references for the three children. Title and Cancel both anchor to the
        // parent's top, and the nearby button sits under the title.
        val (sheetTitle, cancelButton, nearbyOrgsButton) = createRefs()

        AndroidView(
            factory = { buttonContext ->
                val cancelButton = CoreButton(buttonContext)
                cancelButton.text = context.getString(R.string.wp_generic_cancel)
                cancelButton.type = CoreButton.ButtonType.STANDARD
                cancelButton.priority = ButtonPriority.TERTIARY
                cancelButton.tone = ButtonTone.NEGATIVE
                cancelButton.setOnClickListener(View.OnClickListener {
                    // Closing only hides the sheet. Nothing is applied, so any unsaved pick stays
                    // in unsavedLocation.
                    OrgSelectionActivity.getSharedState().showBottomSheet.value = false
                })
                cancelButton
            },
            modifier = Modifier
                .padding(contentPadding)
                .constrainAs(cancelButton) {
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                }
        )

        // Title text that receives focus after the sheet opens. The focusRequester must sit before
        // focusable on this chain for the request to reach it.
        resourceText(
            resId = R.string.wp_org_selection_location_sheet_title,
            fontRamp = FontRamp.H2,
            modifier = Modifier
                .padding(contentPadding)
                .constrainAs(sheetTitle) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                }
                .focusRequester(focusRequester = focusRequester)
                .focusable()
        )

        // Icon-before-text tertiary button. On click it hides the sheet first and then invokes the
        // caller's onClick.
        AndroidView(
            factory = { buttonContext ->
                val nearbyOrgsButton = CoreButton(buttonContext)
                nearbyOrgsButton.setIcon(R.drawable.wp_locationarrow)
                nearbyOrgsButton.text = context.getString(R.string.wp_org_selection_nearby_orgs_button_text)
                nearbyOrgsButton.type = CoreButton.ButtonType.STANDARD
                nearbyOrgsButton.priority = ButtonPriority.TERTIARY
                nearbyOrgsButton.tone = ButtonTone.NEUTRAL
                nearbyOrgsButton.putIconAfterText = false
                nearbyOrgsButton.setOnClickListener(View.OnClickListener {
                    OrgSelectionActivity.getSharedState().showBottomSheet.value = false
                    onClick()
                })
                nearbyOrgsButton
            },
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(nearbyOrgsButton) {
                    centerHorizontallyTo(parent)
                    top.linkTo(sheetTitle.bottom)
                }
        )
    }
}


/**
 * Country and state pickers. Nothing, including the unsavedLocation assignment, happens when the
 * option list is empty.
 */
@Composable
private fun LocationFilterDropDowns() {

    // Remembered without a key, so the list captured on first composition is used for the rest of
    // this composable's lifetime.
    val availableLocations =
        remember { OrgSelectionActivity.getSharedState().availableLocationModel.locationOptionsList }
    if (availableLocations.isNotEmpty()) {

        //defaults
        val areCountryOptionsExpanded = remember { mutableStateOf(false) }
        val locationToApply: LocationOption? =
            OrgSelectionActivity.getSharedState().appliedLocation.value
        // Used as the remember key below, so a change in the applied country rebuilds
        // selectedCountry.
        val country: String? = locationToApply?.country

        val selectedCountry = remember(country) {
            // Falls back to the first option's country when no location is applied.
            mutableStateOf(locationToApply?.country ?: availableLocations[0].country)
        }
        // Keyed on the selectedCountry state object, not its value. It resets to the first option
        // only when that object is recreated, and menu picks that change selectedCountry.value
        // leave it alone.
        val selectedLocation = remember(selectedCountry) { mutableStateOf(availableLocations[0]) }

        // Initial state text: the option's stored state, else its first listed state, else an
        // empty string when it has no states.
        val selectedState = remember {
            mutableStateOf(
                selectedLocation.value.selectedState
                    ?: selectedLocation.value.states?.firstOrNull()
                    ?: ""
            )
        }

        // Arrow points up while the country menu is open and down while it is closed.
        val dropDownMenuIcon =
            if (areCountryOptionsExpanded.value) {
                Icons.Filled.ArrowDropUp
            } else {
                Icons.Filled.ArrowDropDown
            }

        // Take over a newly applied location as the current selection
        if (locationToApply != null && locationToApply != lastSelectedLocation) {
            // Top-level, so the same applied location is not taken over again on later
            // compositions or in a later instance of the sheet.
            lastSelectedLocation = locationToApply
            selectedLocation.value = locationToApply

            // A stored state wins. Otherwise the first listed state is used, and with no states
            // the previous selectedState text is kept.
            if (locationToApply.selectedState != null) {
                selectedState.value = locationToApply.selectedState!!
            } else {
                if (selectedLocation.value.states != null && selectedLocation.value.states?.isNotEmpty() == true) {
                    selectedState.value = selectedLocation.value.states!![0]
                }
            }
        }

        // Runs on every composition, so the Set button always applies the location currently
        // shown.
        unsavedLocation = selectedLocation.value
        Column (
            modifier = Modifier.fillMaxWidth()
        ) {
            // The state picker appears only when the current option lists at least one state.
            if (selectedLocation.value.states != null && selectedLocation.value.states?.isNotEmpty() == true) {
                // Writes the first state into the option object itself, so later reads of
                // selectedState on that same object see it.
                if (selectedLocation.value.selectedState == null) {
                    selectedLocation.value.selectedState =
                        selectedLocation.value.states!![0]
                    unsavedLocation.selectedState = selectedLocation.value.selectedState
                }
                // Remembered inside the conditional, so if the picker leaves the composition and
                // returns, the menu starts closed.
                val isStateDropDownExpanded = remember { mutableStateOf(false) }
                val stateDropDownMenuIcon =
                    if (isStateDropDownExpanded.value) {
                        Icons.Filled.ArrowDropUp
                    } else {
                        Icons.Filled.ArrowDropDown
                    }

                // Label above the state field.
                resourceText(
                    resId = R.string.wp_org_selection_location_sheet_state_label,
                    fontRamp = FontRamp.Subtle,
                    modifier = Modifier
                        .padding(top = 8f.dp, bottom = 8f.dp),
                )

                //expanded if user taps dropdown
                Column(
                    modifier = Modifier
                        .semantics(mergeDescendants = true) {
                            // The merged node speaks the chosen state, while the inner row is
                            // hidden from accessibility below, so a screen reader meets one
                            // control.
                            stateDescription = selectedState.value
                        }
                        .clickable {
                            toggleStateDropdown(isStateDropDownExpanded)
                        }
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics {
                                // Hidden from accessibility so its text and icon are not announced
                                // apart from the merged parent.
                                invisibleToUser()
                            }
                            .clickable {
                                // Touch on the bordered row toggles the same flag as the parent's
                                // click handler.
                                toggleStateDropdown(isStateDropDownExpanded)
                            }
                            .border(
                                BorderStroke(1.dp, Color.Black),
                                RoundedCornerShape(4.dp)
                            )
                    ) {
                        // Shows the chosen state and takes the row width left beside the icon.
                        stringText(
                            text = selectedState.value,
                            fontRamp = FontRamp.Body,
                            modifier = Modifier
                                .padding(
                                    start = 16f.dp,
                                    top = 12f.dp,
                                    end = 16f.dp,
                                    bottom = 12f.dp
                                )
                                .weight(1f)
                        )

                        Icon(
                            stateDropDownMenuIcon,
                            contentDescription = "",
                            modifier = Modifier
                                .padding(12f.dp)
                        )
                    }

                    // Dismissing by tapping outside or going back only closes the menu and keeps
                    // the current state.
                    DropdownMenu(
                        expanded = isStateDropDownExpanded.value,
                        onDismissRequest = {
                            hideStateDropdown(isStateDropDownExpanded)
                        }
                    ) {
                        // Gives the lazy list a bounded height, 50 dp per state capped at 400 dp.
                        // For example, 3 states give 150 dp and 12 give 400 dp instead of 600 dp.
                        Box(
                            modifier = Modifier.size(
                                250.dp,
                                min(50.dp * selectedLocation.value.states!!.size, 400.dp)
                            )
                        ) {
                            LazyColumn {
                                // Picking a state updates the shown text, closes the menu and
                                // writes the state onto unsavedLocation, the same object as the
                                // selected option.
                                items(selectedLocation.value.states!!) { state ->
                                    DropdownMenuItem(
                                        onClick = {
                                            selectedState.value = state
                                            isStateDropDownExpanded.value = false
                                            unsavedLocation.selectedState = state
                                        }
                                    ) {
                                        stringText(text = state)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Label above the country field, always shown when options exist.
            resourceText(
                resId = R.string.wp_org_selection_location_sheet_country_label,
                fontRamp = FontRamp.Subtle,
                modifier = Modifier
                    .padding(top = 8f.dp, bottom = 8f.dp),
            )

            Column(
                modifier = Modifier
                    .semantics(mergeDescendants = true) {
                        // Same accessibility merge as the state field, speaking the chosen
                        // country.
                        stateDescription = selectedCountry.value
                    }
                    .clickable {
                        toggleCountryDropdown(areCountryOptionsExpanded)
                    }
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics {
                            invisibleToUser()
                        }
                        .clickable {
                            // Touch on the bordered row flips the same flag as the parent's click
                            // handler.
                            toggleCountryDropdownFromBorder(areCountryOptionsExpanded)
                        }
                        .border(
                            BorderStroke(1.dp, Color.Black),
                            RoundedCornerShape(4.dp)
                        )
                ) {
                    stringText(
                        text = selectedCountry.value,
                        fontRamp = FontRamp.Body,
                        modifier = Modifier
                            .padding(
                                start = 16f.dp,
                                top = 12f.dp,
                                end = 16f.dp,
                                bottom = 12f.dp
                            )
                            .weight(1f)
                    )

                    Icon(
                        dropDownMenuIcon,
                        contentDescription = "",
                        modifier = Modifier
                            .padding(12f.dp)
                    )
                }

                // Closing by dismissal keeps the current country and option.
                DropdownMenu(
                    expanded = areCountryOptionsExpanded.value,
                    onDismissRequest = {
                        hideCountryDropdown(areCountryOptionsExpanded)
                    }
                ) {
                    // Height is 50 dp per option capped at 400 dp. For example, 5 options give 250
                    // dp.
                    Box(
                        modifier = Modifier.size(
                            250.dp,
                            min(50.dp * availableLocations.size, 400.dp)
                        )
                    ) {
                        LazyColumn {
                            // Each entry is a whole LocationOption labelled by its country.
                            // Picking one replaces the option, country, state text and unsaved
                            // location together.
                            items(availableLocations) { location ->
                                DropdownMenuItem(
                                    onClick = {
                                        selectedLocation.value = location
                                        selectedCountry.value = location.country
                                        selectedState.value = location.selectedState
                                            ?: location.states?.firstOrNull()
                                            ?: ""
                                        areCountryOptionsExpanded.value = false
                                        unsavedLocation = location
                                    }
                                ) {
                                    stringText(text = location.country)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Flips the country menu between open and closed. It is called from the merged field's click.
 */
private fun toggleCountryDropdown(state: MutableState<Boolean>) {
    state.value = !state.value
}

/**
 * Flips the state menu between open and closed. It is called from both the field and its bordered
 * row.
 */
private fun toggleStateDropdown(state: MutableState<Boolean>) {
    state.value = !state.value
}

/**
 * Same flip as toggleCountryDropdown, called from the bordered country row.
 */
private fun toggleCountryDropdownFromBorder(state: MutableState<Boolean>) {
    state.value = !state.value
}


/**
 * Closes the country menu when it is dismissed.
 */
private fun hideCountryDropdown(state: MutableState<Boolean>) {
    state.value = false
}

/**
 * Closes the state menu when it is dismissed.
 */
private fun hideStateDropdown(state: MutableState<Boolean>) {
    state.value = false
}

/**
 * Applies the current pick as the filter and always closes the sheet.
 */
private fun onSetLocationClicked(target: View) {
    // unsavedLocation is assigned only after the dropdowns have composed with a non-empty list.
    // Before that, reading it would throw, so the filter is skipped.
    if (::unsavedLocation.isInitialized) {
        OrgSelectionActivity.getSharedState().applyLocationFilter(unsavedLocation)
    }
    OrgSelectionActivity.getSharedState().showBottomSheet.value = false
}

/**
 * Removes the applied location and filter, then either empties or refreshes the results depending
 * on the search term.
 */
private fun onClearLocationClicked(target: View) {
    if (OrgSelectionActivity.getSharedState().appliedLocation.value != null) {
        // Clears the state stored on the applied option object before the reference is dropped, so
        // that object no longer carries the old pick.
        OrgSelectionActivity.getSharedState().appliedLocation.value!!.selectedState = null
    }
    // Setting this to null also hides the Clear button on the next composition of ButtonView.
    OrgSelectionActivity.getSharedState().appliedLocation.value = null
    OrgSelectionActivity.getSharedState().showBottomSheet.value = false
    // Passing null to setFilter removes the location restriction from the search engine.
    OrgSelectionActivity.getSharedState().searchEngine.setFilter(null)
    // With a null or empty search term the result list is emptied. Otherwise the search is rerun
    // without the filter.
    if (StringUtils.isNullOrEmpty(OrgSelectionActivity.getSharedState().searchTerm.value)) {
        OrgSelectionActivity.getSharedState().organizationSearchResultList.clear()
    } else {
        OrgSelectionActivity.getSharedState().refreshSearchResults()
    }
}

/**
 * Secondary, negative-toned button that runs onClearLocationClicked.
 */
private fun createClearLocationButton(context: Context): CoreButton {
    val clearLocationButton = CoreButton(context)
    clearLocationButton.text = context.getString(R.string.wp_org_selection_location_sheet_clear_location_button)
    clearLocationButton.type = CoreButton.ButtonType.STANDARD
    clearLocationButton.priority = ButtonPriority.SECONDARY
    clearLocationButton.tone = ButtonTone.NEGATIVE
    clearLocationButton.setOnClickListener(View.OnClickListener { onClearLocationClicked(it) })
    return clearLocationButton
}

/**
 * Primary, positive-toned button that runs onSetLocationClicked.
 */
private fun createSetLocationButton(context: Context): CoreButton {
    val setLocationButton = CoreButton(context)
    setLocationButton.text = context.getString(R.string.wp_org_selection_location_sheet_set_location_button)
    setLocationButton.type = CoreButton.ButtonType.STANDARD
    setLocationButton.priority = ButtonPriority.PRIMARY
    setLocationButton.tone = ButtonTone.POSITIVE
    setLocationButton.setOnClickListener(View.OnClickListener { onSetLocationClicked(it) })
    return setLocationButton
}

/**
 * Initialised from the applied location once, when this file's top-level properties are first set
 * up, and updated only by the take-over block in LocationFilterDropDowns. Clearing the location
 * does not reset it.
 */
private var lastSelectedLocation: LocationOption? =
    OrgSelectionActivity.getSharedState().appliedLocation.value
/**
 * Holds the location the user has picked but not yet applied. It is written on every composition
 * of the dropdowns, so it is only initialised once availableLocations is non-empty. Until then
 * the set button applies nothing.
 */
internal lateinit var unsavedLocation: LocationOption
