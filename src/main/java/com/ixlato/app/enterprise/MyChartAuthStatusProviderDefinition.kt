/*
 * Koin definition that creates MyChartAuthStatusProviderImpl from the application's Android
 * context instead of from another scope binding.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.MyChartAuthStatusProviderImpl
import com.ixlato.lib.login.MyChartAuthStatusProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MyChartAuthStatusProviderDefinition : Function2<Scope, ParametersHolder, MyChartAuthStatusProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MyChartAuthStatusProvider {
        // androidContext() throws if Koin was started without an Android context, so this
        // definition needs one registered.
        return MyChartAuthStatusProviderImpl(scope.androidContext())
    }
}
