/*
 * Implements EventsRepository on top of two sources: the Retrofit service for the events list and
 * detail, and the shared caching network wrapper for the style JSON, which Moshi then parses.
 */
package com.ixlato.lib.events.api

import com.ixlato.lib.events.api.responses.EventItemStyle
import com.ixlato.lib.events.api.responses.EventsStyle
import com.ixlato.lib.events.api.responses.toDisplay
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.discardNullValues
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.squareup.moshi.Moshi

import io.reactivex.Observable
import io.reactivex.Single

class EventsRepositoryImpl(
    private val apiService: EventsApiService,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val moshi: Moshi
) : EventsRepository {

    override fun getEventsStyle(): Observable<EventsStyle> {
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(EventsApiService.API_EVENTS_LAYOUT_ENDPOINT)
            .map { moshi.adapter(EventsStyle::class.java).fromJson(it)!! }
    }

    override fun getEvents(query: Set<FilterParamValue>, style: EventItemStyle?): Single<List<CommonLazyItem>> {
        // The query is passed through discardNullValues before the POST, and when style is null
        // every item is rendered with EventItemStyle.EMPTY.
        return apiService.getEvents(query.discardNullValues())
            .map { it.map { event -> event.toDisplay(style ?: EventItemStyle.EMPTY) } }
    }

    override fun getEvent(id: String): Single<Pair<CommonColor?, List<CommonListItem>>> {
        return apiService.getEventDetail(id)
            .map {
                Pair(it.backgroundColor, it.items)
            }
    }
}
