/*
 * Implements the repository interface, keeping the given API service in a private property.
 */
package com.ixlato.lib.segmentedView.api

class SegmentedViewRepositoryImpl(
    private val apiService: SegmentedViewApiService,
) : SegmentedViewRepository {

}
