/*
 * Uri extensions that classify login links by exact, case-sensitive segment comparison and build
 * SAML parameters from the query. The path checks ignore the authority, so callers such as
 * LoginAppLink.toFlow test isLogin first.
 */
@file:JvmName("LoginAppLinkKt")

package com.ixlato.lib.login

import android.net.Uri
import com.ixlato.lib.common.action.MyChartPostLoginUriHelper
import com.ixlato.lib.login.LoginAppLink.AUTHCHECK
import com.ixlato.lib.login.LoginAppLink.AUTHORITY
import com.ixlato.lib.login.LoginAppLink.MYCHART
import com.ixlato.lib.login.LoginAppLink.SAML
import com.ixlato.lib.login.LoginAppLink.USERNAME_AUTO_POPULATE
import com.ixlato.lib.login.ui.main.LoginMyChartSamlFragment

// Example: /login/saml/mychart
fun Uri.isLogin() = authority == AUTHORITY

// Example: /login/saml/mychart
fun Uri.isLoginSamlMyChart() = pathSegments.count() == 2 && pathSegments[0] == SAML && pathSegments[1] == MYCHART

// Example: /login/authcheck
fun Uri.isLoginAuthcheck() = pathSegments.count() == 1 && pathSegments[0] == AUTHCHECK

// Optional - empty when the parameter is absent
fun Uri.getUsernameAutoPopulate() : String = getQueryParameter(USERNAME_AUTO_POPULATE) ?: ""

/**
 * A missing username parameter yields an empty string, so Params always gets a non-null username
 * alongside the post-login action parsed from the same URI.
 */
fun Uri.getMyChartSamlParams() = LoginMyChartSamlFragment.Params(
    getUsernameAutoPopulate(),
    MyChartPostLoginUriHelper.getMyChartPostLoginActionFromUri(this)
)
