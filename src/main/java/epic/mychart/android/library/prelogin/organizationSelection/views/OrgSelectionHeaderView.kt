/*
 * Draws the organization-selection top bar in Compose: a curved image background, a header with
 * title, search and location controls, and a translucent cover over all of it. The composables
 * here pass little to each other directly; search term, saved and found organization lists,
 * bottom-sheet flag and focus requester all live in OrgSelectionActivity's shared state, which
 * they read and write. Typing or a speech result changes the search term, and a LaunchedEffect
 * keyed on that term cancels the previous search job, held in a file-level variable, before
 * starting refreshSearchResults on a background dispatcher. The microphone button asks for audio
 * permission and only on grant launches the recognizer, whose result is written back as the search
 * term. In landscape the search bar moves into the title row in place of the title.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.speech.RecognizerIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.utilities.PermissionUtil
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * Holds the last search coroutine started by SearchBarRow so the next search can cancel and wait
 * for it; it is file-level, so every SearchBarRow instance shares it, and it stays null until the
 * first search runs.
 */
private var parentJob: Job? = null

@Composable
fun OrgSelectionTopBar(launchPrefsOnClick: () -> Unit) {
    // The result launcher is registered once here and passed down, so the portrait and landscape
    // search bars use the same registration and both deliver recognizer results to
    // handleSpeechResult.
    val speechLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleSpeechResult(result)
    }
    ConstraintLayout(modifier = Modifier.background(colorResource(R.color.wp_ExtremelyLightGrey))) {
        // Children are placed in this order, so the loading cover, composed last, is drawn over
        // the background and the header.
        val (background, header, loadingCover) = createRefs()
        // Starts at zero and is replaced by the inset callback below; the background height and
        // the header padding both read it, so a 24dp top inset makes the background 224dp tall and
        // pushes the header down by 24dp.
        var paddingValues by remember { mutableStateOf(PaddingValues(0.dp)) }
        val view = LocalView.current
        val density = LocalDensity.current
        Column(
            modifier = Modifier
                .constrainAs(background) {
                    // Linking the background's top to the header's top keeps both starting at the
                    // same y, so the curved image sits behind the header content.
                    top.linkTo(header.top)
                }
                .height(200.dp + paddingValues.calculateTopPadding())
        ) {
            HeaderBackgroundView()
        }
        Column(
            modifier = with(SystemBarsUtils) {
                // Reports the system bar insets so the header can pad itself below them
                Modifier.addCustomWindowInsetPadding(view, density, true, true, true) { paddingValues = it }
            }
                .padding(paddingValues)
                .constrainAs(header) {
                    top.linkTo(parent.top)
                }
        ) {
            SearchHeaderView(launchPrefsOnClick, speechLauncher)
        }
        Column(
            modifier = Modifier.constrainAs(loadingCover) {
                top.linkTo(parent.top)
            }
        ) {
            LoadingHeaderCover()
        }
    }
}

@Composable
private fun SearchHeaderView(
    launchPrefsOnClick: () -> Unit,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Starts as portrait whatever the device orientation is; the effect below replaces it with
        // the real value once it collects, and the layout recomposes then.
        val orientation = remember { mutableIntStateOf(Configuration.ORIENTATION_PORTRAIT) }
        val configuration = LocalConfiguration.current
        val isLandscape = orientation.intValue == Configuration.ORIENTATION_LANDSCAPE
        // Keeps the remembered orientation in sync with the current configuration
        LaunchedEffect(configuration) {
            snapshotFlow { configuration.orientation }
                .collect { orientation.intValue = it }
        }
        TitleRow(isLandscape, launchPrefsOnClick, speechLauncher)
        // In portrait the search bar gets its own row under the title; in landscape TitleRow
        // already holds it, so it is skipped here.
        if (!isLandscape) {
            SearchBarRow(false, speechLauncher)
        }
        LocationRow()
    }
}

@Composable
private fun HeaderBackgroundView() {
    OrgSelectHeaderBezierCurve(
        modifier = Modifier.fillMaxSize(),
    )
}

// Header background: image clipped beneath a bezier curve, with a blurred curve outline
@Composable
private fun OrgSelectHeaderBezierCurve(modifier: Modifier) {
    // Decodes the drawable into an Android bitmap and wraps it with asImageBitmap so the Compose
    // canvas can draw it.
    val bitmap = BitmapFactory.decodeResource(
        LocalContext.current.resources,
        R.drawable.captured_workflow_icon_background
    )
    val imageBitmap = bitmap.asImageBitmap()
    // 16dp converted to pixels with the display density, e.g. 48px at density 3.0; both the clip
    // curve and the shadow curve use it.
    val radius = 16 * LocalContext.current.resources.displayMetrics.density
    Box {
        // The blurred shadow canvas is drawn first and the clipped image on top, so only the part
        // of the soft stroke that falls below the image's curved edge stays visible.
        Canvas(modifier = modifier.blur(4.dp)) {
            drawShadowCurve(radius = radius)
        }
        Canvas(modifier = modifier) {
            drawBezierCurve(radius, imageBitmap)
        }
    }
}

/**
 * Builds a closed shape: top-left corner, down the left edge to height - radius, a quadratic curve
 * across to the right edge at the same y, then up and back. The control point lies below the end
 * points, so the curve bows down; with height 600 and radius 48 the ends sit at y 552, the control
 * at 618, and the curve's midpoint at 0.25*552 + 0.5*618 + 0.25*552 = 585.
 */
private fun DrawScope.drawBezierCurve(radius: Float, imageBitmap: ImageBitmap) {
    val width = size.width
    val height = size.height
    val path = Path()

    val startY = height - radius
    val endX = width
    val endY = height - radius
    val controlPointx = width / 2
    val controlPointy = radius / 2 + height - 6
    path.apply {
        moveTo(0f, 0f)
        lineTo(0f, startY)
        quadraticBezierTo(controlPointx, controlPointy, endX, endY)
        lineTo(endX, 0f)
        close()
    }

    clipPath(path) {
        // Draw the Bitmap
        val bitmapSize = if (width > height) width else height
        drawImage(
            image = imageBitmap,
            dstSize = IntSize(bitmapSize.toInt(), bitmapSize.toInt()),
        )
    }
}

private fun DrawScope.drawShadowCurve(radius: Float) {
    val width = size.width
    val height = size.height
    val path = Path()

    val startY = height - radius
    val endX = width
    val endY = height - radius
    val controlPointX = width / 2
    // Same value as the clip's control point with the terms reordered, so the stroke traces
    // exactly the curved bottom edge of the image.
    val controlPointY = height + radius / 2 - 6

    path.apply {
        // The path is left open and never closed, so only the curve itself is stroked, not the
        // edges of the canvas.
        moveTo(0f, startY)
        quadraticBezierTo(controlPointX, controlPointY, endX, endY)
    }

    val shadowColor = Color.Gray
    drawPath(
        path = path,
        color = shadowColor,
        style = Stroke(width = max(density * 2f, 4f))
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SearchBarRow(isLandscape: Boolean, speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Restarts the search whenever the search text changes, waiting for the previous one to cancel
        LaunchedEffect(OrgSelectionActivity.getSharedState().searchTerm.value) {
            // Suspends until the previous search job has fully finished, so two refreshes started
            // from this file never run at once; on the first search parentJob is null and nothing
            // is awaited.
            parentJob?.cancelAndJoin()
            // Runs the refresh on Dispatchers.Default, off the main thread, as a child of the
            // effect's coroutine; the new job is stored for the next term change to cancel.
            parentJob = launch(Dispatchers.Default) {
                OrgSelectionActivity.getSharedState().refreshSearchResults()
            }
        }
        BasicTextField(
            value = OrgSelectionActivity.getSharedState().searchTerm.value,
            onValueChange = { onSearchTextChanged(it) },
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight()
                .semantics {
                    contentDescription = context.getString(R.string.wp_org_selection_search_bar_content_description)
                }
                .then(
                    if (OrgSelectionActivity.getSharedState().savedOrganizationList.isEmpty() && isLandscape &&
                        StringUtils.isNullOrEmpty(OrgSelectionActivity.getSharedState().searchTerm.value)
                    ) {
                        Modifier
                            .focusRequester(OrgSelectionActivity.getSharedState().focusRequester)
                            .focusable()
                    } else {
                        Modifier
                    }
                ),
            singleLine = true,
            maxLines = 1,
            decorationBox = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .border(1.dp, Color.Black, RoundedCornerShape(8.dp))
                ) {
                    val colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.Transparent)
                    // Lays out placeholder, search icon, inner text field and microphone button
                    // inside the white rounded box; the placeholder appears only while the value
                    // is empty, and zero content padding leaves the spacing to the icons.
                    TextFieldDefaults.TextFieldDecorationBox(
                        value = OrgSelectionActivity.getSharedState().searchTerm.value,
                        innerTextField = { it() },
                        enabled = true,
                        singleLine = true,
                        visualTransformation = VisualTransformation.None,
                        interactionSource = MutableInteractionSource(),
                        placeholder = {
                            Text(text = stringResource(R.string.wp_org_selection_search_bar_content_description))
                        },
                        leadingIcon = {
                            Icon(Icons.Filled.Search, contentDescription = null)
                        },
                        trailingIcon = {
                            IconButton(onClick = { requestAudioPermissionAndListen(context, speechLauncher) }) {
                                Icon(Icons.Filled.Mic, contentDescription = null)
                            }
                        },
                        colors = colors,
                        contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(0.dp, 0.dp, 0.dp, 0.dp),
                    )
                }
            },
        )
    }
}

private fun onSearchTextChanged(query: String) {
    // Sets isSearching before the new term; the speech path in handleSpeechResult writes only the
    // term and leaves isSearching as it is.
    OrgSelectionActivity.getSharedState().isSearching.value = true
    OrgSelectionActivity.getSharedState().searchTerm.value = query
}

// Handles the result from the speech recognizer
private fun handleSpeechResult(result: ActivityResult) {
    // A cancelled or failed recognition returns a code other than RESULT_OK, and a missing intent
    // or empty result list also leaves the term unchanged; otherwise the first, best-ranked
    // transcription becomes the search term.
    if (result.resultCode == Activity.RESULT_OK) {
        val data: Intent? = result.data
        val spokenText = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
        if (!spokenText.isNullOrEmpty()) {
            OrgSelectionActivity.getSharedState().searchTerm.value = spokenText[0]
        }
    }
}

@Composable
private fun TitleRow(
    isLandscape: Boolean,
    launchPrefsOnClick: () -> Unit,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    Row(
        modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In portrait each side slot has weight 0.1 and the title weight 1, so the title gets
        // about 1/1.2, roughly 83%, of the spare width and stays centered between the left spacer
        // and the menu; in landscape the side slots wrap their content and the search bar takes
        // the rest.
        val sideModifier = if (isLandscape) Modifier else Modifier.weight(0.1f)
        Row(modifier = sideModifier) {
            Spacer(modifier = sideModifier)
        }
        if (isLandscape) {
            Column(modifier = Modifier.weight(1f)) {
                SearchBarRow(true, speechLauncher)
            }
        } else {
            val titleModifier = Modifier
                .weight(1f)
                .semantics { heading() }
                .then(
                    if (OrgSelectionActivity.getSharedState().savedOrganizationList.isEmpty()) {
                        Modifier
                            .focusRequester(OrgSelectionActivity.getSharedState().focusRequester)
                            .focusable()
                    } else {
                        Modifier
                    }
                )
            MyChartText(
                text = LocalContext.current.getString(R.string.wp_org_selection_title),
                modifier = titleModifier,
                fontRamp = FontRamp.Subtle,
                textAlign = TextAlign.Center,
            )
        }
        // The menu gets the same side modifier as the left spacer, so both sides have equal width
        // and the title stays centered.
        ThreeDotMenu(sideModifier, launchPrefsOnClick)
    }
}

@Composable
private fun ThreeDotMenu(modifier: Modifier, launchPrefsOnClick: () -> Unit) {
    val context = LocalContext.current
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(modifier = modifier)
        val expanded = remember { mutableStateOf(false) }
        // The menu is placed inside the button's content so it opens anchored to the button;
        // tapping again or dismissing closes it.
        IconButton(onClick = { expanded.value = !expanded.value }) {
            Icon(
                Icons.Filled.MoreVert,
                contentDescription = context.getString(R.string.wp_org_selection_three_dot_menu_content_description),
            )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
            ) {
                // Closes the menu before running the callback, so it is not left open behind the
                // preferences screen.
                DropdownMenuItem(onClick = {
                    expanded.value = false
                    launchPrefsOnClick()
                }) {
                    Text(text = stringResource(R.string.wp_org_selection_preferences_menu_item))
                }
            }
        }
    }
}

@Composable
private fun LocationRow() {
    // Converts 14sp to dp using the current density and font scale, so the button text follows the
    // user's font size, e.g. 18.2dp at font scale 1.3; only the number is passed on as textSize.
    val fontSizeDp = with(LocalDensity.current) { 14.sp.toDp() }

    BoxWithConstraints {
        val context = LocalContext.current
        val iconSize = 72
        Row(
            modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            val text = OrgSelectionActivity.getSharedState().getAppliedLocationLabel(context)
            val keyboardController = LocalSoftwareKeyboardController.current
            // The factory runs once when the view is created and uses the label read at that time;
            // later label changes reach the button only through update, which rereads the label
            // from shared state on each recomposition.
            AndroidView(
                factory = { buttonContext ->
                    CoreButton(buttonContext).apply {
                        this.text = text
                        setIcon(R.drawable.menu_onmyway)
                        type = CoreButton.ButtonType.STANDARD
                        priority = ButtonPriority.SECONDARY
                        tone = ButtonTone.NEUTRAL
                        textSize = fontSizeDp.value
                        this.iconSize = iconSize
                        // Hides the soft keyboard first, then raises the bottom-sheet flag, which
                        // also makes LoadingHeaderCover show its overlay.
                        setOnClickListener {
                            keyboardController?.hide()
                            OrgSelectionActivity.getSharedState().showBottomSheet.value = true
                        }
                    }
                },
                modifier = Modifier.focusable(),
                update = {
                    it.text = OrgSelectionActivity.getSharedState().getAppliedLocationLabel(context)
                },
            )
        }
    }
}

// Secondary cover on header to cover loading list behind header
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun LoadingHeaderCover() {
    // The cover shows while the bottom sheet flag is set or the organization list is empty;
    // tapping it clears the flag, so with an empty list it stays visible until results arrive.
    if (OrgSelectionActivity.getSharedState().showBottomSheet.value ||
        OrgSelectionActivity.getSharedState().organizationList.isEmpty()
    ) {
        // Secondary Loading Screen Overlay
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.LightGray.copy(alpha = 0.6f))
                .semantics {
                    invisibleToUser() // Hidden from accessibility services
                }
                .clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null,
                ) {
                    hideLoadingCover()
                }
        )
    }
}

/**
 * Clears only the bottom-sheet flag; the cover disappears only if the organization list is also
 * non-empty.
 */
private fun hideLoadingCover() {
    OrgSelectionActivity.getSharedState().showBottomSheet.value = false
}

private fun requestAudioPermissionAndListen(
    context: Context,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    // LocalContext is cast to the activity type the permission helper takes; the denied,
    // permanently denied and cancelled callbacks are empty, so in those cases nothing more happens
    // from this file after the helper returns.
    PermissionUtil.requestPermission(
        context as MyChartActivity,
        PermissionGroup.AUDIO,
        PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
        R.string.wp_permissions_microphone_error_title,
        R.string.wp_permissions_microphone_error_message,
        object : PermissionUtil.PermissionCallback {
            override fun onPermissionDenied() {}

            override fun onPermissionPermanentlyDenied() {}

            override fun onPermissionRequestCanceled() {}

            override fun onPermissionGranted() {
                // Asks for free-form recognition in the device's default locale tag, e.g. en-US;
                // the result comes back through the launcher to handleSpeechResult.
                val speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                speechRecognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                speechRecognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE,
                    Locale.getDefault().toLanguageTag()
                )
                speechLauncher.launch(speechRecognizerIntent)
            }
        }
    )
}
