/*
 * Defines the after-login outcomes as a closed, parcelable set so one can travel in an Intent or
 * Bundle.
 */
package com.ixlato.lib.common.action

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class MyChartPostLoginAction : Parcelable {
    @Parcelize
    object EpicSpringboard : MyChartPostLoginAction()

    @Parcelize
    data class EpicDeepLink(val epicDeepLink: String) : MyChartPostLoginAction()

    @Parcelize
    data class Gemini(val isInitialScreen: Boolean) : MyChartPostLoginAction()

    companion object {
        /**
         * Fallback the URI parser returns whenever the action is absent, unknown or incomplete.
         */
        val DEFAULT = Gemini(isInitialScreen = false)
    }
}
