/*
 * Holds the data for one library story card and draws it by passing that data to
 * LibraryContentCardView inside a lazy list. It is Parcelable: writeToParcel writes the four
 * strings in a fixed order, and the Parcel constructor reads them back in that same order, so the
 * item can be saved and restored.
 */
package com.ixlato.lib.library.coffey.ui.main.adapter

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem

data class LibraryContentCardItem(
    val image: String,
    val title: String,
    val storyId: String,
    val formattedDate: String
) : CommonLazyItem, Parcelable {
    /**
     * Reads the strings in exactly the order writeToParcel writes them. A null string stops the
     * read with a NullPointerException because of the !! checks.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit
    ) {
        LibraryContentCardView(
            modifier = modifier,
            title = title,
            storyId = storyId,
            imageUrl = image,
            formattedDate = formattedDate,
            onClick = onClick
        )
    }

    /**
     * Keep this order in step with the Parcel constructor above, or fields will be swapped on
     * restore.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(title)
        parcel.writeString(storyId)
        parcel.writeString(formattedDate)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LibraryContentCardItem> {
            override fun createFromParcel(parcel: Parcel): LibraryContentCardItem {
                return LibraryContentCardItem(parcel)
            }

            override fun newArray(size: Int): Array<LibraryContentCardItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
