/*
 * Supplies the meal plans library with the API base URL, read from ApiProvider on each call.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.mealplans.MealPlansProvider

class MealPlansProviderImpl(
    private val apiProvider: ApiProvider
) : MealPlansProvider {

    override fun getBaseUrl(): String {
        return apiProvider.baseUrl
    }
}
