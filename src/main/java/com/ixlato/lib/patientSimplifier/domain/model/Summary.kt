/*
 * Holds one serializable summary whose fields all default to null, so missing keys still decode;
 * date stays as raw text.
 */
package com.ixlato.lib.patientSimplifier.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Summary(
    var title : String? = null,
    var summary : String? = null,
    var type: SummaryType? = null,
    var date: String? = null,
)
