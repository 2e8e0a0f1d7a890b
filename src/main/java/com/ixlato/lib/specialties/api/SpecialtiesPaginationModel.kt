/*
 * Pages the specialty list by building on PaginationModel, which by default loads through
 * SpecialtiesPaginationSource. ApiSearchParams carries the filter set and screen settings to every
 * page load. getSavedState writes the paging state into a Bundle under private keys, and
 * setSavedState reads those same keys back, so the two methods must stay in step.
 */
package com.ixlato.lib.specialties.api

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixlato.lib.component.utils.putParcelableList
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.paging.RxPagingSource
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.specialties.api.response.SpecialtiesLayoutResponse
import io.reactivex.Scheduler
import kotlinx.parcelize.Parcelize

/**
 * The default paging source is built from the same apiService, so the model and its source share
 * one service. DEFAULT_CONFIG applies when the caller passes no config.
 */
class SpecialtiesPaginationModel(
  private val apiService: SpecialtiesApiService,
  pagerConfig: PaginationModel.PaginationConfig = DEFAULT_CONFIG,
  rxPagingSource: RxPagingSource<CommonLazyItem, ApiSearchParams> =
      SpecialtiesPaginationSource(apiService),
  schedulerForLock: Scheduler
) : PaginationModel<CommonLazyItem, SpecialtiesPaginationModel.ApiSearchParams>(
    pagerConfig, rxPagingSource, schedulerForLock
) {
  /**
   * Stores the current paging state in a bundle; restore it with [setSavedState].
   */
  fun getSavedState() = Bundle().apply {
    // setSavedState reads this list back with getParcelableArrayList under the same key.
    putParcelableList(saved_state_data, data)
    putInt(saved_state_current_Page, currentPage)
    putInt(saved_state_next_Page, nextPage)
    putBoolean(saved_state_has_next_Page, hasNextPage)
    putLong(saved_state_delay_unlock_millis, delayUnlockMillis)
    // lastParam may be null; on restore, getParcelable then returns null.
    putParcelable(saved_state_last_param, lastParam)
  }

  fun setSavedState(bundle: Bundle) {
    // API 33 and later use the typed overload. Older releases fall back to the deprecated untyped
    // call.
    val savedData: List<CommonLazyItem>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      bundle.getParcelableArrayList(saved_state_data, CommonLazyItem::class.java)
    } else {
      @Suppress("DEPRECATION")
      bundle.getParcelableArrayList(saved_state_data)
    }
    val lastSavedParam: ApiSearchParams? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      bundle.getParcelable(saved_state_last_param, ApiSearchParams::class.java)
    } else {
      // The safe cast turns a value of any other type into null instead of throwing.
      @Suppress("DEPRECATION")
      bundle.getParcelable<Parcelable>(saved_state_last_param) as? ApiSearchParams
    }
    // A key that is missing reads as the Bundle default: 0 for the page ints and delay, and false
    // for hasNextPage. A bundle that getSavedState did not write therefore restores as page 0 with
    // no next page.
    setSavedState(
        savedData,
        bundle.getInt(saved_state_current_Page),
        bundle.getInt(saved_state_next_Page),
        bundle.getBoolean(saved_state_has_next_Page),
        bundle.getLong(saved_state_delay_unlock_millis),
        lastSavedParam
    )
  }

  @Parcelize
  data class ApiSearchParams(
    val query: Set<FilterParamValue>,
    val screen: SpecialtiesLayoutResponse.ScreenSettings?
  ) : Parcelable

  companion object {
    /**
     * These keys are private, so only getSavedState and setSavedState use them.
     */
    private const val saved_state_data = "saved_state_data"
    private const val saved_state_current_Page = "saved_state_current_Page"
    private const val saved_state_next_Page = "saved_state_next_Page"
    private const val saved_state_has_next_Page = "saved_state_has_next_Page"
    private const val saved_state_delay_unlock_millis = "saved_state_delay_unlock_millis"
    private const val saved_state_last_param = "saved_state_last_param"

    private val DEFAULT_CONFIG: PaginationModel.PaginationConfig = PaginationModel.PaginationConfig(20, 1)
  }
}
