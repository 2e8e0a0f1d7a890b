/*
 * Defines the data source the events screens use: a filtered list already converted to lazy
 * display items, one event's background color paired with its list items, and the module's style
 * as an Observable stream.
 */
package com.ixlato.lib.events.api

import com.ixlato.lib.events.api.responses.EventItemStyle
import com.ixlato.lib.events.api.responses.EventsStyle
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface EventsRepository {
    @CheckReturnValue
    fun getEvents(query: Set<FilterParamValue>, style: EventItemStyle?): Single<List<CommonLazyItem>>

    @CheckReturnValue
    fun getEvent(id: String): Single<Pair<CommonColor?, List<CommonListItem>>>

    @CheckReturnValue
    fun getEventsStyle(): Observable<EventsStyle>
}
