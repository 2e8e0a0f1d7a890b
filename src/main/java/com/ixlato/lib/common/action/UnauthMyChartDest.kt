/*
 * Contract exposing an unauthenticated MyChart destination and building a CommonAction from an
 * optional deep-link URI.
 */
package com.ixlato.lib.common.action

import android.net.Uri

interface UnauthMyChartDest {

    val unauthMyChartDest: String

    fun getDeepLinkCommonAction(
        epicDeepLinkUri: Uri?,
        navigation: CommonActionInternalAppLink.Navigation,
    ): CommonAction
}
