/*
 * Describes one drawer section: an optional title above a single row of up to four icon shortcuts,
 * drawn with Compose. Each item becomes a DrawerIconImageView in an equal-width column, and clicks
 * go straight to the caller's onClick. The holder is also Parcelable. It writes the title, then
 * the item count, then each item's fields, and the nested Creator reads them back in that same
 * order.
 */
package com.ixlato.lib.homescreen.ui.drawer.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.api.responses.drawer.DrawerIconItem
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem

data class DrawerIconHolderItem (
    val title: CommonText?,
    val items: List<DrawerIconItem>
) : CommonLazyItem, Parcelable{
    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit
    ) {
        // An empty list draws nothing, so the title and the padding are skipped too.
        if (items.isEmpty()) {
            return
        }

        Column(
            modifier = modifier
                .padding(CommonSize.large)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            title?.let {
                it.toCompose(
                    Modifier.padding(bottom = CommonSize.default)
                )
            }

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the first four items become cells; extra items are not drawn but still stay
                // in items and are written to the parcel.
                items.take(4).map {
                    DrawerIconImageView(
                        name = it.name,
                        icon = it.icon,
                        action = it.action
                    )
                }.forEach {
                    // Each cell gets weight 1, so together with the spacers the row splits into
                    // four equal columns.
                    Box(
                        Modifier.weight(1f),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The cell's action is passed unchanged to the caller's onClick.
                        it.createComposable(Modifier) { action -> onClick(action) }
                    }
                }

                // Pad the row with empty slots so icons keep a four-column layout
                repeat(4 - items.size) {
                    // With 2 items this adds 2 spacers; with 6 items 4 - 6 is -2, and repeat runs
                    // zero times.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order (title, count, then each item) must match createFromParcel. Items are written
     * without a class header, so they are read back through DrawerIconItem.CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(title, flags)
        dest.writeInt(items.size)
        items.forEach { it.writeToParcel(dest, flags) }
    }

    class Creator : Parcelable.Creator<DrawerIconHolderItem> {
        override fun createFromParcel(source: Parcel): DrawerIconHolderItem {
            val title: CommonText? = source.readParcelable(DrawerIconHolderItem::class.java.classLoader)
            // The count decides how many item records are read; a count of 3 reads three
            // DrawerIconItem records in a row.
            val listSize = source.readInt()
            val children = mutableListOf<DrawerIconItem>()

            repeat(listSize) {
                val item = DrawerIconItem.CREATOR.createFromParcel(source)
                children.add(item)
            }
            return DrawerIconHolderItem(title, children)
        }

        override fun newArray(size: Int): Array<DrawerIconHolderItem?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which Android's Parcelable mechanism
         * looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DrawerIconHolderItem> = Creator()
    }

}
