/*
 * Links a coroutine Job's lifetime to a Koin scope by completing the Job from the scope's close
 * callback.
 */
package com.ixlato.app.enterprise

import kotlinx.coroutines.CompletableJob
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeCallback

/**
 * This ScopeCallback gets called when the associated scope is closed.
 * It marks the chuckerJob complete, which ends the coroutine scope used by the
 * AppChuckerInterceptor.
 */
class ChuckerScopeCallback internal constructor(
    private val chuckerJob: CompletableJob
) : ScopeCallback {

    override fun onScopeClose(scope: Scope) {
        // complete() lets running children finish instead of cancelling them.
        chuckerJob.complete()
    }
}
