package com.brivitra.patientengagement.core.compose.capturedworkflow

import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import kotlin.math.max

/**
 * Main entry point for rendering a captured workflow screen.
 *
 * Lays out a header and a content area (progress dots, body content and bottom buttons) based on the
 * provided [CapturedWorkflowDetails]. The header sits beside the content when the available width
 * exceeds the available height, and above it otherwise.
 *
 * @param details Content and callbacks of the workflow step.
 * @param windowInsets Insets used for the header's edge-to-edge padding.
 * @param isLandscape When true, system back presses are always handled; otherwise only while the back
 * button is shown.
 */
@Composable
fun CapturedWorkflowView(details: CapturedWorkflowDetails, windowInsets: WindowInsetsCompat? = null, isLandscape: Boolean = true) {
    // This uses the isLandscape parameter, not the layoutIsLandscape measured below. With the
    // default of true, back presses are consumed even when no back button is shown.
    if (isLandscape || details.showBackButton) {
        BackHandler { invokeDismissActions(details) }
    }
    SystemBarsUtils.ApplyThemeToSystemBars()
    BoxWithConstraints(Modifier
        .background(colorResource(R.color.wp_ExtremelyLightGrey))) {
        var layoutIsLandscape by remember { mutableStateOf(false) }
        // This is recomputed on every composition from the current constraints. Equal width and
        // height count as portrait.
        layoutIsLandscape = maxWidth > maxHeight
        if (layoutIsLandscape) {
            // Landscape mode: side-by-side layout
            val widthFraction = if (details.headerImageContent != null) 0.5f else 0.15f
            Row(Modifier.fillMaxSize()) {
                // Header sidebar
                HeaderView(details = details, isLandscape = true, modifier = Modifier.weight(widthFraction), windowInsets = windowInsets
                )
                // Main content area
                ContentView(details = details, isLandscape = true, modifier = Modifier.weight(1 - widthFraction)
                )
            }
        } else {
            // Portrait mode: stacked layout
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Header top section
                val headerHeight = if (details.headerImageContent != null) {
                    // This is 40% of the height, so 800dp gives a 320dp header. Without header
                    // image content, line 99 gives 15%, or 120dp.
                    this@BoxWithConstraints.maxHeight / 2.5f
                } else {
                    this@BoxWithConstraints.maxHeight * 0.15f
                }
                // The header is drawn above the content wherever the two overlap.
                HeaderView(details = details, isLandscape = false, modifier = Modifier.zIndex(2f).height(headerHeight), windowInsets = windowInsets
                )
                // Main content area
                ContentView(details = details, isLandscape = false, modifier = Modifier.zIndex(1f)
                )
            }
        }
    }
}

/**
 * The system-back callback always runs first. The back-button callback also runs when the back
 * button is shown, so one press can fire both.
 */
private fun invokeDismissActions(details: CapturedWorkflowDetails) {
    details.onSystemBackButtonPressed?.invoke()
    if (details.showBackButton) {
        details.onBackButtonPressed?.invoke()
    }
}

private fun invokeBackAction(details: CapturedWorkflowDetails) {
    details.onBackButtonPressed?.invoke()
}

private fun invokeCancelAction(details: CapturedWorkflowDetails) {
    details.onCancelButtonPressed?.invoke()
}

private fun invokeBackFromContent(details: CapturedWorkflowDetails) {
    details.onBackButtonPressed?.invoke()
}

private fun invokeCancelFromContent(details: CapturedWorkflowDetails) {
    details.onCancelButtonPressed?.invoke()
}

/**
 * Marks the element as hidden from accessibility.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
private fun Modifier.maybeHideFromA11y(): Modifier = this.semantics { invisibleToUser() }

/**
 * Renders the header image by tiling an icon across a Bezier-sculpted clip path and
 * drawing a blurred stroke along the curved edge.
 *
 * @param isLandscape Whether the surrounding layout is landscape.
 */
@Composable
private fun HeaderBackgroundImage(modifier: Modifier, isLandscape: Boolean) {
    val context = LocalContext.current
    // 32dp in pixels (96px at density 3). It sets the curve depth only; tiles use the bitmap's own
    // size.
    val iconSize = 32 * context.resources.displayMetrics.density
    // Decode the drawable as an ImageBitmap so DrawScope can tile it
    val resId = R.drawable.captured_workflow_icon_background
    val bmp = BitmapFactory.decodeResource(context.resources, resId)
    val logoBitmap = bmp.asImageBitmap()

    Box(modifier = modifier) {
        // Stroke reflects two different curve profiles: landscape vs portrait
        Canvas(modifier.blur(4.dp)) {
            // This canvas is drawn first, so the tiled icons from the second canvas paint over the
            // inner half of the blurred stroke. Only the part outside the clip edge stays visible.
            drawHeaderCurve(isLandscape = isLandscape, curveAmt = iconSize, scope = this)
        }

        // The image background matches, with a tiled version inside the curved bounds
        Canvas(modifier) {
            drawTiledIcons(iconSize, isLandscape, logoBitmap, this)
        }
    }
}

private fun drawHeaderCurve(isLandscape: Boolean, curveAmt: Float, scope: DrawScope) = scope.apply {
    val height = this.size.height
    val width = this.size.width
    // Only the curved edge is stroked, not the whole header outline
    val path = AndroidPath()
    if (isLandscape) {
        val startX = width - curveAmt
        path.moveTo(startX, 0f)
        // The curve must match createCurvePath exactly so the stroke lies on the clip edge. The
        // curve's extreme is width - curveAmt/4 - 3; for width 400 and curveAmt 96 it runs from
        // x=304 out to x=373. The 6 is in raw pixels, not dp.
        path.quadraticBezierTo(width + curveAmt / 2 - 6, height / 2, startX, height)
    } else {
        val startY = height - curveAmt
        path.moveTo(0f, startY)
        path.quadraticBezierTo(width / 2, height + curveAmt / 2 - 6, width, startY)
    }
    drawPath(
        path, ComposeColor.White, style = Stroke(
            // Keep at least a 4px stroke independent of density
            max(density * 2, 4.0f)
        )
    )
}

private fun drawTiledIcons(iconSize: Float, isLandscape: Boolean, icon: ImageBitmap, scope: DrawScope) = scope.apply {
    val imageWidth = this.size.width
    val imageHeight = this.size.height

    // Both canvases share the same size, so this clip outline coincides with the stroked curve.
    val path = createCurvePath(0f, imageHeight, imageWidth, iconSize, isLandscape)
    clipPath(path) {
        // Tile the icon across the clipped region
        val iconWidth = icon.width.toFloat()
        val iconHeight = icon.height.toFloat()
        // The +1 adds a partial tile so the right and bottom edges are covered. For example,
        // 1000px with a 96px icon gives 10+1 = 11 columns, reaching 1056px. The clip trims the
        // overflow.
        repeat(imageWidth.div(iconWidth).toInt() + 1) { column ->
            repeat(imageHeight.div(iconHeight).toInt() + 1) { row ->
                drawImage(
                    image = icon, dstOffset = IntOffset((column * iconWidth).toInt(), (row * iconHeight).toInt())
                )
            }
        }
    }
}

/**
 * Header block with the decorative background, the activity header controls and the optional
 * header image content, padded for edge-to-edge display.
 */
@Composable
private fun HeaderView(details: CapturedWorkflowDetails, isLandscape: Boolean, modifier: Modifier, windowInsets: WindowInsetsCompat?) {
    Box(modifier = modifier) {
        Box(modifier = modifier) {
            // Header background with curved stroke
            HeaderBackgroundImage(modifier = Modifier.fillMaxSize(), isLandscape)

            // Main content with edge-to-edge padding
            Box(
                with(SystemBarsUtils) {
                    modifier.fillMaxSize().addEdgeToEdgePadding(windowInsets)
                }
            ) {
                Column(
                    Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (!isLandscape) {
                        Spacer(Modifier.height(4.dp))
                    }
                    val spacerSize = if (isLandscape) 16.dp else 8.dp
                    // Vertical padding applies to both sides, so this spacer is 32dp tall in
                    // landscape and 16dp in portrait. With the 4dp spacer above, the portrait
                    // total is 20dp.
                    Spacer(Modifier.padding(vertical = spacerSize))

                    // Custom header content composable
                    if (isLandscape) {
                        // In landscape, the title is rendered here only when header image content
                        // exists. Otherwise ContentView shows it.
                        LandscapeActivityHeaderView(details, isLandscape)
                    } else {
                        PortraitActivityHeaderView(details = details, isLandscape = isLandscape)
                    }

                    // Extra end padding for landscape mode
                    val endPadding = if (isLandscape) 20.dp else 0.dp
                    Box(
                        Modifier.padding(end = endPadding)
                    ) {
                        details.headerImageContent?.invoke(isLandscape)
                    }

                    // Bottom spacer to ensure adequate header height
                    val bottomSpacer = if (isLandscape) Modifier.weight(0.08f) else Modifier.padding(vertical = 32.dp)
                    Spacer(bottomSpacer)
                }
            }
        }
    }
}

/** Landscape header: the activity title row, shown only when header image content is provided. */
@Composable
private fun LandscapeActivityHeaderView(details: CapturedWorkflowDetails, isLandscape: Boolean) {
    details.headerImageContent?.let {
        PortraitActivityHeaderView(Modifier.padding(end = 20.dp), details, isLandscape)
    }
}

/**
 * Compact header row.
 *
 * Shows an optional back button, the activity title and an optional cancel button; back and cancel
 * are only shown outside landscape mode.
 */
@Composable
private fun PortraitActivityHeaderView(modifier: Modifier = Modifier, details: CapturedWorkflowDetails, isLandscape: Boolean) {

    Row(modifier
        .fillMaxWidth()
        .padding(top = 8.dp)) {
        // Top row with back button, title, and cancel button
        // Back button (leading position)
        if (details.showBackButton && !isLandscape) {
            val context = LocalContext.current
            val backText = context.getString(R.string.wp_core_onboarding_back)
            MyChartText(text = backText, modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp)
                .clickable(onClick = { invokeBackAction(details) }
                ), fontRamp = FontRamp.Link, textAlign = TextAlign.Start
            )
        } else if (details.showCancelButton && !isLandscape) {
            Spacer(modifier = Modifier.weight(1f))
        }

        // The title is hidden from accessibility. Without a title, a weight-1 spacer takes its
        // slot.
        if (details.activityTitle.isNotEmpty()) {
            MyChartText(text = details.activityTitle, modifier = Modifier
                .padding(bottom = 8.dp)
                .maybeHideFromA11y()
                .weight(2f), fontRamp = FontRamp.Subtle, textAlign = TextAlign.Center
            )
        } else {
            Spacer(modifier = Modifier.weight(1f))
        }

        if (details.showCancelButton && !isLandscape) {
            val context = LocalContext.current
            val cancelText = context.getString(R.string.wp_captured_workflow_cancel)
            MyChartText(text = cancelText, modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp)
                .clickable(onClick = { invokeCancelAction(details) }
                ), fontRamp = FontRamp.Link, textAlign = TextAlign.End
            )
        } else if (details.showBackButton && !isLandscape) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Minimal pill-shaped dot used by progress indicators.
 *
 * Length widens when the dot represents the active page.
 */
@Composable
fun ProgressDot(isSelected: Boolean) {
    val dotSize = 8.dp
    // A fixed colour is used when the component API or the current theme is unavailable.
    val logoTint = getApplicationComponentAPI()?.getCurrentTheme()?.getBrandedColor(
        LocalContext.current,
        IPETheme.BrandedColor.TINT_COLOR
    ) ?: Color.parseColor("#246fb5")

    val selectedColor = ComposeColor(logoTint)
    val unselectedColor = ComposeColor.White

    Box(
        modifier = Modifier
            .size(width = if (isSelected) dotSize.times(4) else dotSize, height = dotSize)
            .clip(RoundedCornerShape(50))
            .background(color = if (isSelected) selectedColor else unselectedColor)
    )
}

/**
 * Horizontal strip of progress dots with accessibility descriptor.
 */
@Composable
private fun ProgressDotsView(details: ProgressDotDetails, isLandscape: Boolean) {
    val context = LocalContext.current
    // currentIndex is zero-based and shown one-based: index 0 of 5 reads as "1" of "5". The text
    // is built even when no dots are drawn.
    val progressText = context.getString(
        R.string.wp_captured_workflow_progress_dots,
        (details.currentIndex + 1).toString(),
        details.totalCount.toString()
    )

    // A totalCount of 1 or less draws nothing. If currentIndex is outside 0 until totalCount, no
    // dot is selected.
    if (details.totalCount > 1) {
        LazyRow(
            modifier = Modifier
                .padding(start = if (!isLandscape) 0.dp else 8.dp)
                .semantics(mergeDescendants = true) {
                    contentDescription = progressText
                    role = Role.Image
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),  // Equal spacing between items
            verticalAlignment = Alignment.CenterVertically
        ) {
            items(details.totalCount) { index ->
                ProgressDot(index == details.currentIndex)
            }
        }
    }
}

// Helper to create the curved, closed header path
fun createCurvePath(horizOffset: Float = 0f, len: Float, wid: Float, curveAmt: Float, isLandscape: Boolean): AndroidPath {
    val path = AndroidPath()

    // horizOffset moves the left edge out past the canvas. In portrait it also moves the right
    // edge.
    path.moveTo(-horizOffset, 0f)

    if (isLandscape) {
        path.lineTo(wid - curveAmt, 0f)  // top line
        // This control point must stay identical to drawHeaderCurve's landscape branch.
        path.quadraticBezierTo(wid + curveAmt / 2 - 6, len / 2, wid - curveAmt, len)  // right side curve
        path.lineTo(-horizOffset, len) // bottom line
    } else {
        path.lineTo(-horizOffset, len - curveAmt) // left side line
        // The curve ends at len - curveAmt and dips to len - curveAmt/4 - 3. For len 320 and
        // curveAmt 96 it spans y=224 to y=293.
        path.quadraticBezierTo(wid / 2, len + curveAmt / 2 - 6, wid + horizOffset, len - curveAmt) // bottom curve
        path.lineTo(wid + horizOffset, 0f) // right side line
    }

    // Closing back to the start point makes a filled region, which clipPath needs.
    path.close()
    return path
}

/** Main content area that holds the body composable and bottom actions. */
@Composable
private fun ContentView(details: CapturedWorkflowDetails, isLandscape: Boolean, modifier: Modifier) {
    Column(
        with(SystemBarsUtils) {
            modifier.fillMaxSize().addEdgeToEdgePaddingBottom()
        }
            .padding(horizontal = 20.dp)
            .padding(bottom = 16.dp)
    ) {
        // Weight 1 lets the body take all remaining height, keeping the button box at the bottom.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                Modifier
                    .padding(top = if (isLandscape) 32.dp else 8.dp)
                    .fillMaxWidth(),
                horizontalArrangement = if (isLandscape) Arrangement.spacedBy(8.dp) else Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (isLandscape) {
                    // Back button leading the row
                    if (details.showBackButton) {
                        val context = LocalContext.current
                        val backText = context.getString(R.string.wp_core_onboarding_back)
                        MyChartText(text = backText, modifier = Modifier
                            .clickable(onClick = { invokeBackFromContent(details) }
                            ), fontRamp = FontRamp.Link, textAlign = TextAlign.Start
                        )
                    }

                    // Together with the spacer at line 446, this centres the title and dots
                    // between back and cancel.
                    Spacer(modifier = Modifier.weight(1f))
                }

                // Title (landscape without header image content)
                if (isLandscape && details.headerImageContent == null && details.activityTitle.isNotEmpty()) {
                    MyChartText(
                        text = details.activityTitle, modifier = Modifier
                            .maybeHideFromA11y(), fontRamp = FontRamp.Subtle, textAlign = TextAlign.Center
                    )
                }

                // Progress Indicator
                Box(
                    modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
                    contentAlignment = if (isLandscape) Alignment.CenterStart else Alignment.Center
                ) {
                    details.progressDots?.let { progressDotDetails ->
                        ProgressDotsView(progressDotDetails, isLandscape)}
                }

                // Side by side layout only
                if (isLandscape) {
                    Spacer(modifier = Modifier.weight(1f))

                    // Cancel button (only for side by side mode)
                    if (details.showCancelButton) {
                        val context = LocalContext.current
                        val cancelText = context.getString(R.string.wp_captured_workflow_cancel)
                        MyChartText(text = cancelText, modifier = Modifier
                            .clickable(onClick = { invokeCancelFromContent(details) }
                            ), fontRamp = FontRamp.Link, textAlign = TextAlign.End
                        )
                    }
                }
            }

            // The spacer depends only on progressDots being present, so it is added even when a
            // single-page indicator draws nothing.
            if (details.progressDots != null) {
                Spacer(modifier = Modifier.height(8.dp))
            }
            // Middle content
            details.bodyContent.invoke()
        }

        Box(modifier = Modifier
            .background(colorResource(R.color.wp_ExtremelyLightGrey))
            .padding(top = 4.dp)) {
            details.buttonContent.invoke()
        }
    }
}
