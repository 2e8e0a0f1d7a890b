/*
 * Moshi JSON qualifier, retained at runtime so Moshi can find it by reflection.
 */
package com.ixlato.lib.milton.common.badge

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class BadgeStyleOrientationHorizontal
