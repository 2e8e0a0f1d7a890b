/*
 * Builds and parses in-app links for the message feature and turns a parsed link into a navigation
 * flow. detail produces the link string, and toFlow reads a link back through the Uri extensions
 * to choose the detail or main screen, shown as a pushed fragment or a modal activity.
 */
package com.ixlato.lib.message

import android.net.Uri

import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation
import com.ixlato.lib.message.ui.MessageActivity
import com.ixlato.lib.message.ui.detail.MessageDetailFragment
import com.ixlato.lib.message.ui.detail.MessageDetailParams
import com.ixlato.lib.message.ui.main.MessageMainFragment
import com.ixlato.lib.mvvm.Mvvm

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object MessageAppLink {

    const val AUTHORITY: String = "message"
    const val DETAIL: String = "detail"
    const val NAME_PARAM: String = "name"

    /**
     * The name is added as a query parameter only when it is given: detail("42", "Inbox") returns
     * "message/detail/42?name=Inbox".
     */
    fun detail(id: String,
               name: String? = null): String {

        val link = "$AUTHORITY/$DETAIL/${Uri.encode(id)}"

        return when (name) {

            null -> link
            else -> "$link?$NAME_PARAM=${Uri.encode(name)}"
        }
    }

    /**
     * The mapping runs on subscription. A link whose authority is not message makes require throw,
     * and the Single delivers that as an error.
     */
    @CheckReturnValue
    fun toFlow(uri: Uri,
               name: String?,
               navigation: Navigation): Single<Mvvm.Flow> =
            Single.just(uri).map { url ->

                require(url.isMessage) { "Error link: $url is not a provider in-app link" }

                val id = uri.messageId
                // A name in the link's query wins, and the name argument is used only when the
                // query has none.
                val finalName =
                        when (val urlName = uri.messageName) {

                            null -> name
                            else -> urlName
                        }
                // Falls back to the main screen unless the path is exactly detail plus a non-empty
                // id; path detail/42 opens detail 42.
                val isDetail = url.isMessageDetail && (id.isNotEmpty())

                when (isDetail) {

                    true -> {

                        val params = MessageDetailParams(id, finalName)

                        when (navigation) {

                            Navigation.PUSH -> MessageDetailFragment.Flow(params)
                            Navigation.MODAL -> MessageActivity.FlowDetail(params)
                        }
                    }
                    false ->

                        when (navigation) {

                            Navigation.PUSH -> MessageMainFragment.Flow
                            Navigation.MODAL -> MessageActivity.FlowMain
                        }
                }
            }
}
