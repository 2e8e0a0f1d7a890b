/*
 * Models one row of a picker dialog, draws it in Compose and carries it through a Parcel with
 * hand-written Parcelable code. createComposable wraps the row in a bordered, elevated Surface. It
 * splits the measured width 30/70 between an image area and the name, and its click emits either
 * the add-account action or DismissAction. Border and background colors come from PickerDefaults,
 * keyed on the person and chosen by isSelected. writeToParcel and the private Parcel constructor
 * must handle the fields in exactly the same order, or unparcelling misreads every later field.
 */
package com.ixlato.lib.picker.ui.dialog.model

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.setu.person.BridgePerson
import com.ixlato.lib.picker.ui.dialog.compose.DismissAction
import com.ixlato.lib.picker.ui.dialog.compose.OverlaidOffsetProfilesImageView

/**
 * The name comes from person or customText, and pickerType decides both the image shown and which
 * action a click emits.
 */
data class PickerDialogItem(
    val person: BridgePerson? = null,
    val hasAccessEVisit: Boolean = false,
    val hasAccessVideoVisit: Boolean = false,
    val imageFromApi: CommonImage? = null,
    val customText: String? = null,
    val textStyle : CommonTextStyle?,
    val isSelected: Boolean = false,
    val pickerType: PickerType,
    val addAccountAction: CommonAction? = null,
    val profiles : List<BridgePerson>? = null
) : Parcelable, CommonLazyItem {

    /**
     * Declared in the body rather than the primary constructor, so it is left out of the data
     * class equals, hashCode and copy, and is never parcelled: it is recomputed from person
     * whenever an instance is built.
     */
    private val itemColors = PickerDefaults.getPersonColors(person)

    val borderColor: Color
        get() = if (isSelected) itemColors.borderColorSelected else itemColors.borderColorUnselected

    val bgColor: Color
        @Composable
        get() = if (isSelected) itemColors.bgColorSelected else MaterialTheme.colors.surface

    /**
     * Person's displayString wins over customText, and the result is null only when both are null.
     */
    val displayName: String?
        get() = person?.displayString ?: customText

    /**
     * Returns null when profiles is null; people whose getDisplayPhoto gives null are dropped, so
     * the list can be shorter than profiles or empty.
     */
    fun getProfilePhotos(context: Context) = profiles?.mapNotNull {
        it.getDisplayPhoto(context)
    }

    /**
     * Reads fields in the order writeToParcel writes them: booleans are ints where any nonzero
     * value means true, and pickerType is looked up by enum name, so a missing or unknown name
     * throws here.
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(PickerDialogItem::class.java.classLoader),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readParcelable(PickerDialogItem::class.java.classLoader),
        parcel.readString(),
        parcel.readParcelable(PickerDialogItem::class.java.classLoader),
        parcel.readInt() != 0,
        PickerType.valueOf(parcel.readString()!!),
        parcel.readParcelable(PickerDialogItem::class.java.classLoader),
        if (parcel.readInt() == 0) {
            // A leading 0 flag means profiles was null when written, which keeps null distinct
            // from an empty list.
            null
        } else {
            // After a flag of 1 come the count and then that many parcelables, mirroring the loop
            // in writeToParcel.
            val size = parcel.readInt()
            val list = ArrayList<BridgePerson?>(size)
            repeat(size) {
                list.add(parcel.readParcelable<BridgePerson>(PickerDialogItem::class.java.classLoader))
            }
            list as List<BridgePerson>
        }
    )

    /**
     * RoundedCornerShape(5) takes percent, so corners are rounded by 5% of the shorter side; the
     * same shape is reused for border, clip and background so they line up.
     */
    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        createPickerItemComposable(
            RoundedCornerShape(5),
            modifier,
            onClick
        )
    }

    @Composable
    private fun createPickerItemComposable(
        shape: Shape,
        modifier: Modifier,
        onClick: (CommonAction) -> Unit
    ) {
        // Padding comes before clickableAction, so the vertical gap lies outside the clickable
        // area. ADD_ACCOUNT rows emit addAccountAction, and every other picker type emits
        // DismissAction.
        val itemModifier = modifier.padding(vertical = CommonSize.small)
            .clickableAction(
                if (pickerType == PickerType.ADD_ACCOUNT) addAccountAction else DismissAction,
                onClick = onClick
            )
            .fillMaxHeight()
            .border(1.dp, borderColor, shape)
        // contentColor sets the default tint for content inside the card to the selected border
        // color.
        Surface(
            shape = shape,
            contentColor = itemColors.borderColorSelected,
            elevation = CommonSize.small,
            modifier = itemModifier
        ) {
            // Height is fixed to cardItemHeight and the width comes from constraints in pixels,
            // converted to dp. For example, 1000 px at density 2.5 is 400 dp, which gives a 120 dp
            // image area and a 280 dp text area.
            BoxWithConstraints(
                modifier = Modifier
                    .height(PickerDefaults.cardItemHeight)
                    .clip(shape)
            ) {
                // Image column takes 30% of the width, the name 70%.
                PickerPersonItemComposable(
                    shape,
                    with(LocalDensity.current) { constraints.maxWidth.toDp() * 0.3f },
                    with(LocalDensity.current) { constraints.maxWidth.toDp() * 0.7f },
                    with(LocalDensity.current) { constraints.maxHeight.toDp() }
                )
            }
        }
    }

    @Composable
    fun PickerPersonItemComposable(
        shape: Shape,
        imageWidth: Dp,
        textWidth: Dp,
        boxHeight: Dp
    ) {
        // The background uses the card shape so the fill does not spill past the rounded border.
        Row(
            modifier = Modifier.height(boxHeight)
                .clip(shape)
                .background(bgColor, shape),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier
                .width(imageWidth)
                .height(IntrinsicSize.Max)) {
                // When selected, a strip in person.color marks the row; with no person, Color(0)
                // is fully transparent.
                if(isSelected) {
                    Divider(
                        modifier = Modifier.fillMaxHeight().width(CommonSize.small),
                        color = Color(person?.color ?: 0),
                        thickness = CommonSize.small
                    )
                } else {
                    // The unselected branch still lays out a divider of the same width, made
                    // invisible with alpha 0, so the image does not shift when selection changes.
                    Divider(
                        modifier = Modifier.fillMaxHeight().width(CommonSize.small),
                        color = MaterialTheme.colors.onSurface.copy(0f)
                    )
                }
                Box(modifier = Modifier.padding(CommonSize.default)) {
                    // FAMILY rows show the overlapped photos of all profiles and nothing when
                    // profiles is null. Other types prefer imageFromApi and fall back to the
                    // person's photo, loaded asynchronously.
                    if (pickerType == PickerType.FAMILY) {
                        getProfilePhotos(LocalContext.current)?.let {
                            it.OverlaidOffsetProfilesImageView(Modifier, boxHeight)
                        }
                    } else {
                        if (imageFromApi == null) Image(
                            painter = rememberAsyncImagePainter(
                                person?.getDisplayPhoto(LocalContext.current)
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .size(PickerDefaults.profileImageSize)
                                .padding(start = CommonSize.small)
                                .clip(
                                    CircleShape
                                )
                        ) else {
                            imageFromApi.toCompose(
                                modifier = Modifier
                                    .size(PickerDefaults.profileImageSize)
                                    .padding(start = CommonSize.small)
                                    .clip(CircleShape)
                            )
                        }
                    }
                }
            }
            // The name takes the remaining 70% width and can be null when neither person nor
            // customText is set.
            CommonText(displayName, textStyle).toCompose(
                modifier = Modifier
                    .width(textWidth),
                align = TextAlign.Start
            )
        }
    }

    /**
     * Write order must stay identical to the Parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(person, flags)
        parcel.writeInt(if (hasAccessEVisit) 1 else 0)
        parcel.writeInt(if (hasAccessVideoVisit) 1 else 0)
        parcel.writeParcelable(imageFromApi, flags)
        parcel.writeString(customText)
        parcel.writeParcelable(textStyle, flags)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(pickerType.name)
        parcel.writeParcelable(addAccountAction, flags)
        // profiles is written as a presence flag, then its size, then each element.
        if(profiles == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(profiles.size)
            profiles.forEach {
                parcel.writeParcelable(it, flags)
            }
        }
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR, which the
     * companion object's name provides.
     */
    companion object CREATOR : Parcelable.Creator<PickerDialogItem> {
        override fun createFromParcel(parcel: Parcel): PickerDialogItem {
            return PickerDialogItem(parcel)
        }

        override fun newArray(size: Int): Array<PickerDialogItem?> {
            return arrayOfNulls(size)
        }
    }

}
