/*
 * Declares the base URL string that implementers must supply.
 */
package com.ixlato.lib.segmentedView

interface SegmentedViewProvider {
    val baseUrl: String
}
