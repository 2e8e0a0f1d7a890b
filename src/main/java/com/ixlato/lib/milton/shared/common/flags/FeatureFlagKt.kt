/*
 * Adds named Boolean shortcuts on SharedFeatureFlagsRepository. Each one passes a single
 * FeatureFlag object to featureFlag, so callers never name the flag themselves.
 */
package com.ixlato.lib.milton.shared.common.flags

/**
 * Simply returns whether or not the [test] feature flag is enabled.
 *
 * @return `true` if the [FeatureFlag.Test] flag is enabled, `false` otherwise.
 *
 * @property [this] The [SharedFeatureFlagsRepository] that this function is being used on.
 * @property [FeatureFlag.Test] the feature flag that is being checked.
 *
 * @see SharedFeatureFlagsRepository.featureFlag
 */

val SharedFeatureFlagsRepository.test: Boolean
    get() = featureFlag(FeatureFlag.Test)

/**
 * Follows the same pattern as test, returning whatever featureFlag gives for the
 * LocationsUIUpdates object.
 */
val SharedFeatureFlagsRepository.locationUIUpdates: Boolean
    get() = featureFlag(FeatureFlag.LocationsUIUpdates)

/**
 * Whether or not we should enable the new Providers UI Updates.
 *
 * @return `true` if the [FeatureFlag.ProvidersUIUpdates] flag is enabled, `false` otherwise.
 */
val SharedFeatureFlagsRepository.providersUIUpdates: Boolean
    get() = featureFlag(FeatureFlag.ProvidersUIUpdates)
