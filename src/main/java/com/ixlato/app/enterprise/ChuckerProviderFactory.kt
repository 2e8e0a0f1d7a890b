package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.debug.ChuckerProvider
import com.ixlato.app.enterprise.debug.ChuckerProviderImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val ChuckerProviderFactory: (
    Scope,
    ParametersHolder
) -> ChuckerProvider = { scope: Scope, _: ParametersHolder ->
    ChuckerProviderImpl(scope.androidContext())
}
