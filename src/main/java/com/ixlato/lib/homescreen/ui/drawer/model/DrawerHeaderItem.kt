/*
 * Drawer header entry that shows an optional styled title over an optional background colour and
 * can be sent through an Android Parcel. The list host calls createComposable to draw it, while
 * writeToParcel and CREATOR save and rebuild the same two fields in a fixed order.
 */
package com.ixlato.lib.homescreen.ui.drawer.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem

data class DrawerHeaderItem(
    val title: CommonText?,
    val backgroundColor: CommonColor?
): CommonLazyItem, Parcelable {

    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: ((CommonAction) -> Unit)
    ) {
        // The background is applied before the padding, so the colour fills the whole header,
        // padded area included.
        Box(
            modifier = modifier
                .backgroundFromCommonColor(backgroundColor)
                .padding(CommonSize.large),
            contentAlignment = Alignment.TopStart
        ) {
            // A null title still leaves an empty, coloured, padded box in place.
            title?.toCompose()
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DrawerHeaderItem> =
            object : Parcelable.Creator<DrawerHeaderItem> {
                override fun createFromParcel(source: Parcel): DrawerHeaderItem {
                    // Reads must match the order in writeToParcel, title first and then colour, or
                    // the values land in the wrong fields.
                    return DrawerHeaderItem(
                        source.readParcelable<CommonText>(DrawerHeaderItem::class.java.classLoader),
                        source.readParcelable<CommonColor>(DrawerHeaderItem::class.java.classLoader)
                    )
                }

                override fun newArray(size: Int): Array<DrawerHeaderItem?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null title or colour is written as a null entry, so it comes back as null when read.
        dest.writeParcelable(title, flags)
        dest.writeParcelable(backgroundColor, flags)
    }
}
