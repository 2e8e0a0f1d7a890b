/*
 * Builds a paged list of meditation categories by plugging a category-fetching source into the
 * generic PaginationModel. For each page, the source calls the API with the page number and the
 * Params flag, then wraps the reply as a LoadResult whose hasNext tells the model whether more
 * pages follow.
 */
package com.ixlato.lib.meditations.ui.paging

import com.ixlato.lib.meditations.api.MeditationsApiService
import com.ixlato.lib.meditations.api.model.MeditationsCategory
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.paging.RxPagingSource
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * The default paging source is built from this same apiService. Because schedulerForLock has no
 * default and comes last, callers that skip the defaults must pass it by name.
 */
class MeditationCategoriesPaginationModel(private val apiService: MeditationsApiService,
                                          pagerConfig: PaginationConfig = DEFAULT_CONFIG,
                                          rxPagingSource: RxPagingSource<MeditationsCategory,
                                                  Params> =
                                                  MeditationsCategoriesPagingSource(apiService),
                                          schedulerForLock: Scheduler) :
        PaginationModel<MeditationsCategory, MeditationCategoriesPaginationModel.Params>(pagerConfig,
                rxPagingSource,
                schedulerForLock) {

  private class MeditationsCategoriesPagingSource(private val apiService: MeditationsApiService)
    : RxPagingSource<MeditationsCategory, Params>()
  {

    override fun loadSingle(pageNum: Int, otherParams: Params): Single<LoadResult<MeditationsCategory, Params>> {
      return apiService.getCategories(otherParams.includeExercises, pageNum)
              .map {
                // The pageNum and Params are passed back unchanged, so the result records its own
                // page and the next load keeps the same includeExercises value.
                LoadResult(it.data, pageNum, hasNext = it.hasNext, params = otherParams)
              }
    }

  }

  data class Params(val includeExercises: Boolean)

  companion object {
    /**
     * This shared config is used only when the caller passes no pagerConfig.
     */
    private val DEFAULT_CONFIG = PaginationConfig(20, 1)
  }
}
