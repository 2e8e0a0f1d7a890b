/*
 * Turns an in-app link into a navigation flow for the Gozio screens. toFlow checks the link's
 * authority with isGozio, then picks a pushed fragment flow or a modal activity flow from the
 * requested navigation style.
 */
package com.ixlato.lib.gozio

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.gozio.ui.GozioActivity
import com.ixlato.lib.gozio.ui.main.GozioMainFragment
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object GozioAppLink {

    const val AUTHORITY = "gozio_wayfinding"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> =
        Single.just(uri)
            .map { link ->
                if (!link.isGozio())
                    // A non-Gozio link makes the Single fail with this error instead of emitting a
                    // flow.
                    throw IllegalArgumentException("Error link: $link is not a gozio in-app link")
                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> GozioMainFragment.Flow
                    CommonActionInternalAppLink.Navigation.MODAL -> GozioActivity.Flow(name)
                }

            }
}

internal fun Uri.isGozio(): Boolean = authority == GozioAppLink.AUTHORITY
