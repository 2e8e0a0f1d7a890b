/*
 * One stored override: a flag key and whether it is enabled.
 */
package com.ixlato.lib.milton.shared.common.flags

public data class SavedFeatureFlag(
    public val key: String,
    public val enabled: Boolean
)
