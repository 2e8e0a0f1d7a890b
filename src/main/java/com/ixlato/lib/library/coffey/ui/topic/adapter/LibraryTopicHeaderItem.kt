/*
 * Shows a topic header in a lazy list: a cropped image with the topic name laid over its
 * bottom-end corner on a translucent backdrop, then a bold teaser below it. The item can also be
 * written to and rebuilt from a Parcel, with its three strings going through in a fixed order.
 */
package com.ixlato.lib.library.coffey.ui.topic.adapter

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography
import com.ixlato.lib.milton.common.theme.Image
import com.ixlato.lib.milton.common.theme.color
import com.ixlato.lib.milton.compose.CommonLazyItem

internal data class LibraryTopicHeaderItem(
    val imageUrl: String,
    val name: String,
    val teaser: String
) : CommonLazyItem, Parcelable {

    /**
     * The click callback is never passed on, so this header never sends any action.
     */
    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit
    ) = LibraryTopicHeaderItemView(modifier)

    @Composable
    private fun LibraryTopicHeaderItemView(modifier: Modifier) {
        // Box stacks its children in order, so the name Text is drawn on top of the image.
        Box (contentAlignment = Alignment.TopStart) {
            // The caller's modifier applies only to the image, which is fixed at IMAGE_HEIGHT dp
            // (172) and cropped to fill that height.
            Image(
                modifier = modifier.height(IMAGE_HEIGHT.dp),
                request = imageUrl,
                contentScale = ContentScale.Crop
            )
            // Name overlaid on the bottom end of the image with a translucent background
            Text(
                text = name,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .background(color = MaterialTheme.colors.background.copy(alpha = TEXT_BG_TRANSPARENCY))
                    .padding(horizontal = CommonSize.large, vertical = CommonSize.default)
            )
        }
        // The teaser sits outside the Box, so it follows the image in whatever layout hosts the
        // item, on an opaque background.
        Text(
            text = teaser,
            modifier = Modifier
                .fillMaxSize()
                .background(color = MaterialTheme.colors.background)
                .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
            style = CommonTypography.default.bold.color(MaterialTheme.colors.primary)
        )
    }

    // region Parcelable
    override fun describeContents() = 0

    /**
     * The write order must match the read order in Creator.createFromParcel: imageUrl, then name,
     * then teaser.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeString(name)
        dest.writeString(teaser)
    }

    companion object {
        private const val IMAGE_HEIGHT = 172
        /**
         * With an alpha of 0.75, part of the image still shows through behind the name.
         */
        private const val TEXT_BG_TRANSPARENCY = 0.75f

        @JvmField
        val CREATOR: Parcelable.Creator<LibraryTopicHeaderItem> = Creator()
    }

    class Creator : Parcelable.Creator<LibraryTopicHeaderItem> {
        /**
         * Each `!!` throws NullPointerException if a string read back is null.
         */
        override fun createFromParcel(source: Parcel): LibraryTopicHeaderItem =
            LibraryTopicHeaderItem(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
            )

        override fun newArray(size: Int) =
            arrayOfNulls<LibraryTopicHeaderItem>(size)
    }
    // endregion
}
