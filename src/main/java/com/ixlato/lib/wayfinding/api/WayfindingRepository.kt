/*
 * Contract for the wayfinding data the UI consumes, exposing every call as an RxJava Observable
 * scoped to a building. It covers raw API models such as buildings, labels, destinations, paths
 * and categories. It also covers list items already shaped for screens: search selections,
 * waypoints, and CommonLazyItem rows for frequents and categories.
 */
package com.ixlato.lib.wayfinding.api

import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.wayfinding.api.response.Building
import com.ixlato.lib.wayfinding.api.response.Category
import com.ixlato.lib.wayfinding.api.response.Destination
import com.ixlato.lib.wayfinding.api.response.Path
import com.ixlato.lib.wayfinding.api.response.UiLabel
import com.ixlato.lib.wayfinding.ui.select.list.WayfindingSelectListItem
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

interface WayfindingRepository {
    @CheckReturnValue
    fun getBuildings(): Observable<List<Building>>

    @CheckReturnValue
    fun getUiLabels(buildingId: Int): Observable<List<UiLabel>>

    @CheckReturnValue
    fun getAllDestinations(buildingId: Int): Observable<List<Destination>>

    /**
     * startId and endId are the two end points of the route within buildingId.
     */
    @CheckReturnValue
    fun getPath(
        buildingId: Int,
        startId: Int,
        endId: Int,
        avoidStairs: Boolean
    ): Observable<Path>

    @CheckReturnValue
    fun getCategories(buildingId: Int): Observable<List<Category>>

    @CheckReturnValue
    fun getSearchItems(buildingId: Int): Observable<List<WayfindingSelectListItem.SearchSelection>>

    /**
     * Returns IDs only; getFrequentsUiList below gives ready-to-render rows instead.
     */
    @CheckReturnValue
    fun getFrequentDestinationIds(buildingId: Int): Observable<List<Int>>

    @CheckReturnValue
    fun getFrequentsUiList(buildingId: Int): Observable<List<CommonLazyItem>>

    @CheckReturnValue
    fun getCategoriesUiList(buildingId: Int): Observable<List<CommonLazyItem>>

    /**
     * Waypoints are limited to one category of the given building and come back as selectable list
     * items.
     */
    @CheckReturnValue
    fun getWaypoints(
        buildingId: Int,
        categoryId: Int
    ): Observable<List<WayfindingSelectListItem.WaypointSelection>>
}
