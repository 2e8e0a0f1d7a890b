/*
 * Koin definition that exposes MealPlansProviderImpl as a MealPlansProvider. Its sole constructor
 * argument is resolved by type from the scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.providers.MealPlansProviderImpl
import com.ixlato.lib.mealplans.MealPlansProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MealPlansProviderDefinition : Function2<Scope, ParametersHolder, MealPlansProvider> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MealPlansProvider {
        return MealPlansProviderImpl(scope.get())
    }
}
