/*
 * Exposes the API base URL to the Specialties library by delegating to ApiProvider.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.specialties.SpecialtiesProvider

/**
 * The [SpecialtiesProviderImpl] class is used for providing the api base url for the
 * Specialties library
 */
class SpecialtiesProviderImpl(
    private val apiProvider: ApiProvider
) : SpecialtiesProvider {

    /**
     * A getter rather than a stored value, so each read returns apiProvider's current baseUrl.
     */
    override val baseUrl: String
        get() = apiProvider.baseUrl
}
