/*
 * A list row for one specialty: the composable draws the name in a clickable, padded box, and the
 * Parcelable members let the row be saved to and rebuilt from a Parcel. Taps pass whatever
 * toAction builds from id and name, which is null when id is null. writeToParcel and CREATOR must
 * handle the same five fields in the same order: three strings, then two parcelables.
 */
package com.ixlato.lib.specialties.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toStyle
import com.ixlato.lib.milton.compose.CommonLazyItem

/**
 * externalId is never read when drawing; it is only carried through the parcel so it survives a
 * round trip.
 */
class SpecialtiesSearchItem(
    val id: String?,
    val externalId: String?,
    val name: String?,
    val textStyle: CommonTextStyle?,
    val itemBackground: CommonColor?
) : CommonLazyItem {

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // Modifier order matters here: clickable comes before padding, so taps on the padding also
        // count, and background comes after padding, so the color fills only the inset area.
        Box(
            modifier = modifier
                .clickableAction(action = toAction(), onClick = onClick)
                .fillMaxWidth()
                .padding(CommonSize.large)
                .backgroundFromCommonColor(commonColor = itemBackground)
                .addSemanticsTestTag(id = id)
        ) {
            // Falls back to body1 when no style was given or when it converts to null.
            val style = textStyle?.toStyle()?: MaterialTheme.typography.body1
            // A null name shows as empty text, and the name also serves as the text's test tag.
            Text(
                text = name ?: "",
                modifier = Modifier.addSemanticsTestTag(id = name),
                style = style
            )
        }
    }

    /**
     * The write order must mirror the read order in createFromParcel, or fields are read into the
     * wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.externalId)
        parcel.writeString(this.name)
        parcel.writeParcelable(this.textStyle, flags)
        parcel.writeParcelable(this.itemBackground, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpecialtiesSearchItem> = object : Parcelable.Creator<SpecialtiesSearchItem> {
            override fun createFromParcel(parcel: Parcel): SpecialtiesSearchItem =
                SpecialtiesSearchItem(
                    id = parcel.readString(),
                    externalId = parcel.readString(),
                    name = parcel.readString(),
                    textStyle = parcel.readParcelable(SpecialtiesSearchItem::class.java.classLoader),
                    itemBackground = parcel.readParcelable(SpecialtiesSearchItem::class.java.classLoader)
                )

            override fun newArray(size: Int): Array<SpecialtiesSearchItem?> = arrayOfNulls(size)
        }
    }
}
