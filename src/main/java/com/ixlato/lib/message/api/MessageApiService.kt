/*
 * Declares the Retrofit endpoints for messages: paged filter searches, fetching or deleting one
 * message, and the badge count. The Rx methods return cold streams, so no request is sent until a
 * caller subscribes, while the suspend variant makes the call when invoked.
 */
package com.ixlato.lib.message.api

import com.ixlato.lib.message.api.responses.MessageBadgeResponse
import com.ixlato.lib.message.api.responses.MessageDetailResponse
import com.ixlato.lib.message.api.responses.MessageSearchResponse
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageApiService {

    companion object {
        /**
         * Relative path of the messaging layout settings; the repository reads it, and no endpoint
         * here uses it.
         */
        const val API_MESSAGING_LAYOUT = "layout_settings/messaging"
    }

    @CheckReturnValue
    @POST("messages/search")
    fun searchMessages(
        @Query("page") pageNum: Int,
        @Body query: Set<@JvmSuppressWildcards FilterParamValue>
    ): Single<MessageSearchResponse>


    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for itemsPerPage
     * sends no page size, and omitting it sends 20.
     */
    @CheckReturnValue
    @POST("messages/search")
    suspend fun searchMessagesCoroutines(
        @Query("page") pageNum: Int,
        @Query("itemsPerPage") itemsPerPage: Int? = 20,
        @Body query: Set<@JvmSuppressWildcards FilterParamValue>
    ): MessageSearchResponse

    @CheckReturnValue
    @GET("messages/{id}")
    fun getMessageDetail(
        @Path("id") id: String
    ): Single<MessageDetailResponse>

    @CheckReturnValue
    @DELETE("messages/{id}")
    fun deleteMessage(
        @Path("id") id: String
    ): Completable

    @CheckReturnValue
    @GET("messages/badge")
    fun getMessageBadgeCount(): Single<MessageBadgeResponse>
}
