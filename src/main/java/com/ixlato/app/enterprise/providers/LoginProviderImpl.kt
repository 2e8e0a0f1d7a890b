/*
 * Gives the login library the API base URL, the stored SAML sign-in URL, and fixed app and MyChart
 * library version strings.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.login.LoginProvider

class LoginProviderImpl constructor(
    private val apiProvider: ApiProvider
) : LoginProvider {
    override val baseUrl: String
        get() = apiProvider.baseUrl

    /**
     * The stored SAML page setting; null, rather than an empty string, when it is empty.
     */
    override val myChartSamlAuthUrl: String?
        get() = apiProvider.myChartSamlAuthUrl.takeIf { it.isNotEmpty() }

    /**
     * Keeps only the text before the first hyphen, so a value such as 1.2.3-beta becomes 1.2.3. A
     * value without a hyphen is returned whole.
     */
    override val appVersion: String
        get() {
            val appVersion = "9.21.0.10128"
            return appVersion.split("-").first()
        }

    override val myChartLibraryVersion: String
        get() = "10.9.2"
}
