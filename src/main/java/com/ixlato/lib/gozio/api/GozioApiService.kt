/*
 * Declares the Retrofit endpoints that supply the Gozio library with setup data, style data and
 * raw files. Each method returns an Rx Single, which makes its request only when it is subscribed,
 * so ignoring the result sends nothing. The three relative paths resolve against the Retrofit base
 * URL. downloadFileRx instead takes a full URL through @Url and returns the whole Response. Its
 * ResponseBody can then go to GozioManifestService.copyResponseBodyToInternalStorage or to
 * responseBodyToObject.
 */
package com.ixlato.lib.gozio.api

import com.ixlato.lib.gozio.api.response.GozioDataResponse
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.api.response.GozioWayfindingStyle

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * This interface defines the APIs requested from developer backend to power the Gozio Library.
 */

interface GozioApiService {
    /**
     * Fetch data required to initialize the Gozio SDK and use all of the service's features.
     */
    @CheckReturnValue
    @GET("gozio_wayfinding/assets")
    fun getGozioData(): Single<GozioDataResponse>

    /**
     * A convenience function for downloading content at a specified URL.
     * This is an open API and does not require your developer backend server.
     */
    @CheckReturnValue
    @GET
    fun downloadFileRx(@Url fileUrl: String): Single<Response<ResponseBody>>

    /**
     * Fetch limited style information specifically for populating the [GozioLayoutSettings] object
     * within the [GozioState].
     */
    @CheckReturnValue
    @GET("gozio_wayfinding/screen_setup")
    fun getGozioStyle(): Single<GozioStyle>

    /**
     * Fetch full style information for configuring the [GozioWayfindingSettings] object within
     * the [GozioState].
     */
    @CheckReturnValue
    @GET("gozio_wayfinding/indoor_nav_style")
    fun getWayfindingStyle(): Single<GozioWayfindingStyle>

    /**
     * This relative path is kept as a constant rather than bound to an annotated method, so
     * callers must build the filter request themselves.
     */
    companion object {
        /** This is the call made to developer backend which defines which filters would
         * be displayed for user to select on wayfinding map page. */
        const val API_GOZIO_FILTERS_LAYOUT = "layout_settings/gozio_wayfinding/filter"
    }
}
