/*
 * Draws a page-builder page inside its background as a fixed header, a scrolling middle and a
 * fixed footer, with dividers between them. Only the content items, plus an optional
 * caller-supplied first item, scroll. onFlow and childOnClick are passed unchanged to every
 * header, content and footer item.
 */
package com.ixlato.lib.pagebuilder.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.toComposeHorizontal
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage

@Composable
fun PageBuilderPageView(
    modifier: Modifier,
    pageBuilderPage: PageBuilderPage,
    onFlow: (Mvvm.Flow) -> Unit,
    scrollingContentHeader: (@Composable () -> Unit)? = null,
    autoScrollIndex: Int? = 0,
    onFinishAutoScroll: () -> Unit = {},
    childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
) {
    pageBuilderPage.background.toComposable(modifier) {
        Column(modifier = modifier) {
            pageBuilderPage.header?.forEach {
                it.toCompose(modifier = Modifier.fillMaxWidth(), onFlow, childOnClick)
            }
            // The first divider shows when header and content are both non-empty, or whenever the
            // footer is non-empty, even with no header.
            if (
                (!pageBuilderPage.header.isNullOrEmpty() && !pageBuilderPage.content.isNullOrEmpty()) ||
                !pageBuilderPage.footer.isNullOrEmpty()
            ) {
                pageBuilderPage.divider?.toComposeHorizontal()
            }
            val rememberLazyListState = rememberLazyListState()
            // weight(1f) gives the list all height left over after header and footer, which keeps
            // the footer at the bottom.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = rememberLazyListState
            ) {
                // When present, this item takes index 0 and shifts every content index by one,
                // which autoScrollIndex has to allow for.
                scrollingContentHeader?.let {
                    item {
                        it.invoke()
                    }
                }
                pageBuilderPage.content?.forEach {
                    item {
                        it.toCompose(modifier = Modifier.fillMaxWidth(), onFlow, childOnClick)
                    }
                }
            }
            // Null turns auto-scroll off, and the default 0 scrolls to the top. The effect runs
            // again only when the index changes, and onFinishAutoScroll runs after the animation
            // ends.
            if (autoScrollIndex != null) {
                LaunchedEffect(autoScrollIndex) {
                    rememberLazyListState.animateScrollToItem(autoScrollIndex)
                    onFinishAutoScroll.invoke()
                }
            }
            // With both footer and content present, this divider and the first one both show.
            if (!pageBuilderPage.footer.isNullOrEmpty() && !pageBuilderPage.content.isNullOrEmpty()) {
                pageBuilderPage.divider?.toComposeHorizontal()
            }
            pageBuilderPage.footer?.forEach {
                it.toCompose(modifier = Modifier.fillMaxWidth(), onFlow, childOnClick)
            }
        }
    }
}
