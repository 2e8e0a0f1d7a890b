/*
 * Parcelable holder for a meal plan image's URLs at four sizes, which Moshi maps from the JSON
 * keys preview, small, medium and large; any of them may be null.
 */
package com.ixlato.lib.mealplans.api.responses

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class MealPlanImage(
  @Json(name = "preview") val previewUrl: String? = null,
  @Json(name = "small") val smallSizeUrl: String? = null,
  @Json(name = "medium") val mediumSizeUrl: String? = null,
  @Json(name = "large") val largeSizeUrl: String? = null,
) : Parcelable
