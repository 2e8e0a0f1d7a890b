/*
 * Describes a video thumbnail list item that is read from JSON through the Moshi field names and
 * drawn with Compose as a black, fixed-height box with the image and a centred play icon. The box
 * can be clicked, and a click passes the item's action to the caller's handler. The nullable
 * nested parts, the action and the visibility mode are written to a Parcel and read back in one
 * fixed order, so the writer and the Creator must stay in step. Padding and visibility mode are
 * resolved from the raw constructor values before use.
 */
package com.ixlato.lib.milton.common.list

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.aspectRatioFromString
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose
import com.squareup.moshi.Json

/**
 * A common video thumbnail.
 *
 * @property thumbnail the video thumbnail.
 * @property playIconOverlay the play icon to overlay on top of the thumbnail.
 * @property backgroundColor the background color for the item.
 * @property action the action to take when the thumbnail is clicked.
 * @property _padding the padding around the content.
 * @property _divider the divider under the item
 * @property _visibilityMode specifies whether the item is apart of a variant and how data updates impact its visibility.
 */
data class ListItemVideoThumbnail(
        @Json(name = "type") override val type: String? = null,
        @Json(name = "divider") private val _divider: String? = null,
        @Json(name = "thumbnail") val thumbnail: CommonImage? = null,
        @Json(name = "play_icon_overlay") val playIconOverlay: CommonImage? = null,
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
        @Json(name = "action") val action: CommonAction? = null,
        @Json(name = "padding") private val _padding: CommonPadding? = null,
        @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue
) : CommonListItem, Parcelable {

    /**
     * The id is always null for this item, so it carries no identifier of its own.
     */
    override val id: String? = null

    /**
     * This is parsed once when the object is built and is not re-read from the raw string
     * afterwards.
     */
    override val visibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)

    override val divider: String? get() = _divider

    override val commonAction: CommonAction? get() = action

    /**
     * A missing padding value falls back to the shared DEFAULT_PADDING, which is CommonPadding(16,
     * 8).
     */
    override val padding get() = _padding ?: DEFAULT_PADDING

    /**
     * The item is itself the only page property that affects its visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (action: CommonAction) -> Unit) {
        // The outer box takes the full width and adds the background colour and padding, so these
        // sit outside the black clickable area.
        Box(modifier.fillMaxWidth().backgroundFromCommonColor(backgroundColor).commonPadding(padding), contentAlignment = Alignment.TopStart) {
            // The ripple is unbounded and white so it shows against the black thumbnail box.
            val rippleIndication = ripple(bounded = false, color = Color.White)
            // The inner box is given a height of 200.dp and the 16:9 ratio string, and only this
            // box handles clicks.
            Box(Modifier.background(Color.Black).height(videoThumbnailHeight).aspectRatioFromString(videoThumbnailRatio).clickableAction(action, rippleIndication, onClick), contentAlignment = Alignment.TopStart) {
                thumbnail?.toCompose(Modifier.fillMaxSize()) // Render thumbnail.
                // The overlay size is 200.dp / 3, about 66.7 dp, and it is centred over the
                // thumbnail drawn below it.
                playIconOverlay?.toCompose(Modifier.align(Alignment.Center).size(videoIconOverlaySize)) // Render overlay.
            }
        }
    }

    /**
     * Returning 0 marks that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable nested object is preceded by an int flag: 0 means null and nothing follows,
     * and 1 means its own parcel data follows. For example, a null thumbnail writes only a 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(_divider)
        if (thumbnail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            thumbnail.writeToParcel(parcel, flags)
        }
        if (playIconOverlay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            playIconOverlay.writeToParcel(parcel, flags)
        }
        if (backgroundColor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            backgroundColor.writeToParcel(parcel, flags)
        }
        // The action is written with writeParcelable, so its class is recorded and can be found
        // again on read.
        parcel.writeParcelable(action as Parcelable?, flags)
        if (_padding == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            _padding.writeToParcel(parcel, flags)
        }
        // This writes the raw string, so a null mode stays null after the round trip instead of
        // taking the constructor default.
        parcel.writeString(_visibilityMode)
    }

    /**
     * Used for parcel creation.
     */
    class Creator : Parcelable.Creator<ListItemVideoThumbnail> {
        override fun createFromParcel(parcel: Parcel): ListItemVideoThumbnail {
            // The arguments must be read in exactly the write order: type, divider, thumbnail,
            // overlay, background, action, padding, mode. The padding check tests != 0, which
            // matches the 1 flag written for a present value.
            return ListItemVideoThumbnail(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcelableCreator<CommonImage>().createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcelableCreator<CommonImage>().createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
                    parcel.readParcelable<Parcelable>(ListItemVideoThumbnail::class.java.classLoader) as CommonAction?,
                    if (parcel.readInt() != 0) parcelableCreator<CommonPadding>().createFromParcel(parcel) else null,
                    parcel.readString()
            )
        }

        /**
         * Parcel uses this to build typed arrays, whose slots all start as null.
         */
        override fun newArray(size: Int): Array<ListItemVideoThumbnail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * The type API value associated w/ this item.
         */
        const val TYPE = "video_thumbnail"

        /**
         * The default padding for a video thumbnail item.
         */
        val DEFAULT_PADDING = CommonPadding(16, 8)

        /**
         * Used for parcel creation.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ListItemVideoThumbnail> = Creator()
    }
}
