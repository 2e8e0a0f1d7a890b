/*
 * Renders a page-builder column parent as a top-aligned vertical stack of its children inside the
 * parent's content background. Each child that has a property is wrapped in a box whose click on
 * the child's action goes to childOnClick with no tracker event. The child is then drawn with its
 * own background, padding, ratio and size. Flow events and nested clicks pass straight through to
 * the child renderer, and the optional divider separates consecutive entries.
 */
package com.ixlato.lib.pagebuilder.compose.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.commonSize
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.toComposeHorizontal
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentColumn

/**
 * Has no state of its own: all layout comes from pageParent, and the caller's modifier is applied
 * both to the background wrapper and to every child box.
 */
@Composable
fun PageParentColumn(
    pageParent: PageParentColumn,
    modifier: Modifier = Modifier,
    onFlow: (Mvvm.Flow) -> Unit,
    childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit,
) {
    pageParent.contentBackground.toComposable(modifier) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .commonPadding(pageParent.contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The index counts every child, including skipped ones. With three children, dividers
            // follow indices 0 and 1 even if the middle child has no property and draws nothing.
            pageParent.children.forEachIndexed { index, child ->
                if (child.property != null) {
                    Box(
                        modifier = modifier
                            .clickableAction(child.action) { action ->
                                childOnClick(
                                    action,
                                    child.property,
                                    null,
                                )
                            },
                        contentAlignment = child.alignment,
                    ) {
                        // Background comes before padding in the chain, so the padding sits inside
                        // the coloured area rather than outside it.
                        child.toCompose(
                            modifier = Modifier
                                .backgroundFromCommonColor(child.background?.color)
                                .commonPadding(child.padding)
                                .aspectRatioFromString(child.ratio)
                                .commonSize(child.size),
                            onFlow = onFlow,
                            childOnClick = childOnClick,
                        )
                    }
                }
                // Divider between children, not after the last one
                if (index != pageParent.children.size - 1) {
                    // When no divider is configured, nothing is drawn between children.
                    pageParent.divider?.let {
                        it.toComposeHorizontal()
                    }
                }
            }
        }
    }
}
