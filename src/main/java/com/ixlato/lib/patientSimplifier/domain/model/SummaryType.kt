/*
 * Values a Summary can carry in its type field, DOCUMENT or NUTRITION.
 */
package com.ixlato.lib.patientSimplifier.domain.model

enum class SummaryType {
    DOCUMENT,
    NUTRITION,
}
