/*
 * Builds events link strings and maps parsed links to screen flows, using the Uri extensions in
 * EventsAppLinkKt to read the authority, path and name. Pushed navigation yields fragment flows
 * and modal navigation yields activity flows.
 */
package com.ixlato.lib.events

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.events.ui.EventsActivity
import com.ixlato.lib.events.ui.detail.EventsDetailFragment
import com.ixlato.lib.events.ui.detail.EventsDetailParam
import com.ixlato.lib.events.ui.main.EventsMainFragment
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object EventsAppLink {
    const val AUTHORITY = "events"
    const val DETAIL = "detail"
    const val NAME_PARAM = "name"

    /**
     * Example: detail("42", "Gala") gives "events/detail/42?name=Gala", and with no name the query
     * part is left out.
     */
    fun detail(id: String, name: String? = null) = buildString {
        append(AUTHORITY)
        append("/")
        append(DETAIL)
        append("/")
        append(id)
        name?.let { append("?$NAME_PARAM=${Uri.encode(it)}") }
    }

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> =

        Single.just(uri).map {
            val id = uri.eventId
            // A name in the link's query takes priority over the name argument.
            val nameParam = uri.eventName ?: name
            when {
                it.isEvents() -> when {
                    // Only a two-segment path starting with "detail" and with a non-empty last
                    // segment opens the detail screen; any other events link, such as one with an
                    // empty path, opens the main screen.
                    uri.isEventDetail() && id.isNotEmpty() -> {
                        val flowParam = EventsDetailParam(id, nameParam)
                        when (navigation) {
                            CommonActionInternalAppLink.Navigation.PUSH -> EventsDetailFragment.Flow(flowParam)
                            CommonActionInternalAppLink.Navigation.MODAL -> EventsActivity.FlowDetail(flowParam)
                        }
                    }
                    else -> when (navigation) {
                        CommonActionInternalAppLink.Navigation.PUSH -> EventsMainFragment.Flow(nameParam)
                        CommonActionInternalAppLink.Navigation.MODAL -> EventsActivity.FlowMain(nameParam)
                    }
                }
                else -> throw IllegalArgumentException("Error link: $it is not a events in-app link")
            }
        }

}
