/*
 * Draws a page stack: the stack's content background wraps a padded Box whose children are layered
 * from its top-start corner. Each child that has a property is drawn through its own toCompose
 * with background, padding, alignment, ratio, size and click modifiers applied. onFlow and
 * childOnClick are passed down, so nested children report flows and clicks the same way.
 */
package com.ixlato.lib.pagebuilder.compose.parent

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.commonSize
import com.ixlato.lib.milton.common.theme.toComposable
import com.ixlato.lib.milton.common.theme.toComposeHorizontal
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentStack

@Composable
fun PageParentStack(
    stack: PageParentStack,
    modifier: Modifier = Modifier,
    onFlow: (Mvvm.Flow) -> Unit,
    childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
) {
    stack.contentBackground.toComposable(
        modifier = modifier
    ) {
        Box(
            modifier = Modifier
                .commonPadding(stack.contentPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Dividers follow the list indices, not the children actually drawn. With three
            // children, a divider is emitted after indices 0 and 1, even when one of those
            // children is skipped for lacking a property.
            stack.children.forEachIndexed { index, item ->
                if (item.property != null) {
                    // Background comes before padding in the chain, so the colour fills the padded
                    // area too.
                    item.toCompose(
                        Modifier
                            .backgroundFromCommonColor(item.background?.color)
                            .commonPadding(item.padding)
                            .align(item.alignment)
                            .aspectRatioFromString(item.ratio)
                            .commonSize(item.size)
                            .clickableAction(item.action) {
                                // A click on a stack child carries no tracker event, so null is
                                // passed.
                                childOnClick.invoke(it, item.property, null)
                            },
                        onFlow,
                        childOnClick
                    )
                }

                if (stack.children.size - 1 != index) {
                    stack.divider?.toComposeHorizontal()
                }
            }
        }
    }
}
