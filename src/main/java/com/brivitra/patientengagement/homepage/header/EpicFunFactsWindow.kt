/*
 * Draws a header carousel of fun-fact cards over a curved background. EpicFunFactCollectionView
 * picks the facts once, sizes the cards from the available width and screen height, draws
 * SwoopBackground (clipped by createSwoopShape), and gives MyChartPagerView one EpicFunFactView
 * per fact. It observes the view model's visible state into a flag that makes the card text
 * focusable and triggers refocusing after page changes. Each card scrolls vertically and fades its
 * edges while more text remains. For facts with link text, it shows LinkToActivityButton, which
 * passes the fact's deepLinkUrl to the view model's factsListener.
 */
package com.brivitra.patientengagement.homepage.header

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.colorText
import com.brivitra.patientengagement.core.compose.segmentedText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.header.webservice.EpicFunCard
import kotlinx.coroutines.delay
import kotlin.math.min

/**
 * Builds the SwoopBackground composable function that draws the background for the Fun Fact view.
 */
@Composable
fun SwoopBackground(
    backgroundColor: Int,
    viewHeight: Dp,
    swoopHeight: Float
) {
    // Clip comes before background, so the color fills only the swoop outline rather than the
    // whole viewHeight rectangle; swoopHeight is in pixels, the same units as the shape's size.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(viewHeight)
            .clip(createSwoopShape(swoopHeight))
            .background(color = Color(backgroundColor))
            .pointerInput(Unit) {
                // consumes taps on the background
                detectTapGestures(onTap = { })
            }
    )
}

/**
 * Generates the swoop-shaped outline Shape.
 */
fun createSwoopShape(swoopHeight: Float): Shape {
    // The path runs along the top edge, down both sides to swoopHeight above the bottom, and along
    // a curve that dips toward the bottom centre. A quadratic curve reaches only halfway to its
    // control point, so with height 400 and swoopHeight 90 the sides end at 310 and the curve's
    // lowest point is at 355, not 400.
    return GenericShape { size, _ ->
        val height = size.height
        val width = size.width

        moveTo(0f, height - swoopHeight)
        quadraticTo(
            x1 = width / 2,
            y1 = height,
            x2 = width,
            y2 = height - swoopHeight
        )
        // Going back up the right edge and across the top closes the region above the curve, so
        // that is the area filled.
        lineTo(width, 0f)
        lineTo(0f, 0f)
        close()
    }
}

/**
 * Builds a view with a pager to display a carousel of [EpicFunCard] objects.
 */
@Composable
fun EpicFunFactCollectionView(
    viewModel: EpicFunFactsViewModel,
    backgroundColor: Int,
    contentColor: Int
) {
    val context = LocalContext.current
    // remember has no keys, so facts are picked only once while this composable stays in the
    // composition; recomposition does not reshuffle them.
    val displayContentList = remember { viewModel.pickFacts(context) }
    // The page count is read lazily from factsToShow each time the pager asks for it.
    val pagerState = rememberPagerState(
        initialPage = 0,
        pageCount = { viewModel.factsToShow }
    )
    // Holds the page the pager should be on; it is set both by swipes and by the pager's callback,
    // and the effect at the bottom scrolls to it.
    var previousPageNum by remember { mutableIntStateOf(0) }
    val traversalGroupRequester = remember { FocusRequester() }
    var isPagerPreviouslyExpanded by remember { mutableStateOf(false) }

    // observeForever is not tied to a lifecycle, so the observer must be removed in onDispose,
    // which runs when the composable leaves or viewModel changes; without it the observer would
    // outlive the view.
    DisposableEffect(viewModel) {
        val observer = Observer<Boolean> { isPaused ->
            isPagerPreviouslyExpanded = isPaused
        }
        viewModel.getVisibleState().observeForever(observer)

        onDispose {
            viewModel.getVisibleState().removeObserver(observer)
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .semantics { isTraversalGroup = true }
    ) {
        val density = LocalDensity.current
        // Card width is the container width less 10dp, capped at 500dp; for example, a 1080px
        // container at density 2.75 gives min(1080-27, 1375) = 1053px. Height is unbounded so the
        // view model can measure natural content height.
        val itemConstraints = Constraints(
            maxWidth = min(
                constraints.maxWidth - with(density) { 10.dp.toPx() }.toInt(),
                with(LocalDensity.current) { 500.dp.toPx() }.toInt()
            ),
            maxHeight = Int.MAX_VALUE
        )
        // Half the screen height, in dp, is passed as the second argument to the height estimate.
        val viewHeight = viewModel.getSwoopHeightEstimate(
            itemConstraints,
            LocalConfiguration.current.screenHeightDp.dp / 2
        )
        // 90dp converted to pixels by hand, e.g. 270px at density 3, to match the pixel units
        // createSwoopShape works in.
        val swoopHeight = 90 * LocalContext.current.resources.displayMetrics.density

        SwoopBackground(backgroundColor, viewHeight, swoopHeight)

        val viewHeightPx = with(LocalDensity.current) { viewHeight.toPx() }
        // scaleTextHeight works in pixels on the area above the swoop and the full height; its
        // pixel result is converted back to dp.
        val cardHeightDp = with(LocalDensity.current) {
            viewModel.scaleTextHeight(viewHeightPx - swoopHeight, viewHeightPx).toDp()
        }

        // These are written to the view model during composition, before the cards are built, and
        // factMaxHeight is read back just below as each card's height cap, leaving 95dp under
        // viewHeight.
        viewModel.containerHeight = cardHeightDp
        viewModel.factMaxHeight = viewHeight - 95.dp

        // Each fact becomes a composable lambda; the explicit type arguments are needed because a
        // plain lambda would not be inferred as @Composable.
        val cards = displayContentList.map<EpicFunCard, @Composable () -> Unit> { fact ->
            {
                EpicFunFactView(
                    fact,
                    itemConstraints,
                    traversalGroupRequester,
                    isPagerPreviouslyExpanded,
                    viewModel,
                    backgroundColor,
                    contentColor,
                    viewModel.factMaxHeight
                )
            }
        }
        val pageCount = displayContentList.size

        // Indicator colors are the content color and a 50/50 blend of background and content;
        // pages get cardHeightDp less 20dp, and the callback writes the reported page into
        // previousPageNum.
        MyChartPagerView(
            pagerState,
            isPagerPreviouslyExpanded,
            cards,
            pageCount,
            Color(contentColor),
            Color(ColorUtils.blendARGB(backgroundColor, contentColor, 0.5f)),
            cardHeightDp - 20.dp,
            { previousPageNum = it },
            "Fact"
        )
    }

    // Keeps previousPageNum in step with swipes so the scroll effect below sees the real current
    // page.
    LaunchedEffect(pagerState.currentPage) {
        previousPageNum = pagerState.currentPage
    }

    // Restarts whenever previousPageNum changes: scrolls the pager there, and if the pager was
    // expanded, waits briefly then focuses the text tied to the shared FocusRequester.
    LaunchedEffect(previousPageNum) {
        pagerState.scrollToPage(previousPageNum)
        if (isPagerPreviouslyExpanded) {
            // wait a moment so the page is in place before focusing it
            delay(10)
            traversalGroupRequester.requestFocus()
        }
    }
}

/**
 * Builds the view for a fun fact in the card pager
 */
@Composable
fun EpicFunFactView(
    content: EpicFunCard,
    constraints: Constraints,
    focusRequester: FocusRequester,
    isPagerPreviouslyExpanded: Boolean,
    viewModel: EpicFunFactsViewModel,
    backgroundColor: Int,
    contentColor: Int,
    maxHeight: Dp
) {
    // Caps the whole card at maxHeight; content beyond that scrolls inside the inner column.
    Column(
        modifier = Modifier.heightIn(max = maxHeight),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val image = painterResource(content.image)
        val imageHeight = viewModel.getImageHeight(content, constraints)
        val scrollState = rememberScrollState()
        // Screen width less 10dp, later capped at 500dp, which matches the width cap in the card
        // constraints.
        val textWidth = LocalConfiguration.current.screenWidthDp.dp - 10.dp

        // Facts with isMyChartFact get a bold hint, a space and the fact text as one segmented
        // run; other facts show only the fact text.
        val introTextSegments = if (content.isMyChartFact) {
            listOf(
                MyChartTextSegment(stringResource(R.string.wp_epicfun_mychart_hint), FontRamp.Body, listOf(
                    MyChartTextSegmentAttribute.BOLD), overrideColor = contentColor),
                MyChartTextSegment(" ", FontRamp.Body, overrideColor = contentColor),
                MyChartTextSegment(stringResource(content.text), FontRamp.Body, overrideColor = contentColor)
            )
        } else {
            listOf(
                MyChartTextSegment(stringResource(content.text), FontRamp.Body, overrideColor = contentColor)
            )
        }

        Box {
            // The scrolling column is its own traversal group so the ordering below applies only
            // to this card's image and text.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(scrollState)
                    .semantics { isTraversalGroup = true }
            ) {
                val logoContentDescription = content.imageDescription?.let { stringResource(it) }
                val characterHorizontalPadding = 5.dp
                // traversalIndex 1 on the image and 0 on the text makes screen readers read the
                // text first, even though the image is drawn above it.
                Image(
                    painter = image,
                    contentDescription = logoContentDescription,
                    modifier = Modifier
                        .height(imageHeight)
                        .semantics { traversalIndex = 1f }
                )

                // The text carries the shared FocusRequester; it is made focusable only when the
                // pager was previously expanded, which is when the page-change effect requests
                // focus.
                segmentedText(
                    introTextSegments,
                    Modifier
                        .width(min(textWidth, 500.dp))
                        .padding(start = characterHorizontalPadding, top = 5.dp, end = characterHorizontalPadding)
                        .semantics { traversalIndex = 0f }
                        .focusRequester(focusRequester)
                        .then(if (isPagerPreviouslyExpanded) Modifier.focusable() else Modifier)
                )

                // The button appears only for facts with isMyChartFact that also have link text; a
                // spacer adds 5dp padding above it.
                if (content.isMyChartFact && content.linkText != null) {
                    Spacer(modifier = Modifier.padding(5.dp))

                    LinkToActivityButton(
                        { onFunFactLinkClick(content, viewModel) },
                        stringResource(content.linkText),
                        contentColor)
                }
            }

            // fades the edges of the text while there is more to scroll to
            if (scrollState.canScrollForward || scrollState.canScrollBackward) {
                // The overlay matches the Box size and draws gradients after the content; with a
                // height of 300, the bottom fade spans 240 to 300 and the top fade spans 0 to 60,
                // each reaching 80% of the background color at the edge.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .graphicsLayer { alpha = 1f }
                        .drawWithContent {
                            drawContent()
                            if (scrollState.canScrollForward) {
                                drawRect(
                                    brush = Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, Color(backgroundColor).copy(alpha = 0.8f)),
                                        startY = 0.8f * size.height,
                                        endY = size.height
                                    )
                                )
                            }
                            if (scrollState.canScrollBackward) {
                                drawRect(
                                    brush = Brush.verticalGradient(
                                        colors = listOf(Color(backgroundColor).copy(alpha = 0.8f), Color.Transparent),
                                        startY = 0f,
                                        endY = size.height * 0.2f
                                    )
                                )
                            }
                        }
                )
            }
        }
    }
}

/**
 * Builds a button that opens the link of a fun fact
 */
@Composable
fun LinkToActivityButton(
    onClick: () -> Unit,
    text: String,
    contentColor: Int
) {
    val borderWidth = 1.dp
    val radius = 5.dp
    // The border and the transparent background share the same 5dp rounded shape, so the outline
    // and the fill have matching corners.
    val buttonStyle = Modifier
        .border(borderWidth, color = Color(contentColor), shape = RoundedCornerShape(radius))
        .background(Color.Transparent, shape = RoundedCornerShape(radius))
        .clickable(onClick = onClick)
        .wrapContentSize()

    // The Button role lets accessibility services announce the bordered box as a button.
    Box(
        modifier = buttonStyle
            .semantics { role = Role.Button }
    ) {
        val paddingValue = 5.dp
        Row(
            Modifier.padding(paddingValue),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text and the arrow icon are both tinted with contentColor so they match the
            // border.
            colorText(text, color = Color(contentColor))

            val linkButtonIconSize = 25.dp
            Image(
                painter = painterResource(R.drawable.arrowrightsmall),
                contentDescription = "",
                modifier = Modifier.size(linkButtonIconSize),
                colorFilter = ColorFilter.tint(Color(contentColor))
            )
        }
    }
}

/**
 * Does nothing when the fact has no deepLinkUrl; otherwise it passes the URL string to
 * factsListener.onTextResult.
 */
private inline fun onFunFactLinkClick(fact: EpicFunCard, pageViewModel: EpicFunFactsViewModel) {
    val url = fact.deepLinkUrl

    if (url != null) {
        pageViewModel.factsListener.onTextResult(url)
    }
}
