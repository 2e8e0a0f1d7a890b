/*
 * Koin definition that adapts EpicIdleTimerManager to the MyChartIdleTimerResetter interface.
 */
package com.ixlato.app.enterprise

import com.ixlato.lib.milton.mychart.MyChartIdleTimerResetter
import com.ixlato.lib.milton.setu.EpicIdleTimerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MyChartIdleTimerResetterDefinition : Function2<Scope, ParametersHolder, MyChartIdleTimerResetter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MyChartIdleTimerResetter {
        // Resolved once when the definition runs and captured by the anonymous object, so reset
        // calls never go back to the scope. Each reset just forwards to resetTimer.
        val manager = scope.get<EpicIdleTimerManager>()
        return object : MyChartIdleTimerResetter {
            override fun reset() {
                manager.resetTimer()
            }
        }
    }
}
