/*
 * Declares Retrofit GET calls for home-screen content, emergency alerts and the drawer layout.
 * Each call returns an RxJava type that sends its request only when subscribed.
 */
package com.ixlato.lib.homescreen.api

import com.ixlato.lib.homescreen.api.responses.EmergencyAlertResponse
import com.ixlato.lib.homescreen.api.responses.HomescreenApiResponse
import com.ixlato.lib.homescreen.api.responses.drawer.HomescreenDrawerResponse
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.GET

interface HomescreenApiService {

    @GET("home")
    @CheckReturnValue
    fun getHome(): Single<HomescreenApiResponse>


    @GET("emergency_alerts")
    @CheckReturnValue
    fun getEmergencyAlert(): Single<EmergencyAlertResponse>

    /**
     * Completes without a response body, so the subscriber sees only success or failure.
     */
    @GET("emergency_alerts/dismiss")
    @CheckReturnValue
    fun dismissEmergencyAlert(): Completable

    companion object {
        const val API_DRAWER_LAYOUT = "layout_settings/drawers"
    }

    @GET(API_DRAWER_LAYOUT)
    @CheckReturnValue
    fun getDrawer(): Single<HomescreenDrawerResponse>

}
