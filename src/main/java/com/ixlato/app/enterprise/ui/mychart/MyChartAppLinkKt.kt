/*
 * Extension properties that recognise MyChart links and build MyChartParams from the username
 * query parameter and the post-login action.
 */
@file:JvmName("MyChartAppLinkKt")

package com.ixlato.app.enterprise.ui.mychart

import android.net.Uri

import com.ixlato.app.enterprise.ui.mychart.MyChartLoginFragment.MyChartParams
import com.ixlato.lib.common.action.MyChartPostLoginUriHelper

val Uri.isMyChart: Boolean
    get() = authority == MyChartAppLink.AUTHORITY || authority == "epic"

val Uri.username: String
    get() = getQueryParameter(MyChartAppLink.USERNAME) ?: ""

val Uri.myChartParams: MyChartParams
    get() {
        val username = this.username
        val action = MyChartPostLoginUriHelper.getMyChartPostLoginActionFromUri(this)
        return MyChartParams(action, username)
    }
