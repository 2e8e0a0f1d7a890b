/*
 * Wraps a location's name and id as a parcelable lazy-list item that draws itself clickable; as a
 * plain class, items compare by reference, not by fields.
 */
package com.ixlato.lib.locations.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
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
