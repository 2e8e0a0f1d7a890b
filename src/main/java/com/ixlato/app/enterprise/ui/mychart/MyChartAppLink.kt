/*
 * Maps mychart in-app links to navigation flows. toFlow checks the link with the same authority
 * test that isValidUriForModule uses. It then parses the URI into MyChartParams and wraps them in
 * either a pushed fragment flow or a modal activity flow.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.net.Uri

import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.login.LoginAppLink
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.picker.ui.PickerActivity

import io.reactivex.annotations.CheckReturnValue

object MyChartAppLink {
    /** Label of the mychart App Link authority */
    const val AUTHORITY = "mychart"

    /** Constant 'username' query parameter key */
    const val USERNAME = "username"

    /** The app-link path for the home screen */
    fun myChartHomeScreen(): String = "$AUTHORITY/dashboard"

    fun isDeepLinkToEpicMyChart(deepLink: String): Boolean = LoginAppLink.isDeepLinkToEpicMyChart(deepLink)

    fun pickerFlow(pickerDeepLinkResult: EpicIntentProvider.DeepLinkResult.Picker): Mvvm.Flow {
        return PickerActivity.Flow(
            epicDeepLink = pickerDeepLinkResult.epicDeepLink,
            bridgeDeepLink = pickerDeepLinkResult.bridgeDeepLink,
            decodedMetadata = pickerDeepLinkResult.decodedMetadata
        )
    }

    fun isValidUriForModule(uri: Uri): Boolean = uri.isMyChart

    @CheckReturnValue
    fun toFlow(uri: Uri, navigation: CommonActionInternalAppLink.Navigation): Mvvm.Flow {
        // A link whose authority is neither mychart nor epic throws IllegalArgumentException here
        // instead of producing a flow.
        require(uri.isMyChart) {
            "Error link: $uri is not a $AUTHORITY in-app link"
        }
        // PUSH returns the fragment's own flow and MODAL the activity's flow. Both get identical
        // params parsed from the URI.
        return when (navigation) {
            CommonActionInternalAppLink.Navigation.PUSH -> MyChartLoginFragment.Flow(myChartParams = uri.myChartParams)
            CommonActionInternalAppLink.Navigation.MODAL -> MyChartActivity.Flow(myChartParams = uri.myChartParams)
        }
    }
}
