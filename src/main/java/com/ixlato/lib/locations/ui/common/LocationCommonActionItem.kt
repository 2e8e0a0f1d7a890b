/*
 * Defines a parcelable lazy-list row with a name and an optional action; drawing it hands the row
 * to its view with the caller's modifier made clickable for that action, forwarding taps to
 * onClick.
 */
package com.ixlato.lib.locations.ui.common

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

@Parcelize
class LocationCommonActionItem(
    val name: String,
    val action: CommonAction? = null,
    val id: String
) : CommonLazyItem, Parcelable {
    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        LocationCommonActionItemView(modifier.clickableAction(action, onClick = onClick), this)
    }
}
