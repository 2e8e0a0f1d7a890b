/*
 * The sexes a simplifier profile can state.
 */
package com.ixlato.lib.patientSimplifier.domain.model

enum class Sex {
    MALE,
    FEMALE,
}
