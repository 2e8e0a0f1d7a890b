/*
 * Wraps a location's name and id as a parcelable lazy-list item that draws itself clickable; as a
 * plain class, items compare by reference, not by fields.
 *
 * Shows a location item as padded, top-start-aligned text of its name, and wraps an item in a
 * location search action typed as a common action.
 */
package com.ixlato.lib.locations.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

@Parcelize
class LocationItem(val name: String, val id: String) : CommonLazyItem {
    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        LocationItemView(
            modifier = modifier.clickableAction(action = this.toAction(), onClick = onClick),
            item = this
        )
    }
}

fun LocationItem.toAction(): CommonAction = LocationSearchItemAction.Location(this)

@Composable
fun LocationItemView(modifier: Modifier, item: LocationItem) {
    // Padding is chained after the caller's modifier, so it sits inside any size or background the
    // caller sets.
    Box(modifier.padding(CommonSize.large), contentAlignment = Alignment.TopStart) {
        Text(text = item.name)
    }
}
