package com.brivitra.patientengagement.authentication.login.models

/**
 * Enum representation of feature bit flags.
 */
enum class EpicServicesAvailable2012(override val value: Long) : IFeatureBit {
    BillingServices(1);

    /**
     * The companion gives lookup over all entries through FeatureBit.
     */
    companion object : FeatureBit<EpicServicesAvailable2012>(entries)
}
