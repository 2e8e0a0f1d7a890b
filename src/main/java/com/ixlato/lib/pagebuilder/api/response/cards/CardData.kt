/*
 * Pairs card content with a viewed flag and exposes the content's action through ChildWithAction,
 * so card lists can go through filteredChildrenState.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class CardData(
    val cardContent: GraphicTextContentCards.CardContent,
    val isViewed: Boolean
) : Parcelable, ChildWithAction {
    // Derived from the card content, so it is not written to the parcel
    @IgnoredOnParcel
    override val commonAction = cardContent.action
}
