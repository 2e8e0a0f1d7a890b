/*
 * Koin ScopeCallback whose only work is to complete a captured CompletableJob when its scope
 * closes.
 */
package com.ixlato.app.enterprise

import kotlinx.coroutines.CompletableJob
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeCallback

/**
 * This ScopeCallback gets called when the associated scope is closed.
 * It marks the draftStateJob complete, which ends the coroutine scope used by the
 * DraftStateInterceptor.
 */
class DraftStateScopeCallback internal constructor(
        private val draftStateJob: CompletableJob
) : ScopeCallback {

    override fun onScopeClose(scope: Scope) {
        // The scope argument is not read, because the Job was fixed at construction.
        draftStateJob.complete()
    }
}
