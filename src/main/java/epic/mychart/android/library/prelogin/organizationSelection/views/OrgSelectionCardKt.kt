/*
 * Renders one organization search result as a selectable Compose card, with a checkbox, a logo or
 * name fallback, the brand name and matching mnemonics with search characters bolded, and a
 * collapsible location list. The card's selected state starts from OrgSelectionActivity's shared
 * state, which is true when the server is in the saved list or the pending additions. Every toggle
 * path flips that local state first and then calls updateServerSelection, which edits the shared
 * organizationsToAdd collection. The tap path, the checkbox and the accessibility toggleable all
 * follow this order. The logo records its source in the shared failedToLoadImageSet, and location
 * ordering and bolding read the shared appliedLocation.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil

import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

//region Organization Selection Composables

@Composable
fun OrgSelectionCard(
    modifier: Modifier = Modifier,
    webServer: WebServer,
    searchResult: SearchResult
) {
    // A Context, read once per composition, used for string resources and for the
    // touch-exploration check that decides whether taps or the toggleable modifier drive
    // selection.
    val activity = LocalContext.current
    val density = LocalDensity.current
    // Opaque RGB color used for the selected card's border and divider, and at half alpha for its
    // background.
    val favoriteColor = Color(122, 186, 226)

    // Track favorite state for this specific server
    val isFavorite = remember {
        // Because remember has no keys, membership in the two shared collections is read only when
        // this card first enters composition; afterwards the card reflects only changes made
        // through this state.
        mutableStateOf(
            OrgSelectionActivity.getSharedState().savedOrganizationList
                .contains(webServer) ||
            OrgSelectionActivity.getSharedState().organizationsToAdd
                .contains(webServer)
        )
    }

    // Favorites use a translucent tint of the favorite color
    val backgroundColor = if (isFavorite.value) {
        favoriteColor.copy(alpha = 0.5f)
    } else {
        Color.White
    }
    // An unselected card gets a white border, while the divider above the locations uses the light
    // grey from borderColor instead.
    val cardBorder = BorderStroke(1.dp, if (isFavorite.value) favoriteColor else Color.White)
    val borderColor = if (isFavorite.value) {
        favoriteColor
    } else {
        colorResource(R.color.wp_VeryLightGrey)
    }


    // Nullable; every selection path that hides the keyboard uses a safe call, so a missing
    // controller just skips hiding.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Size of the trailing spacer, kept equal to the measured height of the checkbox
    val viewHeight = remember { mutableStateOf(48.dp) }

    // Create the modifier chain
    var baseModifier = modifier

    // Add semantics modifier
    baseModifier = baseModifier.semantics(mergeDescendants = true) { }

    // Add padding
    baseModifier = baseModifier.padding(start = 8.dp, end = 8.dp)

    // Tapping the card toggles its selection when accessibility services are off
    baseModifier = baseModifier.pointerInput(Unit) {
        // Keyed on Unit, so the detector is installed once and not restarted on recomposition; it
        // still sees current values because isFavorite is a state holder and the accessibility
        // check runs at tap time.
        detectTapGestures(onTap = {
            if (!AccessibilityUtil.isTouchExplorationEnabled(activity)) {
                keyboardController?.hide()
                // The state is flipped before the shared update so that updateServerSelection
                // receives the new value, not the old one.
                isFavorite.value = !isFavorite.value
                updateServerSelection(isFavorite.value, webServer)
            }
        })
    }

    // Add accessibility modifier if accessibility is enabled
    if (AccessibilityUtil.isTouchExplorationEnabled(activity)) {
        // Whether this is added is decided at composition time; Role.Checkbox together with the
        // merged semantics exposes the whole layout as one checkable node.
        baseModifier = baseModifier.toggleable(
            value = isFavorite.value,
            role = Role.Checkbox,
            onValueChange = { newSelected ->
                isFavorite.value = newSelected
                updateServerSelection(isFavorite.value, webServer)
            }
        )
    }

    // Create the card with the configured shape, border and elevation
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        border = cardBorder,
        elevation = 2.dp
    ) {
        // The Card is built with a fresh Modifier, while the caller's modifier starts
        // baseModifier, which the ConstraintLayout below receives.
        Column(
            modifier = Modifier
                .background(backgroundColor)
                .padding(top = 8.dp, bottom = 8.dp)
        ) {

            // Placement:
            //      1. Favorites control at the start
            //      2. Spacer at the end, sized like the favorites control
            //      3. Membership logo between them
            //      4. Brand name and mnemonics below the logo

            ConstraintLayout(modifier = baseModifier) {
                // Four references tie together the checkbox, the trailing spacer, the logo and the
                // text column, so that each one can be constrained against the others.
                val (favoritesIndicatorToggle, trailingSpacer, membershipLogoImageView, mnemonicsLabel) = createRefs()

                // The spacer mirrors the checkbox's size so that the logo and text, constrained
                // between the two, sit centered on the card. For example, a checkbox measured at
                // 48dp gives a 48 by 48dp spacer.
                Spacer(
                    Modifier.constrainAs(trailingSpacer) {
                        end.linkTo(parent.end)
                        centerVerticallyTo(parent)
                        width = Dimension.value(viewHeight.value)
                        height = Dimension.value(viewHeight.value)
                    }
                )

                // Placed at the top and constrained between the checkbox's end and the spacer's
                // start.
                OrganizationLogo(
                    Modifier
                        .constrainAs(membershipLogoImageView) {
                            centerHorizontallyTo(parent)
                            top.linkTo(parent.top)
                            start.linkTo(favoritesIndicatorToggle.end)
                            end.linkTo(trailingSpacer.start)
                        }
                        .semantics {
                            // Falls back to an empty description when the server has no
                            // organization name; the checkbox receives the same text.
                            contentDescription = webServer.getOrganizationName() ?: ""
                        },
                    webServer.getLogoUrl(),
                    webServer
                )

                val isChecked = isFavorite.value

                // Selection order: update state, hide the keyboard, then sync the shared
                // collection.
                Checkbox(
                    checked = isChecked,
                    onCheckedChange = {
                        isFavorite.value = it
                        keyboardController?.hide()
                        updateServerSelection(isFavorite.value, webServer)
                    },
                    modifier = Modifier
                        .constrainAs(favoritesIndicatorToggle) {
                            start.linkTo(parent.start)
                            top.linkTo(parent.top)
                        }
                        .onGloballyPositioned { coords ->
                            viewHeight.value = with(density) { coords.size.height.toDp() }
                        }
                        .semantics {
                            contentDescription = webServer.getOrganizationName() ?: ""
                        },
                    colors = CheckboxDefaults.colors(checkedColor = Color(0, 145, 234))
                )

                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .constrainAs(mnemonicsLabel) {
                            top.linkTo(membershipLogoImageView.bottom)
                            start.linkTo(favoritesIndicatorToggle.end)
                            end.linkTo(trailingSpacer.start)
                            width = Dimension.fillToConstraints
                        },
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // add brand name if != to default name
                        if (!activity.getString(R.string.wp_standard_app_name_name).equals(
                                webServer.getMyChartBrandName(), ignoreCase = true
                            )
                        ) {
                            // The brand name is passed as the word source and the matched search
                            // term as the displayed text, and the flags index characters of that
                            // term, so only words shared by both receive bolding.
                            MyChartText(
                                getHighlightSegments(
                                    webServer.getMyChartBrandName(),
                                    searchResult.getTermMatched(),
                                    searchResult.getTermMatchedFlags(),
                                    FontRamp.Body
                                ),
                                textAlign = TextAlign.Center
                            )
                        }

                        // MARK: - Mnemonics (aka)
                        if (hasMatchingMnemonic(
                                searchResult.getTermMatched(),
                                webServer.getMnemonics(),
                                webServer.myChartBrandName
                            )
                        ) {
                            // The aka line lists matches from getMnemonics; the fka line below
                            // uses getMnemonicsForLogin with its own label.
                            MnemonicText(
                                searchResult.getTermMatched(), searchResult.getTermMatchedFlags(), webServer.getMnemonics(),
                                activity.getString(R.string.wp_org_selection_aka_mnemonics_label),
                            )
                        }
                        // MARK: - Mnemonics (fka)
                        if (hasMatchingMnemonic(
                                searchResult.getTermMatched(),
                                webServer.getMnemonicsForLogin(), webServer.myChartBrandName
                            )
                        ) {
                            MnemonicText(
                                searchResult.getTermMatched(), searchResult.getTermMatchedFlags(), webServer.getMnemonicsForLogin(),
                                activity.getString(R.string.wp_org_selection_fka_mnemonics_label),
                            )
                        }
                    }
                }
            }

            // MARK: - Location list
            LocationListView(
                webServer.getLocationArray() ?: emptyArray(),
                borderColor
            )
        }
    }
}

/**
 * Organization logo display with fallback text when the image has already been loaded
 * or no logo source is available.
 */
@Composable
private fun OrganizationLogo(
    modifier: Modifier,
    organizationLogoSource: String?,
    webServer: WebServer
) {
    val context = LocalContext.current
    // Keyed on the URL, so a different logo source produces a new data source object that supplies
    // only that URL.
    val imageSource = remember(organizationLogoSource) {
        object : ICacheableImageDataSource {
            override fun getImageURL(): String? {
                return organizationLogoSource
            }
        }
    }

    // check if image has been loaded into memory cache yet
    val hasLoadedBefore = remember {
        // Read once per card from the shared set. A recorded source, including one recorded by
        // onStopLoading below, makes this card and any later card with the same URL render the
        // name text.
        mutableStateOf(
            OrgSelectionActivity.getSharedState().failedToLoadImageSet.contains(organizationLogoSource)
        )
    }

    val logoWidth = 200.dp
    // The height keeps a fixed width-to-height ratio of 2.783, so a 200dp width gives about
    // 71.9dp.
    val logoHeight = (200 / 2.783).dp
    val padding = 8.dp


    // Show organization logo
    if (!(hasLoadedBefore.value) && organizationLogoSource != null) {

        // ImageLoaderImageView reports through its loading listener when the logo has been loaded
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(bottom = padding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The factory runs once for the view, so the listener keeps the same hasLoadedBefore
            // holder and source for the life of the view.
            AndroidView(
                factory = {
                    ImageLoaderImageView(context).apply {
                        // Source the image from the CacheableImageDataSource
                        setImageSource(imageSource, null, null, null, null)

                        setLoadingListener(object : ImageLoaderImageView.LoadingListener {
                            override fun onStopLoading() {
                                // Recording the source in the shared set and then flipping the
                                // state recomposes this composable into the text branch.
                                OrgSelectionActivity.getSharedState().failedToLoadImageSet.add(organizationLogoSource)
                                hasLoadedBefore.value = true
                            }
                        })

                        // Center the image within the view bounds
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                },
                modifier = Modifier
                    .height(logoHeight)
                    .width(logoWidth),
            )
        }
    } else {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(bottom = padding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The caller's modifier, with its constraints and semantics, is applied to both the
            // Row and this text.
            MyChartText(
                text = webServer.getOrganizationName() ?: "",
                fontRamp = FontRamp.Body,
                textAlign = TextAlign.Center,
                modifier = modifier
                    .fillMaxWidth()
                    .width(logoWidth)
            )
        }
    }
}


/**
 * Builds text segments, bolding the characters flagged in boldHighlightedText.
 */
private fun getHighlightSegments(
    searchText: String,
    displayText: String,
    boldHighlightedText: BooleanArray,
    fontRamp: FontRamp
): List<MyChartTextSegment> {
    // Each segment holds one character or one word, so bolding can be decided per character from
    // the flags.
    val segments = mutableListOf<MyChartTextSegment>()
    val searchWords = searchText.split(" ")
    val displayWords = displayText.split(" ")

    // A case-insensitive full match uses flags by position over the whole displayText, so the
    // flags array must be at least as long as displayText.
    val fullMatch = displayText.equals(searchText, ignoreCase = true)

    if (fullMatch) {
        var arrayIndex = 0
        // For example, "Acme" with flags true, true, false, false yields bold "A" and "c" and
        // plain "m" and "e".
        for (char in displayText.toCharArray()) {
            val charString = char.toString()
            if (boldHighlightedText[arrayIndex]) {
                segments.add(MyChartTextSegment(
                    charString,
                    fontRamp,
                    listOf(MyChartTextSegmentAttribute.BOLD)
                ))
            } else {
                segments.add(MyChartTextSegment(charString, fontRamp))
            }
            arrayIndex++
        }
    } else {
        // Otherwise each word of searchText is emitted in order and joined by single spaces.
        // Display words equal to it ignoring case contribute their own characters, so casing
        // follows displayText.
        searchWords.forEachIndexed { wordIndex, searchWord ->
            // Add space between words (except for first word)
            if (wordIndex > 0) {
                segments.add(MyChartTextSegment(" ", fontRamp))
            }

            var foundMatch = false
            // startPos is the offset of the current display word inside displayText, assuming
            // single spaces, so that the flags can be indexed globally.
            var startPos = 0

            // Check if this search word appears in any of the display words (case-insensitive)
            for (displayWord in displayWords) {
                if (searchWord.equals(displayWord, ignoreCase = true)) {
                    // Process each character in the matching word
                    var localArrayIndex = 0
                    for (char in displayWord.toCharArray()) {
                        val charString = char.toString()
                        val globalIndex = startPos + localArrayIndex

                        // For example, searchText "North Clinic" and displayText "clinic" yield
                        // plain "North", a space, then "clinic" bolded by flags 0 through 5.
                        if (boldHighlightedText[globalIndex]) {
                            segments.add(MyChartTextSegment(
                                charString,
                                fontRamp,
                                listOf(MyChartTextSegmentAttribute.BOLD)
                            ))
                        } else {
                            segments.add(MyChartTextSegment(charString, fontRamp))
                        }

                        localArrayIndex++
                    }
                    foundMatch = true
                }

                // Account for the word length plus the space
                startPos += displayWord.length + 1 // +1 for the space delimiter in the array
            }

            // A word found in no display word is added whole and unbolded.
            if (!foundMatch) {
                // Word not found, just add the original word
                segments.add(MyChartTextSegment(searchWord, fontRamp))
            }
        }
    }

    return segments
}

/**
 * Shows the given label followed by the mnemonics that match the search words.
 */
@Composable
private fun MnemonicText(
    searchText: String,
    boldHighlightedText: BooleanArray,
    textArray: Array<String>,
    label: String
) {
    // A blank search term renders nothing, not even the label.
    if(StringUtils.isNullOrWhiteSpace(searchText)){
        return
    }

    // Build segments for all matching mnemonics
    val segments = mutableListOf<MyChartTextSegment>()
    // The label is the first segment, which the separator check below relies on.
    segments.add(MyChartTextSegment("$label ", FontRamp.Subtle))

    val searchWords = searchText.split(" ")

    // Process each display text item and add to segments
    textArray.forEachIndexed { index, item ->

        if(item.split(" ").any { it in searchWords }) {
            val mnemonicSegments = getHighlightSegments(
                item, searchText, boldHighlightedText, FontRamp.Subtle
            )

            // Add comma separator between mnemonics
            if (segments.size > 1) {
                segments.add(MyChartTextSegment(", ", FontRamp.Subtle))
            }

            segments.addAll(mnemonicSegments)
        }
    }

    // Create single MyChartText with all segments
    MyChartText(
        segments,
        textAlign = TextAlign.Center
    )
}

/**
 * List of organization locations, collapsed to the first three when there are more.
 * The organization's current location is moved to the front.
 */
@Composable
private fun LocationListView(
    locationArray: Array<String>,
    borderColor: Color
) {
    // Built only from the first array seen, because remember has no keys; reordering below mutates
    // this list.
    val allLocations = remember {
        locationArray.toList().toMutableStateList()
    }

    val isExpanded = remember { mutableStateOf(false) }

    // Each composition moves the first location that equals the applied country or selected state
    // to the front. One that is already first stays in place.
    val orgLocation = OrgSelectionActivity.getSharedState().appliedLocation.value
    if(orgLocation != null) {
        for (location in locationArray) {
            if (location == orgLocation.country || location == orgLocation.selectedState) {
                allLocations.remove(location)
                allLocations.add(0, location)
                break
            }
        }
    }

    val currentContext = LocalContext.current

    // The expanded state shows the same chevron rotated 180 degrees.
    val dropdownImage = if (isExpanded.value) {
        UiUtil.getRotatedDrawable(currentContext, R.drawable.chevrondown, 180)
    } else {
        AppCompatResources.getDrawable(currentContext, R.drawable.chevrondown)
    }
    val displayLocations = allLocations.joinToString { it }
    // Five locations A to E collapse to "A, B, C..." with a show-more count of 2; splitting on ",
    // " later keeps the "..." attached to "C".
    val summary = if (locationArray.size > 3 && !isExpanded.value) {
        "${allLocations[0]}, ${allLocations[1]}, ${allLocations[2]}..."
    } else {
        displayLocations
    }

    Divider(
        color = borderColor,
        thickness = 1.dp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 8.dp)
    )

    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, end = 8.dp)
    ) {
        MyChartText(
            buildLocationSegments(summary.split(", ").toTypedArray(), FontRamp.Subtle),
            textAlign = TextAlign.Center
        )

        if (locationArray.size > 3) {
            // The factory builds the button once; update refreshes its text and icon from
            // isExpanded on each recomposition, and clicks flip that state to swap the summary.
            AndroidView(
                factory = {
                    CoreButton(currentContext).apply {
                        text = currentContext.getString(R.string.wp_org_selection_locations_show_more, "${locationArray.size - 3}")
                        dropdownImage?.let { setIcon(it) }
                        type = CoreButton.ButtonType.LINK
                        putIconAfterText = true

                        setOnClickListener {
                            isExpanded.value = !isExpanded.value
                        }
                    }
                },
                update = { view ->
                    view.text =
                        if (isExpanded.value) {
                            currentContext.getString(R.string.wp_org_selection_locations_hide)
                        } else {
                            currentContext.getString(R.string.wp_org_selection_locations_show_more, "${locationArray.size - 3}")
                        }
                    view.setIcon(dropdownImage)
                }
            )
        }
    }
}
//endregion


//region Organization helpers

private fun updateServerSelection(
    isFavorite: Boolean,
    webServer: WebServer
) {
    // Only organizationsToAdd changes here. Deselecting a card whose server is in
    // savedOrganizationList removes it from organizationsToAdd and leaves the saved list as it is.
    if (isFavorite) {
        OrgSelectionActivity.getSharedState().organizationsToAdd
            .add(webServer)
    } else {
        OrgSelectionActivity.getSharedState().organizationsToAdd
            .remove(webServer)
    }
}

/**
 * Returns true when any word of any item equals a search word, case-sensitively. For example,
 * search "Lake Clinic" against the items "Big Lake" and "Pine" matches through "Lake". An empty
 * array returns false.
 */
private fun hasMatchingMnemonic(searchText: String, textArray: Array<String>, displayText: String): Boolean {
    if(searchText.equals(displayText, ignoreCase = true)) {
        return false
    }
    val searchWords = searchText.split(" ")
    // Check if search words match any of the mnemonics/aka/fka values

    for (textItem in textArray) {
        val displayWords = textItem.split(" ")

        // Return true if there's any intersection between search words and display words
        if (displayWords.any { it in searchWords }) {
            return true
        }
    }
    return false
}

/**
 * Builds comma separated location segments. The organization's current location is bolded;
 * every location is bolded when the current location has no name.
 */
private fun buildLocationSegments(
    locations: Array<String>,
    fontRamp: FontRamp
): List<MyChartTextSegment> {
    // With no applied location, locations are joined plainly with commas and nothing is bolded.
    if (OrgSelectionActivity.getSharedState().appliedLocation.value == null) {
        val segments = mutableListOf<MyChartTextSegment>()
        locations.forEachIndexed { index, location ->
            if (index > 0) {
                segments.add(MyChartTextSegment(", ", fontRamp))
            }
            segments.add(MyChartTextSegment(location, fontRamp))
        }
        return segments
    }

    // Only selectedState is compared here, so a location moved first because it equals the country
    // is bolded only if it also equals selectedState. A collapsed entry such as "C..." never
    // equals it.
    val orgLocationName = OrgSelectionActivity.getSharedState().appliedLocation.value?.selectedState
    val segments = mutableListOf<MyChartTextSegment>()
    locations.forEachIndexed { index, location ->
        if (index > 0) {
            segments.add(MyChartTextSegment(", ", fontRamp))
        }
        val attributes = mutableListOf<MyChartTextSegmentAttribute>()
        if (orgLocationName == null || location.equals(orgLocationName, ignoreCase = true)) {
            attributes.add(MyChartTextSegmentAttribute.BOLD)
        }
        segments.add(MyChartTextSegment(location, fontRamp, attributes))
    }
    return segments
}

//endregion
