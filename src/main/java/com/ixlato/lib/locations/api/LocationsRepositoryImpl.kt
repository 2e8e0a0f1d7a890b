/*
 * Implements the repository by combining two sources. Layout styles come from a shared caching
 * network wrapper as raw JSON strings, which Moshi parses into LocationMainStyle. Location data
 * comes from the Retrofit service. The main list is converted into display items before it reaches
 * callers, while detail responses pass through unchanged.
 */
package com.ixlato.lib.locations.api

import com.ixlato.lib.locations.api.responses.toDisplayList
import com.ixlato.lib.locations.api.style.LocationDetailStyle
import com.ixlato.lib.locations.api.style.LocationMainStyle
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.squareup.moshi.Moshi
import io.reactivex.Observable
import io.reactivex.Single

internal class LocationsRepositoryImpl(
    private val apiService: LocationsApiService,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val moshi: Moshi
) : LocationsRepository {

    override fun getLocationMainStyle(): Observable<LocationMainStyle> =
        sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(LocationsApiService.API_LOCATIONS_LAYOUT)
            .map { moshi.adapter(LocationMainStyle::class.java).fromJson(it) }

    override fun getMainLocations(): Single<List<CommonLazyItem>> =
        apiService.getLocationsMain()
            .map { it.toDisplayList() }

    /**
     * This parses the same way as the main style; only the requested path differs, and it is built
     * from the category id.
     */
    override fun getLocationCategoryStyle(categoryId: String): Observable<LocationMainStyle> =
        sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(getLocationsCategoryLayout(categoryId))
            .map { moshi.adapter(LocationMainStyle::class.java).fromJson(it) }

    override fun getLocationDetail(locationId: String): Single<LocationDetailStyle> =
        apiService.getLocationsDetail(locationId)

    companion object {
        // Builds the per-category layout path. For example, id "42" gives
        // "layout_settings/locations/category/42". The id is inserted as given, without encoding.
        fun getLocationsCategoryLayout(id: String) = "${LocationsApiService.API_LOCATIONS_LAYOUT}/category/$id"
    }
}
