package com.brivitra.patientengagement.authentication.login.models

/**
 * Enum representation of feature bit flags.
 */
enum class EpicServicesAvailable2011(override val value: Long) : IFeatureBit {
    /**
     * Each value is a single bit that can be tested in the server's feature mask.
     */
    TestResultDetailsWithAddenda(1);

    companion object : FeatureBit<EpicServicesAvailable2011>(entries)
}
