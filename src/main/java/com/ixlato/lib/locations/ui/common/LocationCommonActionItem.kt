/*
 * Defines a parcelable lazy-list row with a name and an optional action; drawing it hands the row
 * to its view with the caller's modifier made clickable for that action, forwarding taps to
 * onClick.
 *
 * Draws a location action item as its name in default text style, inset on every side by the large
 * common padding after the caller's modifier.
 */
package com.ixlato.lib.locations.ui.common

import android.os.Parcelable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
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

@Composable
fun LocationCommonActionItemView(modifier: Modifier, item: LocationCommonActionItem) {
    Box(
        modifier = modifier.padding(CommonSize.large)
    ) {
        Text(item.name)
    }
}
