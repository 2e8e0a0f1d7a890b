/*
 * Hooks a Koin scope's close event to a CompletableJob, so the lifetime of coroutines launched
 * under that Job is bounded by the scope.
 */
package com.ixlato.app.enterprise

import kotlinx.coroutines.CompletableJob
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeCallback

/**
 * This ScopeCallback gets called when the associated scope is closed.
 * It marks the healthRecordAuthStatusJob complete, which ends the coroutine scope used by the
 * HealthRecordAuthStatusInterceptor.
 */
class HealthRecordAuthStatusScopeCallback internal constructor(
    private val healthRecordAuthStatusJob: CompletableJob
) : ScopeCallback {

    override fun onScopeClose(scope: Scope) {
        // A repeated close has no further effect, because complete() returns false on a job that
        // is already completing or completed.
        healthRecordAuthStatusJob.complete()
    }
}
