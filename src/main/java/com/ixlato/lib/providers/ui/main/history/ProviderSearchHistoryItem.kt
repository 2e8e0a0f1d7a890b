/*
 * Models one provider search history entry as a list item that draws its display text in a
 * full-width clickable box and can be written to and rebuilt from a Parcel. createComposable
 * passes the item's action and onClick to clickableAction, while writeToParcel and CREATOR must
 * handle fields in the same order.
 */
package com.ixlato.lib.providers.ui.main.history

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.defaultPaddingList
import com.ixlato.lib.milton.compose.CommonLazyItem

data class ProviderSearchHistoryItem(
    val type: ProviderSearchHistoryType,
    val display: String,
    val action: CommonAction?,
    val analyticBundle: Bundle?
) : CommonLazyItem {

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        Box(
            modifier.fillMaxWidth()
                .clickableAction(action, onClick = onClick)
                .padding(defaultPaddingList())
                .addSemanticsTestTag("${display}click")
        ) {
            Text(display, modifier = Modifier.padding(CommonSize.default).addSemanticsTestTag(display))
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The constant's name is stored rather than its type string, so reading uses valueOf and
        // renaming a constant breaks stored parcels.
        parcel.writeString(type.name)
        parcel.writeString(display)
        parcel.writeParcelable(action, flags)
        parcel.writeBundle(analyticBundle)
    }

    companion object CREATOR : Parcelable.Creator<ProviderSearchHistoryItem> {
        override fun createFromParcel(parcel: Parcel): ProviderSearchHistoryItem {
            // Reads follow the write order exactly: type, display, action, bundle.
            return ProviderSearchHistoryItem(
                type = ProviderSearchHistoryType.valueOf(parcel.readString()!!),
                display = parcel.readString()!!,
                action = parcel.readParcelable(
                    ProviderSearchHistoryItem::class.java.classLoader
                ),
                analyticBundle = parcel.readBundle(ProviderSearchHistoryItem::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<ProviderSearchHistoryItem?> {
            return arrayOfNulls(size)
        }
    }

}
