/*
 * Koin definition that always hands out the DhTrackerSingleton object for DhTracker, so every
 * injection site shares one tracker whatever the scope or parameters.
 */
package com.ixlato.app.enterprise

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DhTrackerDefinition : Function2<Scope, ParametersHolder, DhTracker> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DhTracker {
        return DhTrackerSingleton
    }
}
