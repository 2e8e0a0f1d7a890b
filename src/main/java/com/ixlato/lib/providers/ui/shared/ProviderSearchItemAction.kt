/*
 * Pairs a provider search row with the action a tap should run and the analytics events for that
 * tap, one for the main providers screen and one for the specialty screen. Provider covers a tap
 * on the row itself, and ListAction covers a tap on one of the row's own actions. Each variant
 * builds its action and events from its constructor arguments, so only those arguments go into the
 * parcel.
 */
package com.ixlato.lib.providers.ui.shared

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.providers.ProvidersAppLink
import com.ixlato.lib.providers.ui.main.ProvidersMainAnalyticEvent
import com.ixlato.lib.providers.ui.specialty.ProvidersSpecialtyAnalyticEvent

import kotlinx.parcelize.parcelableCreator

/**
 * Both events are built once, in each subclass's call to this constructor, so a caller only picks
 * the one that matches the screen it is on.
 */
sealed class ProviderSearchItemAction(
    open val item: CommonLazyItem,
    open val action: CommonAction,
    val analyticMain: DhTracker.Event,
    val analyticSpecialty: DhTracker.Event
): CommonAction {

    /**
     * The item's own commonAction wins when present; otherwise the tap pushes the provider detail
     * app link built from the item's id and name.
     */
    data class Provider(
        override val item: ProviderSearchItem
    ): ProviderSearchItemAction(
        item,
        item.commonAction ?: CommonActionInternalAppLink.push(ProvidersAppLink.detail(id = item.id, name = item.name)),
        ProvidersMainAnalyticEvent.TapItemSearch(item),
        ProvidersSpecialtyAnalyticEvent.TapItemSearch(item)
    ), Parcelable {

        constructor(parcel: Parcel) : this(
            parcelableCreator<ProviderSearchItem>().createFromParcel(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only the item is written, because reading it back runs the primary constructor
            // again, which rebuilds the action and both events from it.
            item.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Provider> {
            override fun createFromParcel(parcel: Parcel): Provider {
                return Provider(parcel)
            }

            override fun newArray(size: Int): Array<Provider?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class ListAction(
        override val item: ProviderSearchItem,
        override val action: CommonAction
    ): ProviderSearchItemAction(
        item,
        action,
        ProvidersMainAnalyticEvent.TapActionInSearchItem(action = action, providerName = item.name, providerId = item.id),
        ProvidersSpecialtyAnalyticEvent.TapActionInSearchItem(action = action, providerId = item.id, providerName = item.name),
    ), Parcelable {

        constructor(parcel: Parcel) : this(
            parcelableCreator<ProviderSearchItem>().createFromParcel(parcel),
            parcel.readParcelable(ListAction::class.java.classLoader)!!,
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            item.writeToParcel(parcel, flags)
            parcel.writeParcelable(action, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ListAction> {
            override fun createFromParcel(parcel: Parcel): ListAction {
                return ListAction(parcel)
            }

            override fun newArray(size: Int): Array<ListAction?> {
                return arrayOfNulls(size)
            }
        }

    }

}
