/*
 * Shows the introduction slides in a horizontal pager driven by IntroViewModel state. IntroView
 * subscribes to the view model's state stream for the slide list and current index, preloads slide
 * images, and passes both to InternalIntroView once slides exist. InternalIntroView keeps the
 * pager and the view model index in step both ways: a state change scrolls the pager, and a swipe
 * reports the new page back. Each page also gets a Firebase Performance trace the first time its
 * image loading starts, and the slide's callbacks stop that trace.
 */
package com.ixlato.lib.introduction.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.stateDescription
import com.ixlato.lib.introduction.api.IntroSlide
import com.ixlato.lib.introduction.ui.IntroViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.google.firebase.Firebase
import com.google.firebase.perf.performance

@OptIn(ExperimentalPagerApi::class)
@Composable
internal fun IntroView(viewModel: IntroViewModel) {
    // Both values hold their initial values (empty list, index 0) until the observable emits, so
    // the first composition draws nothing.
    val slides by viewModel.stateObservable
        .map { it.slides }
        .subscribeAsState(initial = emptyList())
    val pageIndex by viewModel.stateObservable
        .map { it.slideIndex }
        .subscribeAsState(initial = 0)

    val context = LocalContext.current
    // Keyed on the slide list, so preloading runs again only when a new list arrives, not when the
    // index changes.
    LaunchedEffect(slides) {
        slides.forEach { slide ->
            slide.preloadImages(context)
        }
    }

    // Nothing is drawn until a non-empty slide list arrives, so the pager is never built with zero
    // pages.
    if (slides.isNotEmpty()) {
        InternalIntroView(
            modifier = Modifier.fillMaxSize(),
            introSlides = slides,
            currentPageInState = pageIndex,
            onPageChanged = viewModel::onPageChanged,
            onNextClicked = viewModel::onNextClicked,
            onFinishClicked = viewModel::onSlidesCompleted
        )
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
private fun InternalIntroView(
    modifier: Modifier = Modifier,
    introSlides: List<IntroSlide>,
    currentPageInState: Int,
    onPageChanged: (Int) -> Unit,
    onNextClicked: () -> Unit,
    onFinishClicked: () -> Unit
) {
    // Pages whose image loading trace has already been started
    val pageHasDoneTrace = remember { mutableListOf<Int>() }

    val pagerState = rememberPagerState()

    // The inequality checks keep the two effects from feeding each other. When the state moves to
    // page 2, the pager scrolls there. The second effect then sees currentPage equal to the state
    // index and does not report it back.
    LaunchedEffect(currentPageInState) {
        if (pagerState.currentPage != currentPageInState) {
            pagerState.animateScrollToPage(currentPageInState)
        }
    }

    LaunchedEffect(pagerState.currentPage) {
        if (pagerState.currentPage != currentPageInState) {
            onPageChanged(pagerState.currentPage)
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalPager(
            count = introSlides.size,
            modifier = modifier.weight(1F),
            state = pagerState
        ) { page ->
            val onScreenDescription = if (page == currentPageInState) {
                "On screen"
            } else {
                "Off screen"
            }

            // A new trace is made only for pages not yet recorded. A page is recorded only when
            // its start callback runs, so a page recomposed before loading starts gets a fresh
            // trace.
            val trace = if (!pageHasDoneTrace.contains(page)) {
                Firebase.performance.newTrace("intro_image_loading_trace_slide_$page")
            } else {
                null
            }

            val slide = introSlides[page]
            slide.toCompose(
                Modifier
                    .fillMaxSize()
                    .clearAndSetSemantics {
                        stateDescription = onScreenDescription
                    },
                page,
                onNextClicked,
                onFinishClicked,
                {
                    // The first callback starts the trace and records the page, so later
                    // compositions create no trace for it. The other two callbacks both stop the
                    // trace and do nothing when it is null.
                    if (trace != null) {
                        trace.start()
                        pageHasDoneTrace.add(page)
                    }
                },
                {
                    trace?.stop()
                },
                {
                    trace?.stop()
                }
            )
        }

        // The indicator follows the pager's own current page, not the view model index, so it
        // updates as soon as a swipe lands.
        PageIndicatorView(
            introSlides,
            pagerState.currentPage
        )
    }
}
