/*
 * Abstraction over map data fetches so callers don't depend on Retrofit; MapWidgetRepositoryImpl
 * satisfies it by delegating to MapWidgetApiService.
 */
package com.ixlato.lib.mapWidget.api

import com.ixlato.lib.mapWidget.api.response.MapIds
import com.ixlato.lib.mapWidget.api.response.MapLocation
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Observable

interface MapWidgetRepository {
    fun getMapLocations(params: Set<FilterParamValue>): Observable<MapLocation>

    fun getMapIds(): Observable<List<MapIds>>
}
