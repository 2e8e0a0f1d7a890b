/*
 * Ties a class or property to a FeatureFlag subtype and resolves that subtype to its registered
 * flag instance.
 */
package com.ixlato.lib.milton.flags

import com.ixlato.lib.milton.shared.common.flags.FeatureFlag
import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

@JsonQualifier
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class FeatureFlagged(val feature: KClass<out FeatureFlag>)

val FeatureFlagged.featureFlag: FeatureFlag?
    get() = feature.flag

/**
 * Exact runtime-class match; null when allValues holds no instance of this class.
 */
val KClass<out FeatureFlag>.flag: FeatureFlag?
    get() = FeatureFlag.allValues.find { it::class == this }
