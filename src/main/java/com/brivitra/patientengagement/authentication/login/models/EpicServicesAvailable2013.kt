package com.brivitra.patientengagement.authentication.login.models

/**
 * Enum representation of feature bit flags.
 */
enum class EpicServicesAvailable2013(override val value: Long) : IFeatureBit {
    /**
     * Value 1 is the lowest bit of this year's feature mask.
     */
    HealthAdvisoriesSorted(1);

    companion object : FeatureBit<EpicServicesAvailable2013>(entries)
}
