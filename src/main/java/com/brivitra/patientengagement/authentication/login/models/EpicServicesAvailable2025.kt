/*
 * Names two flags, bits 1 and 8, of its own Long mask; a mask of 9 decodes to both.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2025(override val value: Long) : IFeatureBit {
    MYCHART_EPIC_FUN_FACTS(1),
    MYCHART_PREVIEW_FEATURES(8);

    companion object : FeatureBit<EpicServicesAvailable2025>(entries)
}
