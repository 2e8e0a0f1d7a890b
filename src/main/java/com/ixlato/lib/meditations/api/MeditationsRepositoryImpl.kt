/*
 * Implements the repository by delegating each call to MeditationsApiService. Single-item calls
 * pass straight through. List calls request page 1 and unwrap the response's data list.
 */
package com.ixlato.lib.meditations.api

import com.ixlato.lib.meditations.api.model.MeditationsBackgroundTrack
import com.ixlato.lib.meditations.api.model.MeditationsCategory
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.api.model.MeditationsPromo
import io.reactivex.Single

class MeditationsRepositoryImpl(private val apiService: MeditationsApiService) : MeditationsRepository {

  override fun getPromo(): Single<MeditationsPromo> = apiService.getPromo()

  override fun getFeaturedCategory(): Single<MeditationsCategory?> = apiService.getFeaturedCategory()

  /**
   * Only the first page, at the default size of 20, is requested. With 45 categories on the
   * server, 20 are emitted. A body without data yields an empty list.
   */
  override fun getCategories(): Single<List<MeditationsCategory>> =
      apiService.getCategories(includeExercises = false, page = 1).map { it.data }

  override fun getCategory(id: String): Single<MeditationsCategory> = apiService.getCategory(id)

  override fun getExercises(categoryId: String): Single<List<MeditationsExercise>> =
      apiService.getExercises(categoryId = categoryId, page = 1).map { it.data }

  override fun getBackgroundTracks(): Single<List<MeditationsBackgroundTrack>> =
      apiService.getBackgroundTracks()
}
