/*
 * Koin definition supplying a DebugProvider whose isDebugBuild returns false on every call,
 * independent of scope, parameters or build configuration.
 */
package com.ixlato.app.enterprise

import com.ixlato.lib.milton.common.debug.DebugProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DebugProviderDefinition : Function2<Scope, ParametersHolder, DebugProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DebugProvider {
        return object : DebugProvider {
            override val isDebugBuild: Boolean = false
        }
    }
}
