/*
 * Provides the Mvvm.ErrorHandler as an AppMvvmErrorHandler built from the Android context that
 * Koin was started with.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.AppMvvmErrorHandler
import com.ixlato.lib.mvvm.Mvvm
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MvvmErrorHandlerSingle : Function2<Scope, ParametersHolder, Mvvm.ErrorHandler> {

	/**
	 * androidContext() throws if Koin has no Android context registered, so this handler cannot be
	 * built without one.
	 */
	override fun invoke(scope: Scope, parameters: ParametersHolder) = AppMvvmErrorHandler(scope.androidContext())

}
