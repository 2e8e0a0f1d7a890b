package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.debug.DraftStateProvider
import com.ixlato.app.enterprise.debug.DraftStateProviderImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Custom declaration for DI graph. */
@Suppress("FunctionName")
internal val DraftStateProviderFactory: (
    Scope,
    ParametersHolder
) -> DraftStateProvider = { scope: Scope, _: ParametersHolder ->
    DraftStateProviderImpl(scope.androidContext())
}
