/*
 * A search-history entry that can be parcelled and drawn as a full-width clickable Compose row
 * showing its name. A tap passes a prebuilt GozioHistoryItemClick action, which carries this item,
 * to the caller's onClick callback.
 */
package com.ixlato.lib.gozio.ui.sharedcompose.search

import android.os.Parcelable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.gozio.GozioActions
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.defaultPaddingList
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class HistoryItem(
    val id: Int,
    val name: CommonText
) : Parcelable, CommonLazyItem {

    /**
     * Not written to the parcel; the initializer runs on every construction, including after
     * unparceling, so the action always refers to the current instance.
     */
    @IgnoredOnParcel
    val actionOnClick: CommonAction = GozioActions.GozioHistoryItemClick(this)

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // Clickable comes before padding in the modifier chain, so the padded area also responds
        // to taps.
        Row(
            modifier = modifier
                .clickable(onClick = { onClick(actionOnClick) })
                .padding(defaultPaddingList()),
            verticalAlignment = Alignment.CenterVertically
        ) {
            name.toCompose(modifier = Modifier.fillMaxWidth())
        }
    }
}
