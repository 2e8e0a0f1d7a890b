/*
 * Wires the map widget into Koin. One shared API service is built from the injected OkHttpClient,
 * MapWidgetProvider and Moshi, and one shared repository is built over it. Each view model is
 * created fresh. getMoshi separately builds a Moshi with the common adapters ahead of the
 * reflective Kotlin adapter.
 */
@file:JvmName("MapWidgetdiKt")

package com.ixlato.lib.mapWidget

import com.ixlato.lib.mapWidget.api.MapWidgetApiService
import com.ixlato.lib.mapWidget.api.MapWidgetRepository
import com.ixlato.lib.mapWidget.api.MapWidgetRepositoryImpl
import com.ixlato.lib.mapWidget.ui.main.MapWidgetViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val mapWidgetModule = module {
    // Because this is a single, getBaseUrl is read only once, when the service is first resolved,
    // and later provider changes are not seen.
    single {
        buildApiService(
            okHttpClient = get(),
            apiProvider = get(),
            moshi = get()
        )
    }
    single<MapWidgetRepository> {
        MapWidgetRepositoryImpl(
            apiService = get()
        )
    }
    // factory creates a new view model on every injection rather than sharing one.
    factory {
        MapWidgetViewModel(
            repository = get(),
            schedulerRx2 = get(),
            errorHandler = get(),
            actionHandler = get(),
            tracker = get()
        )
    }
}

fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi =
    Moshi.Builder()
        .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
        .add(KotlinJsonAdapterFactory())
        .build()

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: MapWidgetProvider,
    moshi: Moshi
): MapWidgetApiService =
    Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.getBaseUrl())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(MapWidgetApiService::class.java)
