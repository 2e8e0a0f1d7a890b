/*
 * Serializable holder for an immutable list of Summary values that defaults to empty, so a fresh
 * instance needs no arguments.
 */
package com.ixlato.lib.patientSimplifier.domain.model

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.serialization.Serializable

@Serializable
data class PastSummaries(
    @Serializable(with = PersistentListSerializer::class)
    val summaries: PersistentList<Summary> = persistentListOf(),
)
