/*
 * Retrofit endpoints that MapWidgetRepositoryImpl forwards to unchanged.
 */
package com.ixlato.lib.mapWidget.api

import com.ixlato.lib.mapWidget.api.response.MapIds
import com.ixlato.lib.mapWidget.api.response.MapLocation
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface MapWidgetApiService {

    /**
     * The filters go in the POST body; JvmSuppressWildcards keeps the generated parameter type
     * free of wildcards, which Retrofit needs in order to pick a body converter.
     */
    @CheckReturnValue
    @POST("locations/search")
    fun getMapLocations(@Body query: Set<@JvmSuppressWildcards FilterParamValue>): Observable<MapLocation>

    @CheckReturnValue
    @GET("locations/types")
    fun getMapIds(): Observable<List<MapIds>>
}
