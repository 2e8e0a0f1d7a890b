/*
 * Creates a DhLifecycleTracker with no dependencies; AppLinkHandlerSingle resolves this type from
 * the scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.lib.component.DhLifecycleTracker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DhLifecycleTrackerSingle : Function2<Scope, ParametersHolder, DhLifecycleTracker> {

	/**
	 * Nothing is read from the scope, so building this tracker cannot fail on a missing
	 * definition.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = DhLifecycleTracker()

}
