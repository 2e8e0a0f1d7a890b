/*
 * Declares the Retrofit endpoints for meditation content, each returning an RxJava Single that
 * emits one decoded body or an error. Category and exercise lists are paged through the page and
 * itemsPerPage query parameters. Id-based endpoints put the id into the URL path.
 */
package com.ixlato.lib.meditations.api

import com.ixlato.lib.meditations.api.model.MeditationsBackgroundTrack
import com.ixlato.lib.meditations.api.model.MeditationsCategoriesResponse
import com.ixlato.lib.meditations.api.model.MeditationsCategory
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.meditations.api.model.MeditationsExercisesResponse
import com.ixlato.lib.meditations.api.model.MeditationsPromo
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MeditationsApiService {

  @GET("meditation_promo")
  @CheckReturnValue
  fun getPromo(): Single<MeditationsPromo>

  @GET("meditation_categories/featured")
  @CheckReturnValue
  fun getFeaturedCategory(): Single<MeditationsCategory?>

  @GET("meditation_categories")
  @CheckReturnValue
  fun getCategories(
      @Query("includeExercises") includeExercises: Boolean,
      @Query("page") page: Int,
      @Query("itemsPerPage") itemsPerPage: Int = DEFAULT_PAGE_SIZE
  ): Single<MeditationsCategoriesResponse>

  @GET("meditation_categories/{id}")
  @CheckReturnValue
  fun getCategory(@Path("id") id: String): Single<MeditationsCategory>

  @GET("meditation_exercises")
  @CheckReturnValue
  fun getExercises(
      @Query("categoryId") categoryId: String? = null,
      @Query("page") page: Int,
      @Query("itemsPerPage") itemsPerPage: Int = DEFAULT_PAGE_SIZE
  ): Single<MeditationsExercisesResponse>

  @GET("meditation_exercises/{id}")
  @CheckReturnValue
  fun getExercise(@Path("id") id: String): Single<MeditationsExercise>

  @GET("meditation_background_tracks")
  @CheckReturnValue
  fun getBackgroundTracks(): Single<List<MeditationsBackgroundTrack>>

  @GET("meditation_background_tracks/{id}")
  @CheckReturnValue
  fun getBackgroundTrack(@Path("id") id: String): Single<MeditationsBackgroundTrack>
}

/**
 * File-private constant, used only as the Kotlin default argument for itemsPerPage, so each page
 * holds up to 20 items unless a caller passes its own size.
 */
private const val DEFAULT_PAGE_SIZE = 20
