/*
 * Supplies Koin with a SegmentedViewProvider, built as a SegmentedViewProviderImpl over the
 * scope's ApiProvider.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.SegmentedViewProviderImpl
import com.ixlato.lib.segmentedView.SegmentedViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The Function2<Scope, ParametersHolder, T> shape is what Koin's definition lambda
 * Scope.(ParametersHolder) -> T compiles to, so this object can be passed where such a lambda is
 * expected.
 */
internal object SegmentedViewProviderSingle : Function2<Scope, ParametersHolder, SegmentedViewProvider> {

	override fun invoke(scope: Scope, parameters: ParametersHolder) = SegmentedViewProviderImpl(scope.get<ApiProvider>())

}
