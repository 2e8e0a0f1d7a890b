/*
 * Retrofit interface that fetches a meal plan as static JSON by name and emits one parsed MealPlan
 * through an RxJava Single.
 */
package com.ixlato.lib.mealplans.api

import com.ixlato.lib.mealplans.api.responses.MealPlan

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import retrofit2.http.GET
import retrofit2.http.Path

interface MealPlansApiService {

  @CheckReturnValue
  @GET("static_json/{name}")
  fun getMealPlan(@Path("name") name: String): Single<MealPlan>
}
