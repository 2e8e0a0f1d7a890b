/*
 * Models the taps that a locations search list can produce as one closed set of actions. Each
 * action pairs the tapped item with the action to run and the main-screen and category-screen
 * analytics events. Subclasses fix these values in their superclass call, so a caller builds
 * navigation and tracking from the item alone. ListAction is the exception and takes its action
 * from the caller.
 */
package com.ixlato.lib.locations.ui.common

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.locations.LocationsAppLink
import com.ixlato.lib.locations.ui.category.LocationsCategoryAnalyticEvent
import com.ixlato.lib.locations.ui.main.LocationsMainAnalyticEvent
import com.ixlato.lib.milton.compose.CommonLazyItem
import kotlinx.parcelize.Parcelize

/**
 * Being a CommonAction itself, any instance can be passed to common action handlers. item and
 * action are open so subclasses can narrow item to a concrete type, and analyticCategory is null
 * where no category-screen event applies.
 */
sealed class LocationSearchItemAction(
    open val item: CommonLazyItem,
    open val action: CommonAction,
    val analyticMain: DhTracker.Event,
    val analyticCategory: DhTracker.Event?,
) : CommonAction {

    /**
     * Parcelize saves only item, so action and both events are rebuilt from item's id and name
     * when the object is restored. SearchItem and Location differ only in their item type.
     */
    @Parcelize
    data class SearchItem(
        override val item: LocationSearchItem,
    ) : LocationSearchItemAction(
        item = item,
        action = CommonActionInternalAppLink.push(LocationsAppLink.detail(item.id, item.name)),
        analyticMain = LocationsMainAnalyticEvent.TapItemLocation(item),
        analyticCategory = LocationsCategoryAnalyticEvent.TapDetail(item),
    )

    @Parcelize
    data class Location(
        override val item: LocationItem,
    ) : LocationSearchItemAction(
        item = item,
        action = CommonActionInternalAppLink.push(LocationsAppLink.detail(item.id, item.name)),
        analyticMain = LocationsMainAnalyticEvent.TapItemLocation(item),
        analyticCategory = LocationsCategoryAnalyticEvent.TapDetail(item),
    )

    /**
     * Opens the category screen instead of the detail screen, and logs no category-screen event.
     */
    @Parcelize
    data class Category(
        override val item: LocationCategoryItem,
    ) : LocationSearchItemAction(
        item = item,
        action = CommonActionInternalAppLink.push(LocationsAppLink.category(item.id, item.name)),
        analyticMain = LocationsMainAnalyticEvent.TapItemCategory(item),
        analyticCategory = null,
    )

    /**
     * Both events record the action supplied by the caller, together with the search item's id and
     * name.
     */
    @Parcelize
    data class ListAction(
        override val item: LocationSearchItem,
        override val action: CommonAction,
    ) : LocationSearchItemAction(
        item = item,
        action = action,
        analyticMain = LocationsMainAnalyticEvent.TapActionInSearchItem(
            action = action,
            locationId = item.id,
            locationName = item.name,
        ),
        analyticCategory = LocationsCategoryAnalyticEvent.TapActionInSearchItem(
            action = action,
            locationId = item.id,
            locationName = item.name,
        ),
    )
}
