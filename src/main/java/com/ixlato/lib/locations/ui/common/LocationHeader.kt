/*
 * Wraps a section title as a parcelable lazy-list item that draws itself with LocationHeaderView;
 * being a data class, two headers with the same name compare equal.
 */
package com.ixlato.lib.locations.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationHeader(val name: String) : CommonLazyItem {
    // Headers are not clickable, so onClick is ignored.
    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        LocationHeaderView(modifier, this)
    }
}
