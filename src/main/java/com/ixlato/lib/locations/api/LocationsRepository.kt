/*
 * Defines the locations data contract. Layout styles, for the main screen and for each category,
 * arrive as Observables, while the main list and a single location's detail arrive as one-shot
 * Singles. The CheckReturnValue annotation flags callers that drop the returned stream.
 */
package com.ixlato.lib.locations.api

import com.ixlato.lib.locations.api.style.LocationDetailStyle
import com.ixlato.lib.locations.api.style.LocationMainStyle
import com.ixlato.lib.milton.compose.CommonLazyItem
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface LocationsRepository {
    @CheckReturnValue
    fun getLocationMainStyle(): Observable<LocationMainStyle>

    @CheckReturnValue
    fun getMainLocations(): Single<List<CommonLazyItem>>

    @CheckReturnValue
    fun getLocationCategoryStyle(categoryId: String): Observable<LocationMainStyle>

    @CheckReturnValue
    fun getLocationDetail(locationId: String): Single<LocationDetailStyle>
}
