/*
 * Read-only access to meditation content that hides paging, so list methods return plain lists
 * instead of paged responses. Every result is a Single, and @CheckReturnValue warns when a caller
 * drops it without subscribing.
 */
package com.ixlato.lib.meditations.api

import com.ixlato.lib.meditations.api.model.MeditationsBackgroundTrack
import com.ixlato.lib.meditations.api.model.MeditationsCategory
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.api.model.MeditationsPromo
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface MeditationsRepository {

  @CheckReturnValue
  fun getPromo(): Single<MeditationsPromo>

  @CheckReturnValue
  fun getFeaturedCategory(): Single<MeditationsCategory?>

  /**
   * Returns category summaries only, without their nested exercises.
   */
  @CheckReturnValue
  fun getCategories(): Single<List<MeditationsCategory>>

  @CheckReturnValue
  fun getCategory(id: String): Single<MeditationsCategory>

  @CheckReturnValue
  fun getExercises(categoryId: String): Single<List<MeditationsExercise>>

  @CheckReturnValue
  fun getBackgroundTracks(): Single<List<MeditationsBackgroundTrack>>
}
