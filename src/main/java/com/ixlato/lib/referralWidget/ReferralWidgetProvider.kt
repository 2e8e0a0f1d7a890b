package com.ixlato.lib.referralWidget

/**
 * Provides configuration for the referral widget
 */
interface ReferralWidgetProvider {
    /**
     * [String] of the base url
     */
    val baseUrl: String

    /**
     * boolean to determine whether using the prod env, false if dev(local) env
     */
    val isProdEnv: Boolean
}
