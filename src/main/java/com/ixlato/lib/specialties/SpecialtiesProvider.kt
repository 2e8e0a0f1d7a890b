/*
 * Contract for supplying a base URL string to the Specialties code.
 */
package com.ixlato.lib.specialties

interface SpecialtiesProvider {
    val baseUrl: String
}
