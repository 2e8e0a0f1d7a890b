/*
 * Turns a MyChart native login in-app link into a screen flow. toFlow checks the URI's authority
 * against AUTHORITY, then returns a fragment flow for pushed navigation or an activity flow for
 * modal navigation, each carrying the optional name.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object MyChartNativeLoginAppLink {
    const val AUTHORITY = "mychart_native_login"

    /**
     * Maps a MyChart native login in-app link to the flow for the given navigation
     */
    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        return Single.just(uri)
            .map {
                if (!it.isMyChartNativeLogin()) {
                    // This is thrown inside map, so subscribers receive it as an error signal
                    // instead of the call throwing.
                    throw IllegalArgumentException("Error link: $it is not a providerLogin in-app link")
                }

                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> MyChartNativeLoginFragment.Flow(name)
                    CommonActionInternalAppLink.Navigation.MODAL -> MyChartNativeLoginActivity.Flow(name)
                }
            }
    }
}
