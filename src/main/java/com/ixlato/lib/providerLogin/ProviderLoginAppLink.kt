/*
 * Turns an in-app link Uri whose authority is provider_login into a provider-login Mvvm flow,
 * picking a pushed fragment flow or a modal activity flow from the requested navigation style.
 */
package com.ixlato.lib.providerLogin

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.providerLogin.ui.ProviderLoginActivity
import com.ixlato.lib.providerLogin.ui.main.ProviderLoginMainFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object ProviderLoginAppLink {
    const val AUTHORITY = "provider_login"

    @CheckReturnValue
    fun toFlow(uri: Uri, name: String?, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        // A non-matching Uri surfaces as an IllegalArgumentException through the Single's error
        // path rather than being thrown, so callers handle it in onError.
        return Single.just(uri)
            .filter { it.isProviderLogin() }
            .switchIfEmpty(Single.error { IllegalArgumentException("Error link: $uri is not a providerLogin in-app link") })
            .map {
                when (navigation) {
                    // name passes through unchanged; for example, PUSH with a null name gives
                    // ProviderLoginMainFragment.Flow(null).
                    CommonActionInternalAppLink.Navigation.PUSH -> ProviderLoginMainFragment.Flow(name)
                    CommonActionInternalAppLink.Navigation.MODAL -> ProviderLoginActivity.Flow(name)
                }
            }
    }
}

fun Uri.isProviderLogin(): Boolean {
    return this.authority == ProviderLoginAppLink.AUTHORITY
}
