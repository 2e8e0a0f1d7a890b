/*
 * Renders one lazy-list entry chosen by index, drawing it with the shared item modifier and then a
 * divider; itemsInlined feeds only the default divider.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.list.toDivider
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.compose.defaultCommonListItemDividerLambda

internal class LazyCommonItemContent(
    private val items: List<Any?>,
    private val itemModifier: Modifier,
    private val itemsInlined: List<Any?>,
    private val onClick: (Any, Any) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A ClassCastException is thrown if the entry is not a CommonLazyItem, and index must be
        // within items.
        val item = items[index] as CommonLazyItem
        // onClick receives the item itself plus the value its own click callback supplies.
        item.createComposable(itemModifier) { onClick(item, it) }
        // List items draw their own divider; any other item uses the default divider
        if (item is CommonListItem) item.toDivider() else
            defaultCommonListItemDividerLambda.invoke(index, item, itemsInlined)
    }
}
