/*
 * Holds one provider specialty decoded from JSON by Moshi. It draws the specialty as a tappable
 * row in a lazy list, and Android can pass it between components as a Parcelable. The row's click
 * action comes from toAction, which builds an internal app-link push from the id and name. It
 * picks the header-button variant when a header button is present. Parcelling writes the id, name
 * and header action in that order, and CREATOR reads them back in the same order.
 */
package com.ixlato.lib.providers.api.responses

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.providers.ProvidersAppLink
import com.squareup.moshi.Json

data class ProvidersSpecialtyItem(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "header_button") val headerButtonAction: CommonAction? = null,
) : Parcelable, CommonLazyItem {

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // When the name is null nothing is drawn, so the item takes no space in the list. An item
        // with a name but no id still draws, but toAction gives it a null action.
        if (name != null) {
            Box(
                modifier = modifier.clickableAction(action = toAction(this), onClick = onClick),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = CommonSize.large, vertical = CommonSize.default),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = name,
                        modifier = Modifier.padding(CommonSize.default).addSemanticsTestTag(name),
                    )
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProvidersSpecialtyItem> = object : Parcelable.Creator<ProvidersSpecialtyItem> {
            override fun createFromParcel(parcel: Parcel): ProvidersSpecialtyItem {
                // Reads must follow the order in writeToParcel exactly (id, name, then header
                // action), because a Parcel holds values by position, not by key.
                return ProvidersSpecialtyItem(
                    id = parcel.readString(),
                    name = parcel.readString(),
                    headerButtonAction = parcel.readParcelable<Parcelable>(ProvidersSpecialtyItem::class.java.classLoader) as CommonAction?,
                )
            }

            override fun newArray(size: Int): Array<ProvidersSpecialtyItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Zero, because writeToParcel writes no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        // The header action is written as a Parcelable, so any non-null CommonAction stored here
        // must also implement Parcelable, or the cast throws.
        dest.writeParcelable(headerButtonAction as Parcelable?, flags)
    }
}

/**
 * Builds the app link that opens this specialty, carrying the header button when present;
 * null when the id or name is missing.
 */
private fun toAction(item: ProvidersSpecialtyItem): CommonAction? {
    return if (item.id != null && item.name != null) {
        // When a header button is present, specialtyWithAction is used so the button goes along
        // with the link. Otherwise the plain specialty link is built.
        if (item.headerButtonAction != null) {
            CommonActionInternalAppLink.push(
                ProvidersAppLink.specialtyWithAction(
                    item.id,
                    item.name,
                    item.headerButtonAction,
                )
            )
        } else {
            CommonActionInternalAppLink.push(
                ProvidersAppLink.specialty(
                    item.id,
                    item.name,
                )
            )
        }
    } else {
        null
    }
}
