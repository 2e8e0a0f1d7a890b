/*
 * Contract for observing a boolean as a flow and writing it from a suspend call.
 */
package com.ixlato.app.enterprise.debug

import kotlinx.coroutines.flow.Flow

interface DraftStateProvider {
    val readBoolean: Flow<Boolean>
    suspend fun writeBoolean(isEnabled: Boolean)
}
