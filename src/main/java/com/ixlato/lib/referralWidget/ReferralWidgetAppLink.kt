/*
 * Turns an in-app deeplink with the "referral" authority into a referral widget navigation flow:
 * toFlow checks the authority, parses the URI through the injected ReferralUrlParser, then builds
 * a pushed fragment flow or a modal activity flow.
 */
package com.ixlato.lib.referralWidget

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.referralWidget.api.data.ReferralUrlParams
import com.ixlato.lib.referralWidget.api.data.ReferralUrlParser
import com.ixlato.lib.referralWidget.ui.ReferralWidgetActivity
import com.ixlato.lib.referralWidget.ui.main.ReferralWidgetMainFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

/**
 * Manages building links to the in-app referral widget feature
 */
object ReferralWidgetAppLink {
    const val AUTHORITY = "referral"

    /**
     * Resolved through Koin only when first read, so the module binding ReferralUrlParser must be
     * loaded before any toFlow subscription runs.
     */
    internal val referralUrlParser: ReferralUrlParser by getKoin().inject()

    /**
     * Transforms referralWidget uri deeplink to a [ReferralWidgetMainFragment.Flow] or [ReferralWidgetActivity.Flow]
     *
     * @return Single of the flow for the given navigation
     */
    @CheckReturnValue
    fun toFlow(
        uri: Uri,
        name: String?,
        navigation: CommonActionInternalAppLink.Navigation
    ): Single<Mvvm.Flow> {
        return Single.just(uri)
            .map {
                if (!it.isReferralWidget()) {
                    throw IllegalArgumentException("Error link: $it is not a referralWidget in-app link")
                }
                val params: ReferralUrlParams = referralUrlParser.parseUri(uri)
                // As the lambda's result, this when must cover every Navigation value, so adding
                // one fails compilation until it is handled here.
                when (navigation) {
                    CommonActionInternalAppLink.Navigation.PUSH -> ReferralWidgetMainFragment.Flow(name, params)
                    CommonActionInternalAppLink.Navigation.MODAL -> ReferralWidgetActivity.Flow(name, params)

                }
            }
    }


}

/**
 * Compares only the authority, and a URI without an authority gives false.
 */
fun Uri.isReferralWidget(): Boolean =
    this.authority == ReferralWidgetAppLink.AUTHORITY
