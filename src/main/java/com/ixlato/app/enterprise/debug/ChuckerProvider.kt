/*
 * Contract for observing a single on/off Chucker setting as a flow and persisting it.
 */
package com.ixlato.app.enterprise.debug

import kotlinx.coroutines.flow.Flow

interface ChuckerProvider {
    val isEnabledFlow: Flow<Boolean>
    suspend fun setEnabled(isEnabled: Boolean)
}
