/*
 * Marks actions that resolve asynchronously to a flow and report an empty analytics bundle.
 */
package com.ixlato.lib.common.action

import android.os.Bundle
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface BridgingCommonAction: CommonAction {
    @get:CheckReturnValue
    val flow: Single<Mvvm.Flow>

    override val analyticsBundle: Bundle
        get() = Bundle.EMPTY
}
