package com.ixlato.lib.specialties.api

import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paging.RxPagingSource
import com.ixlato.lib.specialties.api.response.SpecialtiesPageResponse
import com.ixlato.lib.specialties.model.getDisplayItems
import io.reactivex.Single

class SpecialtiesPaginationSource(
  private val apiService: SpecialtiesApiService
) : RxPagingSource<CommonLazyItem, SpecialtiesPaginationModel.ApiSearchParams>() {

  /**
   * Builds one page from the API response. The result carries the same params forward, and
   * prevPageNum is set to the page that was just loaded.
   */
  override fun loadSingle(
    pageNum: Int,
    otherParams: SpecialtiesPaginationModel.ApiSearchParams
  ): Single<LoadResult<CommonLazyItem, SpecialtiesPaginationModel.ApiSearchParams>> {
    // The request runs only when the returned Single is subscribed.
    val loaded: Single<SpecialtiesPageResponse> = apiService.getSpecialties(pageNum, otherParams.query)
    return loaded.map {
      LoadResult(
          items = it.getDisplayItems(otherParams.screen),
          currentPage = pageNum,
          hasNext = it.hasNext(),
          params = otherParams
      )
    }
  }

  /**
   * When both page numbers are present, more pages follow unless they are equal: current 2 with
   * last 5 gives true, and 5 with 5 gives false. Without them, any non-empty data counts as a
   * reason to try another page, while null or empty data gives false.
   */
  internal fun SpecialtiesPageResponse.hasNext(): Boolean {
    return if (currentPage != null && lastPage != null) {
      currentPage != lastPage
    } else {
      data?.isNotEmpty() ?: false
    }
  }
}
