/*
 * Declares a runtime-retained Moshi qualifier annotation named CommonBadgeType.
 */
package com.ixlato.lib.milton.common.badge

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class CommonBadgeType
