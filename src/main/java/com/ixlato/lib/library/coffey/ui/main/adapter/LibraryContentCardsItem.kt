/*
 * Holds a header, a sub-header and a horizontal row of content cards as one lazy-list item.
 * Drawing goes through LibraryContentCardsView. The item saves and restores itself through a
 * Parcel, and the write and read sides must keep the same field order.
 */
package com.ixlato.lib.library.coffey.ui.main.adapter

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem

internal data class LibraryContentCardsItem(
    @StringRes val headerResId: Int,
    @StringRes val subHeaderResId: Int,
    val cards: List<LibraryContentCardItem>
) : CommonLazyItem {

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        LibraryContentCardsView(modifier, headerResId, subHeaderResId, cards, onClick)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(headerResId)
        dest.writeInt(subHeaderResId)
        // The count goes before the cards so createFromParcel knows how many to read back. An
        // empty list writes 0 and restores as an empty list.
        dest.writeInt(cards.size)
        cards.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<LibraryContentCardsItem> {
        override fun createFromParcel(parcel: Parcel): LibraryContentCardsItem {
            return LibraryContentCardsItem(
                parcel.readInt(),
                parcel.readInt(),
                List(parcel.readInt()) {
                    LibraryContentCardItem.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<LibraryContentCardsItem?> {
            return arrayOfNulls(size)
        }
    }
}
