/*
 * Describes one rich list row that a page receives as JSON. The row holds an image with an
 * optional badge, a title, two subtitles, a rating, a distance, location text, colors, a tap
 * action and a list of secondary actions. Moshi fills the fields by their JSON names, and
 * toCompose turns them into a DetailedListItemView, using theme colors where the payload leaves
 * the divider or distance-icon background unset. The same object can be flattened into a Parcel
 * and rebuilt. The outer class and its three nested types each write their fields in a fixed order
 * that their CREATOR reads back in exactly that order, so adding, removing or reordering a field
 * must change both sides together.
 */
package com.ixlato.lib.pagebuilder.api.response.list

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.divider
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.milton.common.rating.CommonRating
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.ui.list.DetailedListItemView
import com.squareup.moshi.Json

/**
 * Every field has a default, so an empty JSON object yields a valid item with an empty actionList.
 * type defaults to TYPE and is the only string the parcel reader requires to be non-null.
 */
data class DetailedListItem(
    @Json(name = "type") val type: String = TYPE,
    @Json(name = "id") override val id: String? = null,
    @Json(name = "main_image") val mainImage: MainImage? = null,
    @Json(name = "title") val title: CommonText? = null,
    @Json(name = "subtitle1") val subtitle1: CommonText? = null,
    @Json(name = "subtitle2") val subtitle2: CommonText? = null,
    @Json(name = "rating") val rating: CommonRating? = null,
    @Json(name = "distance") val distance: Distance? = null,
    @Json(name = "location_text") val locationText: CommonText? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "divider_color") val dividerColor: CommonColor? = null,
    @Json(name = "action") val action: CommonAction? = null,
    @Json(name = "action_list_expand_icon") val actionListExpandIcon: CommonImage? = null,
    @Json(name = "action_list_bottom_background") val actionListBottomBackground: CommonColor? = null,
    @Json(name = "action_list_bottom_button") val actionListBottomButton: CommonButton? = null,
    @Json(name = "action_list_bottom_title") val actionListBottomTitle: CommonText? = null,
    @Json(name = "action_list") val actionList: List<ActionItem> = emptyList()
) : PageProperty {
    /**
     * This value is the same for every instance and is not a constructor parameter, so it is
     * neither read from JSON nor written to the parcel.
     */
    override val visibilityMode: PageVisibilityMode = PageVisibilityMode.DEFAULT

    /**
     * Exposes the row's tap action to PageProperty callers; null means the row carries no action.
     */
    override val commonAction: CommonAction? get() = action

    /**
     * Only the item itself is reported, so its nested image, distance and action items are never
     * weighed separately when visibility is decided.
     */
    override fun pagePropertiesThatImpactVisibility(): List<PageProperty> {
        return listOf(this)
    }

    @Composable
    override fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: (CommonAction, PageProperty, DhTracker.Event?) -> Unit
    ) {
        // Clicks from the view are forwarded with this item as the source property and no tracker
        // event. A divider color from the payload wins over the theme's divider color, and a
        // missing distance background falls back to the surface color. Image data comes only
        // through mainImage, so a null mainImage leaves the image, badge and width factor all
        // null.
        DetailedListItemView(
            modifier = modifier.padding(CommonSize.default),
            action = action,
            onClick = { childOnClick.invoke(it, this, null) },
            colorDivider = dividerColor?.getColorCompose() ?: MaterialTheme.colors.divider,
            backgroundColor = backgroundColor,
            image = mainImage?.image,
            imageBadge = mainImage?.imageBadge,
            imageWidthFactor = mainImage?.widthFactor,
            title = title,
            subtitle1 = subtitle1,
            rating = rating,
            subtitle2 = subtitle2,
            distanceText = distance?.text,
            distanceIcon = distance?.icon,
            distanceBackgroundColor = distance?.backgroundColor?.getColorCompose()
                ?: MaterialTheme.colors.surface,
            locationText = locationText
        )
    }

    /**
     * Groups the row's picture with an optional badge overlay and a width factor that is handed to
     * the view.
     */
    data class MainImage(
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "image_badge") val imageBadge: CommonImage? = null,
        @Json(name = "width_factor") val widthFactor: Float? = null
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The image fields are written with writeParcelable, which records the concrete class
            // so createFromParcel can rebuild it with the class loader. The order is image, then
            // badge, then the width factor.
            dest.writeParcelable(image, flags)
            dest.writeParcelable(imageBadge, flags)
            // A Float cannot be written as null, so a 0/1 int flag comes first. For example, a
            // widthFactor of 0.5 writes 1 and then 0.5, while null writes only 0.
            if (widthFactor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeFloat(widthFactor)
            }
        }

        companion object CREATOR : Parcelable.Creator<MainImage> {
            override fun createFromParcel(parcel: Parcel) = MainImage(
                image = parcel.readParcelable(MainImage::class.java.classLoader),
                imageBadge = parcel.readParcelable(MainImage::class.java.classLoader),
                widthFactor = if (parcel.readInt() == 0) {
                    // A zero flag means no float follows, so nothing more is read for this field.
                    null
                } else {
                    parcel.readFloat()
                }
            )

            /**
             * Part of the Parcelable.Creator contract; it returns an array of nulls of the
             * requested size.
             */
            override fun newArray(size: Int) = arrayOfNulls<MainImage>(size)
        }
    }

    /**
     * Holds the text, icon and icon background shown for the distance. The view receives the text
     * and icon directly and the background as a Compose color.
     */
    data class Distance(
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
        @Json(name = "text") val text: CommonText? = null,
        @Json(name = "icon") val icon: CommonImage? = null
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(backgroundColor, flags)
            dest.writeParcelable(text, flags)
            dest.writeParcelable(icon, flags)
        }

        companion object CREATOR : Parcelable.Creator<Distance> {
            /**
             * Reads the three fields in the order writeToParcel wrote them: background color,
             * text, then icon.
             */
            override fun createFromParcel(parcel: Parcel) = Distance(
                backgroundColor = parcel.readParcelable(Distance::class.java.classLoader),
                text = parcel.readParcelable(Distance::class.java.classLoader),
                icon = parcel.readParcelable(Distance::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<Distance>(size)
        }
    }

    /**
     * One entry of the secondary action list, with its own icon, list text, bottom text and
     * action.
     */
    data class ActionItem(
        @Json(name = "icon") val icon: CommonImage? = null,
        @Json(name = "list_item_text") val listItemText: CommonText? = null,
        @Json(name = "bottom_text") val bottomText: CommonText? = null,
        @Json(name = "action") val action: CommonAction? = null
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(icon, flags)
            dest.writeParcelable(listItemText, flags)
            dest.writeParcelable(bottomText, flags)
            dest.writeParcelable(action, flags)
        }

        companion object CREATOR : Parcelable.Creator<ActionItem> {
            /**
             * Reads icon, list text, bottom text and action in write order; each comes back null
             * if it was written as null.
             */
            override fun createFromParcel(parcel: Parcel): ActionItem {
                return ActionItem(
                    icon = parcel.readParcelable(ActionItem::class.java.classLoader),
                    listItemText = parcel.readParcelable(ActionItem::class.java.classLoader),
                    bottomText = parcel.readParcelable(ActionItem::class.java.classLoader),
                    action = parcel.readParcelable(ActionItem::class.java.classLoader)
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ActionItem>(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The reader relies on this exact sequence. mainImage and distance are written inline through
     * their own writeToParcel rather than writeParcelable, so no class name precedes them and only
     * the presence flag tells the reader whether their fields follow.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // type is non-null, so the reader's non-null assertion holds for anything written here; id
        // may be null.
        dest.writeString(type)
        dest.writeString(id)
        // Nullable nested values are preceded by a presence flag
        if (mainImage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            mainImage.writeToParcel(dest, flags)
        }
        dest.writeParcelable(title, flags)
        dest.writeParcelable(subtitle1, flags)
        dest.writeParcelable(subtitle2, flags)
        dest.writeParcelable(rating, flags)
        if (distance == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            distance.writeToParcel(dest, flags)
        }
        dest.writeParcelable(locationText, flags)
        dest.writeParcelable(backgroundColor, flags)
        dest.writeParcelable(dividerColor, flags)
        dest.writeParcelable(action, flags)
        dest.writeParcelable(actionListExpandIcon, flags)
        dest.writeParcelable(actionListBottomBackground, flags)
        dest.writeParcelable(actionListBottomButton, flags)
        dest.writeParcelable(actionListBottomTitle, flags)
        // The list is length-prefixed, and its items are written inline back to back. For two
        // actions, the parcel holds 2, then the four fields of the first item, then the four
        // fields of the second; an empty list writes only 0.
        dest.writeInt(actionList.size)
        actionList.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<DetailedListItem> {
        override fun createFromParcel(parcel: Parcel): DetailedListItem {
            // Field reads mirror writeToParcel one for one; any difference in order would shift
            // every later read and corrupt or fail the rebuild.
            return DetailedListItem(
                type = parcel.readString()!!,
                id = parcel.readString(),
                mainImage = if (parcel.readInt() == 0) {
                    null
                } else {
                    // Called directly because writeToParcel wrote the nested fields inline with no
                    // class header.
                    MainImage.createFromParcel(parcel)
                },
                title = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                subtitle1 = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                subtitle2 = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                rating = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                distance = if (parcel.readInt() != 0) {
                    // This flag is tested with != 0, while mainImage's flag is tested with == 0;
                    // both treat any nonzero value as present.
                    Distance.createFromParcel(parcel)
                } else {
                    null
                },
                locationText = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                backgroundColor = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                dividerColor = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                action = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                actionListExpandIcon = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                actionListBottomBackground = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                actionListBottomButton = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                actionListBottomTitle = parcel.readParcelable(DetailedListItem::class.java.classLoader),
                actionList = parcel.readInt().let { itemsSize ->
                    ArrayList<ActionItem>(itemsSize).apply {
                        // Capacity is preallocated from the count, then exactly that many items
                        // are read; a count of zero yields an empty list.
                        repeat(itemsSize) { add(ActionItem.createFromParcel(parcel)) }
                    }
                }
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<DetailedListItem>(size)

        /**
         * Default value of the type field, so items built in code carry it unless another value is
         * given.
         */
        const val TYPE = "detailed_list_item"
    }
}
