/*
 * Reports whether a Uri's authority equals NutritionSimplifierAppLink.AUTHORITY, compared
 * case-sensitively.
 */
@file:JvmName("NutritionSimplifierAppLinkKt")

package com.ixlato.lib.patientSimplifier.links

import android.net.Uri

fun Uri.isNutritionSimplifier() =
    authority.equals(NutritionSimplifierAppLink.AUTHORITY)
