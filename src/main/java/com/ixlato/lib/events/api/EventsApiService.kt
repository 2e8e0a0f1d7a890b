/*
 * Declares the Retrofit endpoints for the events list and the event detail, returning RxJava
 * Singles that each emit one parsed response or an error.
 */
package com.ixlato.lib.events.api

import com.ixlato.lib.events.api.responses.EventApiItem
import com.ixlato.lib.events.api.responses.EventDetailResponse
import com.ixlato.lib.milton.paramvalue.FilterParamValue

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface EventsApiService {
    @CheckReturnValue
    @POST("events")
    fun getEvents(@Body query: Set<@JvmSuppressWildcards FilterParamValue?>): Single<List<EventApiItem>>

    @CheckReturnValue
    @GET("events/{id}")
    fun getEventDetail(@Path(value = "id") id: String): Single<EventDetailResponse>

    companion object {
        // Relative path of the layout settings that EventsRepositoryImpl fetches and caches to get
        // the events style.
        const val API_EVENTS_LAYOUT_ENDPOINT = "layout_settings/events"
    }
}
