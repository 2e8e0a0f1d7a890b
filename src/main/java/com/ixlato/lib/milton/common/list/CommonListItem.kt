/*
 * The common list item: a page property that draws itself as one row of a list (JSON "type" from
 * LIST_ITEM_TYPES), with its padding and the divider drawn under it. On a page it draws through
 * createComposable, and a tap passes its action on as a child click of the page.
 * addPagePropertyCommonListsSubtypes registers the same types for page-builder pages.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.LIST_ITEM_TYPES
import com.ixlato.lib.milton.common.page.PageChildOnClick
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.withSubtypes
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory

interface CommonListItem : CommonLazyItem, PageProperty {

    /** The JSON "type" the item was read from. */
    val type: String?

    /** How the divider under the item looks: "none", "full", or anything else for an inset line. */
    val divider: String?

    val padding: CommonPadding

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: PageChildOnClick
    ) {
        createComposable(modifier) { action: CommonAction -> childOnClick(action, this, null) }
    }

    companion object {
        const val DIVIDER_NONE = "none"
        const val DIVIDER_FULL = "full"
    }
}

/** Draws the divider the item asks for under it. */
@Composable
fun CommonListItem.toDivider(modifier: Modifier = Modifier) {
    when (divider) {
        CommonListItem.DIVIDER_NONE -> Unit
        CommonListItem.DIVIDER_FULL -> Divider(modifier = modifier, thickness = 1.dp)
        else -> Divider(modifier = modifier, thickness = 1.dp, startIndent = CommonSize.large)
    }
}

/** Registers the common list item types as page properties. */
fun SemiSafePolymorphicJsonAdapterFactory<PageProperty>.addPagePropertyCommonListsSubtypes(): SemiSafePolymorphicJsonAdapterFactory<PageProperty> =
    withSubtypes(LIST_ITEM_TYPES)
