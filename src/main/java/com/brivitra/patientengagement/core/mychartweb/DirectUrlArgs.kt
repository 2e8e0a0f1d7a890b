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
    val url: String,
    val allowedCookies: List<String>?,
    val allowedUrls: List<String>?,
    val userContext: UserContext?,
) : Parcelable {

    /** The host of the URL, which the page may always navigate within. */
    val host: String?
        get() = Uri.parse(url).host
}
