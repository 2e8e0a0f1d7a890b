/*
 * Declares a single base URL string that implementers must supply.
 */
package com.ixlato.lib.patientSimplifier

interface PatientSimplifierProvider {
    val baseUrl: String
}
