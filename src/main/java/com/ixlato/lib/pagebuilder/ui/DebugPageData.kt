/*
 * Carries a named page through a parcel and exposes a debug flow built from itself.
 */
package com.ixlato.lib.pagebuilder.ui

import android.os.Parcelable
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class DebugPageData(
  val fileName: String,
  val page: PageBuilderPage
) : Parcelable {
  /**
   * This property is left out of the parcel and rebuilt by the constructor after unparcelling.
   */
  @IgnoredOnParcel
  val flow: Mvvm.Flow = PageBuilderFragment.DebugFlow(this)
}
