/*
 * Contract for resolving any common action into a navigation flow asynchronously, and for
 * classifying internal app links.
 */
package com.ixlato.lib.common.action

import com.ixlato.lib.mvvm.Mvvm

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface CommonActionHandler {
    /**
     * The annotation flags callers that ignore the returned Single.
     */
    @CheckReturnValue
    fun getFlowForAction(
        action: CommonAction,
        name: String? = null,
    ): Single<Mvvm.Flow>
    fun isInAppLinkMyChart(action: CommonActionInternalAppLink): Boolean
}
