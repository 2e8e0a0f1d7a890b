/*
 * Defines six feature bits, each a distinct power of two from 1 to 32, and passes its entries to
 * the FeatureBit companion.
 */
package com.brivitra.patientengagement.authentication.login.models

/**
 * Enum representation of feature bit flags.
 */
enum class EpicServicesAvailable2014(override val value: Long) : IFeatureBit {
    CustomFeatures(1),
    PatientEnteredFlowsheets(2),
    GetMedications(4),
    AutoWaitList(8),
    Insurance(16),
    GoogleFitMultiRow(32);

    companion object : FeatureBit<EpicServicesAvailable2014>(entries)
}
