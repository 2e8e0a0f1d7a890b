/*
 * Declares a single-method contract for turning a URI into segmented-view parameters.
 */
package com.ixlato.lib.segmentedView.data

import android.net.Uri
import com.ixlato.lib.segmentedView.api.SegmentedResponse

fun interface SegmentedViewUrlParser {
  fun parseUri(uri: Uri): SegmentedResponse
}
