/*
 * Defines three feature bits with values 1, 2 and 4, one bit each, and hands its entries to
 * FeatureBit.
 */
package com.brivitra.patientengagement.authentication.login.models

/**
 * Enum representation of feature bit flags.
 */
enum class EpicServicesAvailable2015(override val value: Long) : IFeatureBit {
    MobileOptimizedWeb(1),
    CheckMessageReply(2),
    NonPatientBilling(4);

    companion object : FeatureBit<EpicServicesAvailable2015>(entries)
}
