/*
 * Builds the AppLinkHandler from a lifecycle tracker, a CommonActionHandler and the Android
 * context; the tracker is the same type that DhLifecycleTrackerSingle constructs.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.AppLinkHandler
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.component.DhLifecycleTracker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppLinkHandlerSingle : Function2<Scope, ParametersHolder, AppLinkHandler> {

	/**
	 * DhLifecycleTracker and CommonActionHandler must both be resolvable in this scope, and
	 * androidContext() requires Koin to have been started with a context.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = AppLinkHandler(
		lifecycleTracker = scope.get<DhLifecycleTracker>(),
		commonActionHandler = scope.get<CommonActionHandler>(),
		context = scope.androidContext()
	)

}
