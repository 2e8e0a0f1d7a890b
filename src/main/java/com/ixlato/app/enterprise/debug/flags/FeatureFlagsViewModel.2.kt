/*
 * Converts CommonFeatureFlag objects, singly or as a whole list in order, into DisplayFeatureFlag
 * values that keep the key, version, description and enabled state.
 */
package com.ixlato.app.enterprise.debug.flags

import com.ixlato.lib.milton.shared.common.flags.CommonFeatureFlag

fun CommonFeatureFlag.toDisplay() = DisplayFeatureFlag(
    key = flag.key,
    version = version,
    description = flag.description,
    enabled = enabled,
)

fun List<CommonFeatureFlag>.toDisplay(): List<DisplayFeatureFlag> = map {
    it.toDisplay()
}
