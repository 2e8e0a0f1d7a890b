/*
 * Fixed width for provider images in list items.
 *
 * Describes one list row for a provider, read from JSON through Moshi's @Json keys and turned into
 * a Compose row by createComposable: an optional image column on the left, then a column that
 * takes the remaining width and stacks the name, rating, additional info lines and a bottom
 * accessory image. The derived properties fill in the CommonListItem contract: padding falls back
 * to DEFAULT_PADDING, and visibilityMode is parsed once from the raw string when the object is
 * built. The item is also Parcelable. writeToParcel and CREATOR must read and write the same
 * fields in the same order, each nullable object behind an int presence flag.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.ui.unit.dp
import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.rating.CommonRating
import com.ixlato.lib.milton.common.rating.toCompose
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeWithClickableHtml
import com.ixlato.lib.milton.compose.ProviderItemImageWithOverlay
import com.squareup.moshi.Json

val providerImageWidth = 128.dp

/**
 * Private underscore fields hold the raw JSON values so that the public overrides below can add
 * defaults or parsing. A missing visibility_mode key falls back to PageVisibilityMode.DEFAULT's
 * apiValue, but an explicit JSON null stays null and goes to parseVisibilityMode as null.
 */
data class ListItemProvider(
        @Json(name = "type")
        override val type: String? = null,
        @Json(name = "divider")
        private val _divider: String? = null,
        @Json(name = "background_color")
        val backgroundColor: CommonColor? = null,
        @Json(name = "image")
        val image: CommonImage? = null,
        @Json(name = "image_badge")
        val imageBadge: CommonImage? = null,
        @Json(name = "name")
        val name: CommonText? = null,
        @Json(name = "rating")
        val rating: CommonRating? = null,
        @Json(name = "bottom_accessory_image")
        val bottomAccessoryImage: CommonImage? = null,
        @Json(name = "additional_info")
        val additionalInfo: List<CommonText>? = null,
        @Json(name = "padding")
        private val _padding: CommonPadding? = null,
        @Json(name = "visibility_mode")
        private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : CommonListItem, Parcelable {
    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // The padding getter is used here, not _padding, so a row with no padding in its JSON
        // still gets DEFAULT_PADDING.
        Row(
                modifier = modifier
                        .fillMaxWidth()
                        .backgroundFromCommonColor(backgroundColor)
                        .commonPadding(padding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
        ) {
            // With no image the whole left column is skipped, and the weighted text column starts
            // at the row's left edge.
            image?.let {
                Column(
                        modifier = Modifier.padding(CommonSize.default),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                ) {
                    ProviderItemImageWithOverlay(
                            modifier = Modifier.padding(horizontal = CommonSize.default),
                            mainImage = it,
                            overlayImage = imageBadge,
                            providerImageWidth = providerImageWidth,
                            widthFactor = null,
                    )
                }
            }
            // weight(1f) lets this column fill all the width that the optional image column
            // leaves, so long texts wrap instead of pushing the row wider.
            Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
            ) {
                name?.let {
                    it.toCompose(modifier = Modifier.padding(vertical = CommonSize.micro))
                }
                rating?.let {
                    it.toCompose(modifier = Modifier.padding(vertical = CommonSize.micro))
                }
                // These are the only clickable parts of the row, because commonAction is always
                // null. Link taps in the HTML text reach the caller's onClick.
                additionalInfo?.forEach {
                    it.toComposeWithClickableHtml(
                            onClick = onClick,
                            modifier = Modifier.padding(vertical = CommonSize.micro),
                    )
                }
                // BoxWithConstraints exposes the width this column actually has, so the accessory
                // image can be sized relative to it. For example, 200.dp available gives a 150.dp
                // by 36.dp image.
                BoxWithConstraints {
                    bottomAccessoryImage?.let {
                        it.toCompose(modifier = Modifier
                                .padding(vertical = CommonSize.micro)
                                .size(maxWidth * 0.75f, 36.dp),
                        )
                    }
                }
            }
        }
    }

    /**
     * Always null. This item has no identifier of its own and no tap action for the whole row.
     */
    override val id: String? = null

    override val commonAction: CommonAction?
        get() = null

    override val divider: String?
        get() = _divider

    /**
     * Resolved on each read. JSON without padding gets DEFAULT_PADDING, yet _padding stays null
     * for parceling, so the default is never written into a parcel.
     */
    override val padding: CommonPadding
        get() = _padding ?: DEFAULT_PADDING

    /**
     * Computed once during construction from the constructor value. After unparceling it is parsed
     * again from the same string.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    /**
     * The item reports only itself as the page property that decides its visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> =
            listOf(this)

    /**
     * Zero, because no file descriptors are written.
     */
    override fun describeContents(): Int =
            0

    /**
     * The write order here sets the parcel layout: type, divider, then each object field as a flag
     * int (0 absent, 1 present) followed by its own data, and finally the visibility string.
     * CREATOR must read the same sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(_divider)
        when {
            backgroundColor == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                backgroundColor.writeToParcel(dest, flags)
            }
        }
        when {
            image == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                image.writeToParcel(dest, flags)
            }
        }
        when {
            imageBadge == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                imageBadge.writeToParcel(dest, flags)
            }
        }
        when {
            name == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                name.writeToParcel(dest, flags)
            }
        }
        when {
            rating == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                rating.writeToParcel(dest, flags)
            }
        }
        when {
            bottomAccessoryImage == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                bottomAccessoryImage.writeToParcel(dest, flags)
            }
        }
        when {
            // A list is written as the flag, then its size, then each element in order. An empty
            // list writes flag 1 and count 0, so it stays distinct from null.
            additionalInfo == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(additionalInfo.count())
                additionalInfo.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
        }
        when {
            // The raw _padding is written, not the padding getter, so a null padding is still null
            // when read back.
            _padding == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                _padding.writeToParcel(dest, flags)
            }
        }
        // The raw string is stored instead of the parsed visibilityMode, and the constructor
        // parses it again on read.
        dest.writeString(_visibilityMode)
    }

    companion object {
        /**
         * Type string constant exposed for this item kind.
         */
        const val TYPE = "provider"

        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<ListItemProvider> {
            // Constructor arguments are evaluated top to bottom, so the reads follow the same
            // order as writeToParcel. Any non-zero flag counts as present, and only 0 means null.
            override fun createFromParcel(parcel: Parcel) =
                    ListItemProvider(
                            type = parcel.readString(),
                            _divider = parcel.readString(),
                            backgroundColor = when (parcel.readInt()) {
                                0 -> null
                                else -> parcelableCreator<CommonColor>().createFromParcel(parcel)
                            },
                            image = when (parcel.readInt()) {
                                0 -> null
                                else -> parcelableCreator<CommonImage>().createFromParcel(parcel)
                            },
                            imageBadge = when (parcel.readInt()) {
                                0 -> null
                                else -> parcelableCreator<CommonImage>().createFromParcel(parcel)
                            },
                            name = when (parcel.readInt()) {
                                0 -> null
                                else -> CommonText.CREATOR.createFromParcel(parcel)
                            },
                            rating = when (parcel.readInt()) {
                                0 -> null
                                else -> CommonRating.CREATOR.createFromParcel(parcel)
                            },
                            bottomAccessoryImage = when (parcel.readInt()) {
                                0 -> null
                                else -> parcelableCreator<CommonImage>().createFromParcel(parcel)
                            },
                            additionalInfo = when (parcel.readInt()) {
                                0 -> null
                                else -> {
                                    // The size written before the elements. (1..count) is empty
                                    // for a count of 0 or less, which gives an empty list rather
                                    // than null. A count of 3 reads exactly three CommonText
                                    // entries.
                                    val count = parcel.readInt()
                                    val list = mutableListOf<CommonText>()
                                    (1..count).forEach { _ ->
                                        list.add(CommonText.CREATOR.createFromParcel(parcel))
                                    }
                                    list
                                }
                            },
                            _padding = when (parcel.readInt()) {
                                0 -> null
                                else -> parcelableCreator<CommonPadding>().createFromParcel(parcel)
                            },
                            _visibilityMode = parcel.readString(),
                    )

            // Required by Parcelable.Creator for typed arrays. The slots start as null.
            override fun newArray(size: Int): Array<ListItemProvider?> =
                    arrayOfNulls(size)
        }

        /**
         * Fallback for padding when the JSON gives none. It is built with the values 16 and 8.
         */
        val DEFAULT_PADDING = CommonPadding(16, 8)
    }
}
