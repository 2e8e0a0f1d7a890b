/*
 * Builds a paged list of meditation exercises the same way: a private source turns each page
 * request into a getExercises call for one category and maps the reply to a LoadResult. The model
 * relies on that result's hasNext and echoed Params to keep loading pages.
 */
package com.ixlato.lib.meditations.ui.paging

import com.ixlato.lib.meditations.api.MeditationsApiService
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.paging.RxPagingSource
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * The default source reuses this apiService. schedulerForLock has no default and follows the
 * defaulted parameters, so it must be named when they are skipped.
 */
class MeditationExercisesPaginationModel(private val apiService: MeditationsApiService,
                                         pagerConfig: PaginationConfig = DEFAULT_CONFIG,
                                         rxPagingSource: RxPagingSource<MeditationsExercise,
                                                 Params> =
                                                 MeditationExercisesPagingSource(apiService),
                                         schedulerForLock: Scheduler) :
        PaginationModel<MeditationsExercise, MeditationExercisesPaginationModel.Params>(pagerConfig,
                rxPagingSource,
                schedulerForLock) {

  private class MeditationExercisesPagingSource(private val apiService: MeditationsApiService)
    : RxPagingSource<MeditationsExercise, Params>()
  {

    override fun loadSingle(pageNum: Int, otherParams: Params): Single<LoadResult<MeditationsExercise, Params>> {
      return apiService.getExercises(otherParams.categoryId, pageNum)
              .map {
                // The pageNum and Params are echoed back unchanged, so later pages stay in the
                // same category.
                LoadResult(it.data, pageNum, hasNext = it.hasNext, params = otherParams)
              }
    }
  }

  /**
   * categoryId defaults to null, and a null value is handed straight to getExercises.
   */
  data class Params(val categoryId: String? = null)

  companion object {
    private val DEFAULT_CONFIG = PaginationConfig(20, 1)
  }
}
