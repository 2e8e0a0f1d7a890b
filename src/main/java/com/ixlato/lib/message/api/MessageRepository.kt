/*
 * Defines the message data operations that callers depend on, each returning an RxJava stream:
 * paged search, detail, delete, badge count and the main screen style.
 */
package com.ixlato.lib.message.api

import com.ixlato.lib.message.api.responses.MessageBadgeResponse
import com.ixlato.lib.message.api.responses.MessageDetailResponse
import com.ixlato.lib.message.api.responses.MessageScreenStyle
import com.ixlato.lib.message.api.responses.MessageSearchResponse
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface MessageRepository {
    @CheckReturnValue
    fun searchMessages(
        pageNum: Int,
        query: Set<FilterParamValue>
    ): Single<MessageSearchResponse>

    @CheckReturnValue
    fun getMessageDetail(messageId: String): Single<MessageDetailResponse>

    @CheckReturnValue
    fun deleteMessage(messageId: String): Completable

    @CheckReturnValue
    fun getMessageCount(): Single<MessageBadgeResponse>

    /**
     * Unlike the other calls, this returns an Observable, so callers subscribe to a stream of
     * styles rather than a single result.
     */
    @CheckReturnValue
    fun getMainMessageStyle(): Observable<MessageScreenStyle>
}
