/*
 * Defines a parcelable category row for lazy lists: when drawn, it shows its name with padding and
 * reports taps as a category action that wraps the row itself. The caller's onClick receives that
 * action, so tap handling lives outside the row.
 */
package com.ixlato.lib.locations.ui.common

import android.os.Parcelable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationCategoryItem(
    val name: String,
    val id: String,
): CommonLazyItem, Parcelable {
    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // The click handler is applied to the caller's modifier before the view adds padding, so
        // the padded area is tappable too.
        LocationCategoryItemView(modifier.clickable {
            onClick(toAction())
        }, item = this)
    }

}
internal fun LocationCategoryItem.toAction(): CommonAction = LocationSearchItemAction.Category(this)

@Composable
internal fun LocationCategoryItemView(modifier: Modifier, item: LocationCategoryItem) {
    Box(modifier = modifier.padding(CommonSize.large), contentAlignment = Alignment.TopStart) {
        Text(item.name, modifier = Modifier.addSemanticsTestTag(item.name))
    }
}
