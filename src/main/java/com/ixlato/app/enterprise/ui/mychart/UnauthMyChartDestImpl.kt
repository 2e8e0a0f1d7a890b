/*
 * Builds the in-app link action that sends a MyChart deep link to the mychart/dashboard
 * destination. getDeepLinkCommonAction converts the navigation with toApi. It then lets
 * modifyForPostLoginActionIfNeeded adjust the link, passing a callback that combines the
 * unmodified URI with the Epic deep link string through MyChartPostLoginUriHelper.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.net.Uri
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.MyChartPostLoginUriHelper
import com.ixlato.lib.common.action.UnauthMyChartDest
import com.ixlato.lib.common.action.modifyForPostLoginActionIfNeeded
import com.ixlato.lib.common.action.toApi

class UnauthMyChartDestImpl : UnauthMyChartDest {
    override val unauthMyChartDest: String
        get() = "mychart/dashboard"

    override fun getDeepLinkCommonAction(
        epicDeepLinkUri: Uri?,
        navigation: CommonActionInternalAppLink.Navigation
    ): CommonAction = CommonActionInternalAppLink(
        link = unauthMyChartDest,
        _navigation = navigation.toApi()
    ).modifyForPostLoginActionIfNeeded { unmodifiedUri ->
        epicDeepLinkUri?.let {
            MyChartPostLoginUriHelper.getUriPostActionEpicDeepLink(
                unmodifiedUri,
                it.toString()
            )
        } ?: unmodifiedUri
    }
}
