package com.brivitra.patientengagement.authentication.login.models

/**
 * A server feature flag: one bit of an EpicServicesAvailable<year> mask.
 */
sealed interface IFeatureBit {
    /** The flag's bit in its year's mask. */
    val value: Long
}
