/*
 * Turns in-app login links into navigation flows. toFlow first rejects any URI whose authority is
 * not login, then matches path shapes with the Uri extensions. It picks a fragment flow for PUSH
 * or an activity flow for MODAL. Both branches read the post-login action from the URI, so a link
 * keeps its destination through login.
 */
package com.ixlato.lib.login

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.MyChartPostLoginUriHelper
import com.ixlato.lib.login.ui.LoginActivity
import com.ixlato.lib.login.ui.main.LoginMyChartSamlFragment
import com.ixlato.lib.login.ui.transition.LoginAuthCheckFragment
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.annotations.CheckReturnValue

object LoginAppLink {
    const val AUTHORITY : String = "login"
    const val SAML : String = "saml"
    const val MYCHART : String = "mychart"
    const val AUTHCHECK : String = "authcheck"

    // Case sensitive
    const val USERNAME_AUTO_POPULATE : String = "username_auto_populate"

    internal const val EPIC_AUTHORITY : String = "epic/"
    const val EPIC_SCHEME : String = "//epic/"

    fun isValidUriForModule(uri: Uri) : Boolean {
        return uri.isLogin()
    }

    fun isDeepLinkToEpicMyChart(link: String): Boolean {
        return link.contains(EPIC_SCHEME) || link.contains(EPIC_AUTHORITY)
    }

    @CheckReturnValue
    fun toFlow(uri: Uri, navigation: CommonActionInternalAppLink.Navigation): Mvvm.Flow = when {
        // This is checked before the path matches, so a saml/mychart path under another authority
        // still throws here.
        !uri.isLogin() -> throw IllegalArgumentException("Error link: $uri is not a login in-app link")
        uri.isLoginSamlMyChart() -> {
            when (navigation) {
                CommonActionInternalAppLink.Navigation.PUSH -> LoginMyChartSamlFragment.Flow(uri.getMyChartSamlParams())
                CommonActionInternalAppLink.Navigation.MODAL -> LoginActivity.MyChartSaml(uri.getMyChartSamlParams())
            }
        }
        // A login/authcheck URI matches here, while login/authcheck/extra has two segments, fails
        // both checks and reaches the else branch, which throws.
        uri.isLoginAuthcheck() -> {
            when (navigation) {
                CommonActionInternalAppLink.Navigation.PUSH -> LoginAuthCheckFragment.Flow(MyChartPostLoginUriHelper.getMyChartPostLoginActionFromUri(uri))
                CommonActionInternalAppLink.Navigation.MODAL -> LoginActivity.FlowAuthCheck(MyChartPostLoginUriHelper.getMyChartPostLoginActionFromUri(uri))
            }
        }
        else -> throw IllegalArgumentException("Error link: $uri is an invalid app link.")
    }
}
