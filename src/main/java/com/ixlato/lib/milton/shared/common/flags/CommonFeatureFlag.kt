/*
 * Combines a flag, an optional saved override and the app's version into one view. Both versions
 * become strings for display, and enabled prefers the saved value.
 */
package com.ixlato.lib.milton.shared.common.flags

import com.ixlato.lib.milton.shared.common.SemVer

/**
 * A data object to represent not only the flag and its current threshold [version] but also whether it is [enabled].
 *
 * @property flag The individual feature flag that this object represents.
 * @property appVersion The version of the app that this flag is being used in.
 * @property savedFeatureFlag The saved feature flag that this object represents.
 */
data class CommonFeatureFlag(
    val savedFeatureFlag: SavedFeatureFlag?,
    val flag: FeatureFlag,
    private val appSemVer: SemVer,
) {
    val appVersion = appSemVer.toString()
    val version = flag.semVer.toString()
    /**
     * A saved entry always wins, so a saved false keeps a flag off even when the app version meets
     * its threshold. Without one, the result comes from comparing the app version with the flag's
     * threshold.
     */
    val enabled: Boolean = savedFeatureFlag?.enabled ?: appSemVer.isGreaterThanOrEqualTo(flag.semVer)
}
