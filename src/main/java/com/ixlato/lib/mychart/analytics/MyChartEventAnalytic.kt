/*
 * Defines the login-screen analytics events for DhTracker. Each subclass fixes the event name that
 * getDuetName returns, and only ButtonTapped overrides getFirebaseData, supplying its
 * CommonAction's analytics bundle.
 */
package com.ixlato.lib.mychart.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap

sealed class MyChartEventAnalytic(
    private val analyticName: String
) : DhTracker.Event() {

    object LogInTapped: MyChartEventAnalytic("login_tap_login")
    object ForgotTapped : MyChartEventAnalytic("login_tap_forgot")
    object ForgotUsernameTapped : MyChartEventAnalytic("login_tap_forgot_username")
    object ForgotPasswordTapped : MyChartEventAnalytic("login_tap_forgot_password")
    object SignedIn : MyChartEventAnalytic("login_signed_in")
    object BiometricLoginTapped : MyChartEventAnalytic("login_tap_biometrics")
    object PasscodeLoginTapped : MyChartEventAnalytic("login_tap_passcode")

    data class ButtonTapped(
        private val commonAction: CommonAction
    ): MyChartEventAnalytic(
        analyticName = "login_tap_button"
    ) {

        /**
         * The action decides what goes in the bundle, so every button tap shares one event name
         * and differs only in this data.
         */
        override val firebaseData: Bundle get() {
            return commonAction.analyticsBundle
        }


    }

    override val duetName: String get() {
        return analyticName
    }

    /**
     * Goes through getFirebaseData, so for ButtonTapped the Duet payload is the action bundle
     * turned into a string.
     */
    override val duetData: String? get() {
        return firebaseData.getStringifiedMap()
    }
}
