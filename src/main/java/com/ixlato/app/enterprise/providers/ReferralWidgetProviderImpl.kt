/*
 * Gives the referral widget library the ApiProvider's base URL, read on each access, and a
 * production flag fixed at construction.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.referralWidget.ReferralWidgetProvider

class ReferralWidgetProviderImpl(
    private val apiProvider: ApiProvider,
    override val isProdEnv: Boolean,
) : ReferralWidgetProvider {
    override val baseUrl: String
        get() = apiProvider.baseUrl
}
