/*
 * Koin definition for the MVP error handler, which logs every API throwable under the "MVP" tag
 * and maps it to one localized default message.
 */
package com.ixlato.app.enterprise

import com.ixlato.lib.mvp2.Mvp
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import timber.log.Timber

internal object ErrorHandlerDefinition : Function2<Scope, ParametersHolder, Mvp.ErrorHandler> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Mvp.ErrorHandler {
        return object : Mvp.ErrorHandler {
            /**
             * The throwable's type is never inspected, so every failure yields the same string.
             * The context is looked up from the scope on each error.
             */
            override fun onError(throwable: Throwable): String {
                Timber.tag("MVP").e(throwable, "Error with api")
                return scope.androidContext().getString(R.string.app_default_api_error)
            }
        }
    }
}
