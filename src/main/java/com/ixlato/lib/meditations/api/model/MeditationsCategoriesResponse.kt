/*
 * One page of meditation categories with its page markers. The raw, possibly null list stays
 * private.
 */
package com.ixlato.lib.meditations.api.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode
import kotlin.collections.emptyList
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class MeditationsCategoriesResponse(
    @Json(name = "current_page")
    val currentPage: Int? = null,
    @Json(name = "last_page")
    val lastPage: Int? = null,
    @Json(name = "data")
    private val _data: List<MeditationsCategory>? = null
) : Parcelable {

  /**
   * This value is computed from _data, which is what gets parcelled.
   */
  @IgnoredOnParcel
  val data: List<MeditationsCategory> by lazy(LazyThreadSafetyMode.NONE) { _data ?: emptyList() }
  /**
   * The result is true only when items exist and this is not the last page. For example,
   * currentPage 1 and lastPage 3 give true, while lastPage 3 and currentPage 3 give false.
   */
  val hasNext: Boolean get() = (lastPage == null || lastPage != currentPage) && data.isNotEmpty()
}
