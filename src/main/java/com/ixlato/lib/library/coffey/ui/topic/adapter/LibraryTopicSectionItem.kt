/*
 * A section header for a topic list: a vector icon with a bold title in the theme's primary color,
 * followed by a primary-colored divider. As a lazy-list item, it is drawn when the host list calls
 * createComposable. As a Parcelable, it saves and restores itself as two ints. writeToParcel and
 * the private Parcel constructor must keep the same order, titleResId then drawableResId.
 */
package com.ixlato.lib.library.coffey.ui.topic.adapter

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography
import com.ixlato.lib.milton.common.theme.color
import com.ixlato.lib.milton.compose.CommonLazyItem

data class LibraryTopicSectionItem(
    val titleResId: Int,
    val drawableResId: Int,
) : CommonLazyItem, Parcelable {
    private constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // The click callback is dropped, so tapping the header does nothing.
        LibraryTopicSectionItemView(modifier)
    }

    @Composable
    private fun LibraryTopicSectionItemView(modifier: Modifier) {
        Row(
            modifier = modifier
                .padding(
                    horizontal = CommonSize.large,
                    vertical = CommonSize.default
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // With a null contentDescription, accessibility services skip the icon and read only
            // the title.
            Image(
                imageVector = ImageVector.vectorResource(drawableResId),
                contentDescription = null
            )

            Text(
                text = stringResource(titleResId),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = CommonSize.large),
                style = CommonTypography.default.bold.color(
                    MaterialTheme.colors.primary
                )
            )
        }

        // The divider is emitted beside the Row, not inside it, so where it lands depends on the
        // layout that calls createComposable.
        Divider(
            color = MaterialTheme.colors.primary,
            thickness = CommonSize.divider
        )
    }

    override fun describeContents(): Int {
        // Zero declares that the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(titleResId)
        parcel.writeInt(drawableResId)
    }

    /**
     * The name CREATOR lets the Android framework find this object as the class's Parcelable
     * creator.
     */
    companion object CREATOR : Parcelable.Creator<LibraryTopicSectionItem> {
        override fun createFromParcel(parcel: Parcel): LibraryTopicSectionItem {
            return LibraryTopicSectionItem(parcel)
        }

        override fun newArray(size: Int): Array<LibraryTopicSectionItem?> {
            return arrayOfNulls(size)
        }
    }
}
