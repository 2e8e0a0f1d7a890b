/*
 * Declares the fixed set of feature flags. Each has a key, a description and a major.minor.patch
 * threshold that is turned into a SemVer. The private constructor limits flags to the objects
 * declared here, and allValues lists them for code that walks every flag, so a new object must
 * also be added there.
 */
package com.ixlato.lib.milton.shared.common.flags

import com.ixlato.lib.milton.shared.common.SemVer

/**
 * A feature flag that controls the availability of a feature in the app.  It is set to a major, minor, and a
 * patch.
 *
 * Most feature flags can just be set to the version that matches when the feature rolls out for all users.  However,
 * it is possible from time to time that you need to just deploy to specific beta versions and make changes from there.
 */
sealed class FeatureFlag private constructor(val key: String, val description: String, val major: Int, val minor: Int, val patch: Int) {
    val semVer = SemVer(major, minor, patch)

    /**
     * With a major of 10000, this threshold sits far above the 9.9.0 used by the other flags.
     */
    object Test : FeatureFlag("test_feature", "Used for testing related to feature flags", 10000, 1, 0)

    object ProvidersUIUpdates : FeatureFlag(
        "providers_ui_updates",
        "The updated UI for the Providers/Doctors feature.",
        9,
        9,
        0
    )

    object LocationsUIUpdates : FeatureFlag(
        "locations_ui_updates",
        "The updated UI for the Locations feature.",
        9,
        9,
        0
    )

    companion object {
        // Built lazily on first access, so the nested objects are not read while the companion is
        // being initialised.
        val allValues : List<FeatureFlag> by lazy {
            listOf(
                Test,
                ProvidersUIUpdates,
                LocationsUIUpdates,
            )
        }
    }
}
