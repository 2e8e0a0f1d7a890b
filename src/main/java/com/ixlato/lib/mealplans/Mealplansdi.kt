/*
 * Registers the meal plans feature with Koin: the Retrofit API service, the SQLDelight database that
 * keeps each plan's chosen calorie level and day, its DAO, the repository joining the two, and the
 * main view model. The API service uses the OkHttp client, provider and Moshi that Koin supplies.
 */
package com.ixlato.lib.mealplans

import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.ixlato.lib.mealplans.api.MealPlansApiService
import com.ixlato.lib.mealplans.api.MealPlansRepository
import com.ixlato.lib.mealplans.api.MealPlansRepositoryImpl
import com.ixlato.lib.mealplans.sqldelight.mealplans.MealPlansDao
import com.ixlato.lib.mealplans.ui.main.MealPlansMainViewModel
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val mealplansModule = module {

    single<MealPlansApiService> { buildApiService(get(), get(), get()) }

    single<MealPlansDatabase> {
        MealPlansDatabase(AndroidSqliteDriver(MealPlansDatabase.schema, androidContext(), "mealplans-database.db"))
    }

    single { MealPlansDao(get()) }

    single<MealPlansRepository> { MealPlansRepositoryImpl(get(), get()) }

    viewModel { MealPlansMainViewModel(get(), get(), get()) }
}

fun buildApiService(okHttpClient: OkHttpClient, apiProvider: MealPlansProvider, moshi: Moshi): MealPlansApiService =
    Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.getBaseUrl())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(MealPlansApiService::class.java)
