/*
 * Three levels declared EASY, MEDIUM, HARD; ordinal and compareTo follow that order.
 */
package com.ixlato.lib.patientSimplifier.domain.model

enum class SummaryLevel {
    EASY,
    MEDIUM,
    HARD,
}
