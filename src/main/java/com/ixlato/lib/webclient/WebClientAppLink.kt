/*
 * Turns an in-app link whose authority is the webview authority into a web client navigation flow.
 * The URL parser is injected lazily from the Koin root scope, on first use. The check runs inside
 * map, so a link that is not a webview link comes out as an error emission of the Single rather
 * than a throw at call time. The parsed parameters then feed the fragment flow for PUSH or the
 * activity flow for MODAL.
 */
package com.ixlato.lib.webclient

import android.net.Uri

import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.webclient.data.WebClientUrlParser
import com.ixlato.lib.webclient.ui.WebClientActivity
import com.ixlato.lib.webclient.ui.main.WebClientMainFragment

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object WebClientAppLink {
    const val AUTHORITY = "webview"

    private val webClientUrlParser: WebClientUrlParser by koin.inject()

    /**
     * Transform the webview app link into a Flow
     *
     * @param uri the webview app link
     * @param name name of the link, shown in the error when the link is not a webview link
     * @param navigation the navigation type, push or modal
     */
    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        return Single
            .just(uri)
            .map {
                if (!it.isWebClient()) {
                    throw IllegalArgumentException("Error link: $it is not a webclient in-app link with name $name")
                }

                val params = webClientUrlParser.parseUri(uri)

                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> {
                        WebClientMainFragment.Flow(params)
                    }
                    CommonActionInternalAppLink.Navigation.MODAL -> {
                        WebClientActivity.Flow(params)
                    }
                }
            }
    }
}
