/*
 * Declares the Retrofit endpoints for locations: the main list, one location's detail by id, and a
 * paged search. Each call returns an RxJava Single that emits one parsed response or an error.
 */
package com.ixlato.lib.locations.api

import com.ixlato.lib.locations.api.responses.LocationPageResponse
import com.ixlato.lib.locations.api.responses.MainLocation
import com.ixlato.lib.locations.api.style.LocationDetailStyle
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LocationsApiService {

    @GET("locations/main")
    @CheckReturnValue
    fun getLocationsMain(): Single<List<MainLocation>>

    @GET("locations/{id}")
    @CheckReturnValue
    fun getLocationsDetail(@Path("id") id: String): Single<LocationDetailStyle>

    /**
     * The page number goes in the query string, and the set of filter values is serialized as the
     * JSON request body.
     */
    @POST("locations/search")
    @CheckReturnValue
    fun searchLocations(@Query("page") page: Int, @Body query: Set<@JvmSuppressWildcards FilterParamValue>): Single<LocationPageResponse>

    companion object {
        // This is the base path for layout settings rather than a call on this interface. The
        // repository requests it and appends a category segment for per-category layouts.
        const val API_LOCATIONS_LAYOUT = "layout_settings/locations"
    }
}
