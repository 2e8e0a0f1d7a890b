/*
 * Retrofit endpoint for submitting a valet request, plus the relative path used to load the valet
 * layout.
 */
package com.ixlato.lib.valet.api

import com.ixlato.lib.valet.api.post.ValetRequestBody
import com.ixlato.lib.valet.api.responses.ValetRequestResponse

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import retrofit2.http.Body
import retrofit2.http.POST

interface ValetApiService {

    /**
     * The returned Single emits one response or an error.
     */
    @CheckReturnValue
    @POST("flash_valet/request")
    fun requestValet(@Body body: ValetRequestBody): Single<ValetRequestResponse>

    companion object {
        const val API_VALET_LAYOUT = "layout_settings/flash_valet"
    }
}
