/*
 * Exposes the API base URL to the SegmentedView library by delegating to ApiProvider.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.segmentedView.SegmentedViewProvider

/**
 * The [SegmentedViewProviderImpl] class is used for providing the api base url for the
 * SegmentedView library
 */
class SegmentedViewProviderImpl(
    private val apiProvider: ApiProvider
) : SegmentedViewProvider {

    /**
     * A getter rather than a stored value, so each read returns apiProvider's current baseUrl.
     */
    override val baseUrl: String
        get() = apiProvider.baseUrl
}
