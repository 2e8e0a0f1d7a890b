/*
 * Defines the fixed provider-login analytics events as singleton objects, each built with its own
 * event name, and reports them to DhTracker through the duetName and duetData overrides.
 */
package com.ixlato.lib.providerLogin.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.milton.getStringifiedMap

sealed class ProviderLoginAnalyticEvent(
        private val analyticName: String,
        private val message: String
) : DhTracker.Event() {

    object ProviderLoginViewed : ProviderLoginAnalyticEvent("provider_login_view", "provider login viewed")

    object ProviderLoginTapped : ProviderLoginAnalyticEvent("provider_login_tap_login", "provider login tapped")

    object ProviderLoginSignIn : ProviderLoginAnalyticEvent("provider_login_signed_in", "User successfully signed in")

    object ProviderLoginInviteCodeForgot : ProviderLoginAnalyticEvent("provider_login_invite_code_login_forgot", "User tapped Forgot Invite code button")

    object ProviderLoginNpiForgot : ProviderLoginAnalyticEvent("provider_login_npi_login_forgot", "User tapped NPI Forgot button")

    object ProviderLoginLearnMoreTapped : ProviderLoginAnalyticEvent("provider_login_tap_learn_more", "User tapped Learn more button")

    /**
     * Returns the first constructor argument, so ProviderLoginViewed reports provider_login_view.
     */
    override val duetName: String
        get() = analyticName

    /**
     * Recomputed on every read by stringifying firebaseData, so it reflects that value at read
     * time.
     */
    override val duetData: String?
        get() = getStringifiedMap(firebaseData)

}
