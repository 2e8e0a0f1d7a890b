/*
 * Retrofit definition of the wayfinding backend, covering buildings, paths, destinations,
 * categories, UI labels and popular nodes, each returned as an RxJava Single. The companion builds
 * relative endpoint strings that match several of these calls. Those strings use the same filter
 * JSON and the same default version 2 as the annotated methods.
 */
package com.ixlato.lib.wayfinding.api

import com.ixlato.lib.wayfinding.api.response.Building
import com.ixlato.lib.wayfinding.api.response.Category
import com.ixlato.lib.wayfinding.api.response.Destination
import com.ixlato.lib.wayfinding.api.response.Node
import com.ixlato.lib.wayfinding.api.response.UiLabel
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface WayfindingApiService {

    /**
     * These strings mirror the annotated paths without the leading slash and with the values
     * filled in; for example, getLocationsEndpoint(7) gives
     * server/api/buildings/destination-nodes?buildingId=7&v=2.
     */
    companion object {
        fun getBuildingsEndpoint(): String = "api/buildings"

        fun getUiLabelsEndpoint(currentLang: String): String = "api/languages/$currentLang/defaultUiNames"

        /**
         * The filter JSON is put into the string raw, with no URL encoding, so spaces, quotes and
         * braces appear exactly as written.
         */
        fun getUserLanguageCodeEndpoint(
            buildingId: Int
        ): String = "api/buildings/$buildingId?filter={\"include\" : \"buildingMobileLanguages\"}"

        fun getFrequentsEndpoint(
            buildingId: Int
        ): String = "api/nodes?filter={\"where\" : { \"buildingId\" : $buildingId, \"popular\" : true } }"

        fun getLocationsEndpoint(buildingId: Int, v: Int = 2): String = "server/api/buildings/destination-nodes?buildingId=$buildingId&v=$v"

        fun getCategoriesEndpoint(buildingId: Int, v: Int = 2): String = "server/api/buildings/categories?buildingId=$buildingId&v=$v"
    }

    /**
     * filter is a JSON string sent as a query parameter; getLanguages passes an include clause
     * here so that the building's mobile languages are returned.
     */
    @GET(value = "/api/buildings/{buildingId}")
    @CheckReturnValue
    fun getBuilding(
        @Path(value = "buildingId") buildingId: Int,
        @Query(value = "filter") filter: String
    ): Single<Building>

    /**
     * The return type is written fully qualified because the Retrofit Path annotation imported
     * here has the same simple name.
     */
    @GET(value = "/api/buildings/pathfinder")
    @CheckReturnValue
    fun getPath(
        @Query(value = "buildingId") buildingId: Int,
        @Query(value = "nodeFrom") nodeFrom: Int,
        @Query(value = "nodeTo") nodeTo: Int,
        @Query(value = "isWheelchair") isWheelchair: Boolean,
        @Query(value = "routeLang") languageCode: String
    ): Single<com.ixlato.lib.wayfinding.api.response.Path>

    /**
     * The version query defaults to 2, the same value used by the companion's endpoint builders.
     */
    @GET(value = "/server/api/buildings/destination-nodes")
    @CheckReturnValue
    fun getLocations(
        @Query(value = "buildingId") buildingId: Int,
        @Query(value = "v") version: Int = 2
    ) : Single<List<Destination>>

    @GET(value = "/server/api/buildings/categories")
    @CheckReturnValue
    fun getCategories(
        @Query(value = "buildingId") buildingId: Int,
        @Query(value = "v") version: Int = 2
    ) : Single<List<Category>>

    @GET(value = "/api/languages/{currentLang}/defaultUiNames")
    @CheckReturnValue
    fun getUiLabels(
        @Path(value = "currentLang") currentLanguage: String
    ): Single<List<UiLabel>>


    /**
     * Takes a raw filter; getFrequentsUiList wraps this call with the filter that selects one
     * building's popular nodes.
     */
    @GET(value = "/api/nodes")
    @CheckReturnValue
    fun getFrequentsInternal(
        @Query(value = "filter") filter: String
    ): Single<List<Node>>
}
