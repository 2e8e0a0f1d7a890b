/*
 * Declares the segmented-view repository interface, which has no members.
 */
package com.ixlato.lib.segmentedView.api

interface SegmentedViewRepository {
}
