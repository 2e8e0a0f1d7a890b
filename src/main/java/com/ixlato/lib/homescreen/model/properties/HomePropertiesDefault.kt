/*
 * Holds the display settings for one home screen item, read from JSON through the Moshi `@Json`
 * names, and turns them into one of four composables chosen by the type string. `createView`
 * merges the item's own action with the one stored here and passes both the action and the tap
 * analytic path on to the chosen composable. The class writes and reads its own Parcel form, so
 * `writeToParcel` and `Creator.createFromParcel` must handle the same fields in the same order.
 * Derived values (`padding`, `visibilityMode`) come from the raw private fields rather than being
 * stored separately.
 *
 * Extension helpers below turn it into Compose pieces: title and message text paired with their
 * styles, a sized image, and a chevron indicator; each returns null or draws nothing when its
 * source field is missing.
 */
package com.ixlato.lib.homescreen.model.properties

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.analytics.HomeEventAnalytic
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.ui.main.compose.HomeScreenHorizontalCard
import com.ixlato.lib.homescreen.ui.main.compose.HomeScreenHorizontalFlat
import com.ixlato.lib.homescreen.ui.main.compose.HomeScreenVerticalCard
import com.ixlato.lib.homescreen.ui.main.compose.HomeScreenVerticalFlat
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.theme.CardStyle
import com.ixlato.lib.milton.common.theme.CommonBackground
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonPadding
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toCompose
import com.squareup.moshi.Json

data class HomePropertiesDefault(
    @Json(name = "type") val _type: String? = null,
    @Json(name = "image") val image: CommonImage? = null,
    @Json(name = "image_size_android") val imageSize: Int? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "title_style") val titleStyle: CommonTextStyle? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "message_style") val messageStyle: CommonTextStyle? = null,
    @Json(name = "background") val background: CommonBackground? = null,
    @Json(name = "show_indicator") val showIndicator: Boolean = false,
    @Json(name = "indicator_tint_color") val indicatorTintColor: CommonColor? = null,
    @Json(name = "padding") private val _padding: CommonPadding? = null,
    @Json(name = "item_id") val itemId: String? = null,

    @Json(name = "card") val card: CardStyle? = null,
    @Json(name = "action") val action: CommonAction? = null,
    @Json(name = "visibility_mode") private val _visibilityMode: String? = PageVisibilityMode.DEFAULT.apiValue,
) : HomeProperties, Parcelable {
    /**
     * The four type strings are compared against `_type` in `createView`; any other value, or
     * null, makes it throw.
     */
    companion object {
        const val FLAT_HORIZONTAL = "flat_horizontal"
        const val FLAT_VERTICAL = "flat_vertical"
        const val CARD_HORIZONTAL = "card_horizontal"
        const val CARD_VERTICAL = "card_vertical"

        val DEFAULT_PADDING = CommonPadding(8, 8, 16, 16)

        @JvmField
        val CREATOR: Parcelable.Creator<HomePropertiesDefault> = Creator()
    }

    /**
     * Always null here; it is not filled from JSON or from a Parcel.
     */
    override val id: String? = null

    /**
     * Parsed once when an instance is built, including one rebuilt by `Creator`, which passes the
     * parceled raw string back in so the same mode is derived again.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.parseVisibilityMode(_visibilityMode)



    /** Falls back to DEFAULT_PADDING when no padding was given. */
    val padding by lazy(LazyThreadSafetyMode.NONE) { _padding ?: DEFAULT_PADDING }

    /**
     * This object reports itself as the only property that affects page visibility.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> = listOf(this)

    override val commonAction: CommonAction? get() = action

    /**
     * Throws when no type was given, so callers need a type in the JSON or the Parcel.
     */
    override val type: String get() {
        return _type ?: throw IllegalArgumentException("Error the internal type was not set")
    }

    override val tapAnalytic: DhTracker.Event get() {
        return HomeEventAnalytic.HomeItemTapped(title, itemId)
    }

    /**
     * The item's own action, when present, overrides this object's `action`; all four branches
     * pass the same arguments and differ only in which layout is drawn.
     */
    @Composable
    override fun createView(
        modifier: Modifier,
        homeItem: HomeItem,
        onClick: (CommonAction, DhTracker.Event?) -> Unit
    ) = when(_type) {
        FLAT_HORIZONTAL -> {
            HomeScreenHorizontalFlat(
                modifier = modifier,
                properties = this,
                action = homeItem.action ?: action,
                onClick = onClick
            )
        }
        FLAT_VERTICAL -> {
            HomeScreenVerticalFlat(
                modifier = modifier,
                properties = this,
                action = homeItem.action ?: action,
                onClick = onClick
            )
        }
        CARD_HORIZONTAL -> {
            HomeScreenHorizontalCard(
                modifier = modifier,
                properties = this,
                action = homeItem.action ?: action,
                onClick = onClick
            )
        }
        CARD_VERTICAL -> {
            HomeScreenVerticalCard(
                modifier = modifier,
                properties = this,
                action = homeItem.action ?: action,
                onClick = onClick
            )
        }
        else -> {
            throw IllegalArgumentException("Error type: $_type is not supported")
        }
    }

    /**
     * Falls back from title to message to an empty string, so an item with neither still gets a
     * non-null name.
     */
    override val name: String get() = title ?: message ?: ""

    override fun describeContents(): Int = 0

    /**
     * Fields are written in constructor order, because `Creator` reads them back positionally;
     * adding a field means changing both places together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this._type)
        out.writeParcelable(this.image, flags)
        // A leading 0 marks a null size; otherwise 1 is followed by the value, so a size of 48
        // writes 1 then 48.
        if (this.imageSize == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.imageSize)
        }
        out.writeString(this.title)
        out.writeParcelable(this.titleStyle, flags)
        out.writeString(this.message)
        out.writeParcelable(this.messageStyle, flags)
        out.writeParcelable(this.background, flags)
        out.writeInt(if (this.showIndicator) 1 else 0)
        out.writeParcelable(this.indicatorTintColor, flags)
        // The raw `_padding` is written, not `padding`, so a missing padding stays null in the
        // Parcel and the default is applied again after reading.
        out.writeParcelable(this._padding, flags)
        out.writeString(this.itemId)
        out.writeParcelable(this.card, flags)
        out.writeParcelable(this.action, flags)
        out.writeString(this._visibilityMode)
    }

    class Creator : Parcelable.Creator<HomePropertiesDefault> {
        override fun createFromParcel(parcel: Parcel): HomePropertiesDefault {
            // Arguments are positional and must match both the constructor and the write order;
            // the `imageSize` expression reads the flag first and reads the value only when the
            // flag is not 0.
            return HomePropertiesDefault(
                parcel.readString(),
                parcel.readParcelable(HomePropertiesDefault::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readParcelable(HomePropertiesDefault::class.java.classLoader),
                parcel.readString(),
                parcel.readParcelable(HomePropertiesDefault::class.java.classLoader),
                parcel.readParcelable(HomePropertiesDefault::class.java.classLoader),
                parcel.readInt() != 0,
                parcel.readParcelable(HomePropertiesDefault::class.java.classLoader),
                parcel.readParcelable(HomePropertiesDefault::class.java.classLoader),
                parcel.readString(),
                parcel.readParcelable(HomePropertiesDefault::class.java.classLoader),
                parcel.readParcelable(HomePropertiesDefault::class.java.classLoader),
                parcel.readString(),
            )
        }

        /**
         * Array slots start as null, as Parcelable arrays require.
         */
        override fun newArray(size: Int): Array<HomePropertiesDefault?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * The receiver may be null, so a caller with no properties still gets Color.LightGray.
 */
@Composable
fun HomePropertiesDefault?.getIndicatorTintColor(): Color =
    this?.indicatorTintColor?.getColorCompose() ?: Color.LightGray

val HomePropertiesDefault.titleText: CommonText? get() = title?.let {
    CommonText(it, titleStyle)
}

val HomePropertiesDefault.messageText: CommonText? get() = message?.let {
    CommonText(it, messageStyle)
}

@Composable
fun HomePropertiesDefault.toComposeIcon(modifier: Modifier = Modifier) {
    image?.let {
        // A null imageSize becomes 0.dp, so the image takes no space; an imageSize of 24 gives
        // 24.dp.
        val size = imageSize?.dp
        it.toCompose(
            modifier = modifier.size(size ?: 0.dp)
        )
    }
}

@Composable
fun HomePropertiesDefault.toComposeIndicator(modifier: Modifier = Modifier) {
    if (showIndicator) {
        Icon(
            Icons.Filled.ChevronRight,
            null,
            modifier,
            getIndicatorTintColor()
        )
    }
}
