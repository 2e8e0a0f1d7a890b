/*
 * Declares the segmented-view API service interface, which has no members.
 */
package com.ixlato.lib.segmentedView.api

interface SegmentedViewApiService {
}
