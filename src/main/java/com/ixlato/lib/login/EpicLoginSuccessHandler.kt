/*
 * Declares a contract where handleDeepLink hands its result to caller-supplied callbacks instead
 * of returning it, and onSuccessfulLoginComplete lets observers react once login finishes.
 */
package com.ixlato.lib.login

import android.content.Intent
import com.ixlato.lib.common.action.MyChartPostLoginAction
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Observable

/**
 * Handles the process of logging into EpicMyChart, briefly:
 * - Handle a deep link attempting to go to MyChart
 * - Emit after a successful login
 * - Navigate to the desired screen after login completes
 */
interface EpicLoginSuccessHandler {
    fun handleDeepLink(
        postLoginAction: MyChartPostLoginAction,
        flowHandler: (flow: Mvvm.Flow) -> Unit,
        intentHandler: (intent: Intent) -> Unit
    )

    /**
     * Emits Unit, so only the event carries meaning.
     */
    val onSuccessfulLoginComplete: Observable<Unit>
}
