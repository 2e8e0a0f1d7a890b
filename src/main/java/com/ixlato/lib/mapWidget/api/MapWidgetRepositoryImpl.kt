/*
 * Implements MapWidgetRepository by passing every call straight to the Retrofit service, adding no
 * caching, threading or error mapping, so subscribers get the network Observables as they are.
 */
package com.ixlato.lib.mapWidget.api

import com.ixlato.lib.mapWidget.api.response.MapIds
import com.ixlato.lib.mapWidget.api.response.MapLocation
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Observable

class MapWidgetRepositoryImpl(
    private val apiService: MapWidgetApiService
) : MapWidgetRepository {

    override fun getMapLocations(params: Set<FilterParamValue>): Observable<MapLocation> {
        return apiService.getMapLocations(params)
    }

    override fun getMapIds(): Observable<List<MapIds>> {
        return apiService.getMapIds()
    }
}
