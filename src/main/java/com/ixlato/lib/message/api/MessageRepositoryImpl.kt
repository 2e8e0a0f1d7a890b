/*
 * Implements the repository by passing most calls straight to the Retrofit service, with two
 * additions. The screen style arrives as a JSON string from the shared network wrapper and is
 * parsed with Moshi, and message detail text has escaped line breaks flattened before it reaches
 * callers.
 */
package com.ixlato.lib.message.api

import com.ixlato.lib.message.api.responses.MessageBadgeResponse
import com.ixlato.lib.message.api.responses.MessageDetailResponse
import com.ixlato.lib.message.api.responses.MessageScreenStyle
import com.ixlato.lib.message.api.responses.MessageSearchResponse
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class MessageRepositoryImpl(
    private val apiService: MessageApiService,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val moshi: Moshi
) : MessageRepository {

    override fun getMainMessageStyle(): Observable<MessageScreenStyle> {
        // Each JSON string emitted for the layout path is parsed into a MessageScreenStyle.
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(MessageApiService.API_MESSAGING_LAYOUT).map {
            moshi.adapter(MessageScreenStyle::class.java).fromJson(it)
        }
    }

    override fun searchMessages(pageNum: Int, query: Set<FilterParamValue>): Single<MessageSearchResponse> {
        return apiService.searchMessages(pageNum, query)
    }

    override fun deleteMessage(messageId: String): Completable {
        return apiService.deleteMessage(messageId)
    }

    override fun getMessageCount(): Single<MessageBadgeResponse> {
        return apiService.getMessageBadgeCount()
    }

    override fun getMessageDetail(messageId: String): Single<MessageDetailResponse> {
        return apiService.getMessageDetail(messageId).map {
            // copy keeps every other field of the response and replaces only the message text.
            it.copy(message = it.message?.cleanUpHtml())
        }
    }

    private fun String?.cleanUpHtml(): String? {
        // TODO clean up html file better
        return if (this == null) {
            null
        } else {
            // These patterns are the two-character sequences backslash-r and backslash-n, not real
            // control characters. They are replaced first so that the last pass, which strips
            // every remaining backslash, leaves no stray r or n letters; for example, the text
            // a\nb becomes a b.
            this.replace("\\r", " ")
                .replace("\\n", " ")
                .replace("\\", "")
        }
    }
}
