/*
 * Contract for stored API settings: base URL, auth token, language, key and the portal's SAML
 * sign-in page, plus a URL check and a full reset.
 */
package com.ixlato.app.enterprise.api

import com.ixlato.lib.milton.shared.common.SharedApiProvider

interface ApiProvider : SharedApiProvider {

    fun isWhiteListedUrl(url: String): Boolean

    override var baseUrl: String

    var authToken: String?
    var acceptLanguage: String?
    var apiKey: String
    var myChartSamlAuthUrl: String
    fun clear()
}
