/*
 * Represents one section title in a lazy list and draws it from a string resource id. It passes
 * between components as a Parcel that holds just that id.
 */
package com.ixlato.lib.library.coffey.ui.main.adapter

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem

internal data class LibraryHeaderItem(
    @StringRes val titleResId: Int
) : CommonLazyItem {

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // The id becomes text only at composition, through the current resources.
        LibraryHeaderTitle(modifier, stringResource(titleResId))
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This single int is all that createFromParcel reads back, so any new field must be
        // written here and read there in the same order.
        dest.writeInt(titleResId)
    }

    companion object CREATOR : Parcelable.Creator<LibraryHeaderItem> {
        override fun createFromParcel(parcel: Parcel): LibraryHeaderItem {
            return LibraryHeaderItem(parcel.readInt())
        }

        override fun newArray(size: Int): Array<LibraryHeaderItem?> {
            return arrayOfNulls(size)
        }
    }
}
