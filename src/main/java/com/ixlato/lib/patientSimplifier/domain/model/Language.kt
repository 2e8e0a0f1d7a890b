/*
 * Closed set of the four languages the domain model can represent.
 */
package com.ixlato.lib.patientSimplifier.domain.model

enum class Language {
    ENGLISH,
    SPANISH,
    FARSI,
    MANDARIN,
}
