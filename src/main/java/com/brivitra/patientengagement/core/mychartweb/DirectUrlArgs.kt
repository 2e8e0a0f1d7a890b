package com.brivitra.patientengagement.core.mychartweb

import android.net.Uri
import android.os.Parcelable
import com.brivitra.patientengagement.core.session.UserContext
import kotlinx.parcelize.Parcelize

/**
 * What a MyChartWebViewFragment opens when it loads a URL directly, without signing a web session
 * in: the URL, the cookies allowed to stay, the URLs the page may navigate to, and the user.
 */
@Parcelize
class DirectUrlArgs(
    private val url: String,
    private val allowedCookies: List<String>?,
    private val allowedUrls: List<String>?,
    private val userContext: UserContext?,
) : Parcelable {

    fun getUrl(): String = url

    fun getAllowedUrls(): List<String>? = allowedUrls

    /**
     * The host of the URL, which the page may always navigate within.
     */
    fun getHost(): String? = Uri.parse(url).host

    fun getUserContext(): UserContext? = userContext
}
